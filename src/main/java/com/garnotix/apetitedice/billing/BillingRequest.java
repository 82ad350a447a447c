/*
 * Base for billing requests: subclasses name their method and extend getRequestBundle and
 * ProcessResponse. Overrides call super first, so the common fields and the response code are
 * handled before their own keys.
 */
package com.garnotix.apetitedice.billing;

import android.content.Context;
import android.os.Bundle;

import com.garnotix.apetitedice.AApetitActivity;

public abstract class BillingRequest {	
	private final static String API_VERSION = "API_VERSION";
	private final static String PACKAGE_NAME = "PACKAGE_NAME";
	private final static String BILLING_REQUEST = "BILLING_REQUEST";
	private final static String RESPONSE_CODE = "RESPONSE_CODE";
	protected BillingResponseCode mResponsCode;
	public abstract BillingRequestMethod getRequestMethod();
	
	public Bundle getRequestBundle() {
		Bundle request = new Bundle();
		request.putString(BILLING_REQUEST, getRequestMethod().name());
		request.putInt(API_VERSION, 1);
		// Uses the package of the activity class, not of this class.
		request.putString(PACKAGE_NAME, AApetitActivity.class.getPackage().getName());
		return request;
	}
	public void ProcessResponse(Bundle pResponse) {
		// Integer codes map by ordinal, and out-of-range values become RESULT_ERROR. The key is
		// then removed, so later handling of the same bundle no longer sees it.
		mResponsCode = BillingResponseCode.valueOf(pResponse.getInt(RESPONSE_CODE));
		pResponse.remove(RESPONSE_CODE);
	}
	public BillingResponseCode getResponsCode() {
		return mResponsCode;
	}
	public void changeResponseCode(BillingResponseCode pResponsCode, Context pContext) {
		mResponsCode = pResponsCode;
	}
}
