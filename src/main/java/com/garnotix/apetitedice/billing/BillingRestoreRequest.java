/*
 * Builds a RESTORE_TRANSACTIONS request that sends a fresh nonce. When its response code changes,
 * it stores the new code and then reports it to ResponseHandler.
 */
package com.garnotix.apetitedice.billing;

import android.content.Context;
import android.os.Bundle;

public class BillingRestoreRequest extends BillingRequestWithID {	
	private long mNonce;
	@Override
	public BillingRequestMethod getRequestMethod() {
		return BillingRequestMethod.RESTORE_TRANSACTIONS;
	}
	@Override
	public Bundle getRequestBundle() {
		Bundle request = super.getRequestBundle();
		// The nonce is regenerated on every bundle build and replaces mNonce, so only the latest
		// bundle's nonce is kept.
		mNonce=Security.generateNonce();
		request.putLong("NONCE", mNonce);
		return request;
	}
	@Override
	public void changeResponseCode(BillingResponseCode pResponsCode, Context pContext) {	
		super.changeResponseCode(pResponsCode, pContext);
		ResponseHandler.responseCodeReceived(pContext, this , pResponsCode);
	}
}
