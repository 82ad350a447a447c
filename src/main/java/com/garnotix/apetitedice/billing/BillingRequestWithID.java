/*
 * Adds reading of REQUEST_ID to the base response handling.
 */
package com.garnotix.apetitedice.billing;

import android.os.Bundle;

public abstract class BillingRequestWithID extends BillingRequest {
	private long mRequestID;	
	@Override
	public void ProcessResponse(Bundle pResponse) {
		super.ProcessResponse(pResponse);
		// Bundle.getLong returns 0 when the key is absent, so a response without an id leaves 0.
		mRequestID = (pResponse.getLong("REQUEST_ID"));
	}
	public long getRequestID() {
		return mRequestID;
	}
}
