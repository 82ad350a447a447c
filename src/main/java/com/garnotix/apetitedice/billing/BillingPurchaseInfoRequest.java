/*
 * Builds a GET_PURCHASE_INFORMATION request that carries a nonce and the notification ids. Its
 * response handling is only the base response-code parsing.
 */
package com.garnotix.apetitedice.billing;

import android.os.Bundle;

public class BillingPurchaseInfoRequest extends BillingRequest {	
	long mNonce;
	String [] mNotificationIDs;	
	public BillingPurchaseInfoRequest(String [] notificationIDs) {
		mNotificationIDs = notificationIDs;
	}
	@Override
	public BillingRequestMethod getRequestMethod() {
		return BillingRequestMethod.GET_PURCHASE_INFORMATION;
	}	
	@Override
	public void ProcessResponse(Bundle pResponse) {
		super.ProcessResponse(pResponse);
	}
	@Override
	public Bundle getRequestBundle() {		
		// A new nonce is drawn each time the bundle is built and kept in mNonce, so mNonce matches
		// the most recently built bundle.
		mNonce = Security.generateNonce();
		Bundle request = super.getRequestBundle();
		request.putLong("NONCE", mNonce);
		request.putStringArray("NOTIFY_IDS", mNotificationIDs);
		return request;
	}

}
