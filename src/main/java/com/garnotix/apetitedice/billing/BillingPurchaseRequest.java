/*
 * Wraps a PaidItem as a REQUEST_PURCHASE request whose bundle adds the item's product id and the
 * type "inapp". The response's PendingIntent is stored and the request is handed to
 * ResponseHandler.buyPageIntentResponse. Later response-code changes are forwarded to
 * ResponseHandler.responseCodeReceived.
 */
package com.garnotix.apetitedice.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

public class BillingPurchaseRequest extends BillingRequestWithID {
	private final static String ITEM_ID = "ITEM_ID";
	private final static String ITEM_TYPE = "ITEM_TYPE";
	private final static String PURCHASE_INTENT = "PURCHASE_INTENT";
	private PendingIntent mPendingIntent;

	private PaidItem mItem;
	public BillingPurchaseRequest(PaidItem item) {		
		mItem = item;
	}
	@Override
	public BillingRequestMethod getRequestMethod() {
		return BillingRequestMethod.REQUEST_PURCHASE;
	}

	@Override
	public void ProcessResponse(Bundle pResponse) {
		// Casts the raw bundle value; if the key is absent, mPendingIntent is left null.
		mPendingIntent = (PendingIntent) pResponse.get(PURCHASE_INTENT);
		ResponseHandler.buyPageIntentResponse(this);		
	}
	public PendingIntent getPendingIntent() {
		return mPendingIntent;
	}
	@Override
	public Bundle getRequestBundle() {
		Bundle request = super.getRequestBundle();
		// The product id comes from PaidItem, e.g. chapter 5 gives "c_5".
		request.putString(ITEM_ID, getProductId());
		request.putString(ITEM_TYPE, "inapp");
		return request;
	}
	@Override
	public void changeResponseCode(BillingResponseCode pResponsCode,
			Context pContext) {
		// The code is stored before the handler is told, so getResponsCode already returns the new
		// value inside that callback.
		super.changeResponseCode(pResponsCode, pContext);		
		ResponseHandler.responseCodeReceived(pContext, this, pResponsCode);
	}
	
	public String getProductId() {
		return mItem.getProductId();		
	}
}
