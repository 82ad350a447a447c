/*
 * Builds a CONFIRM_NOTIFICATIONS request bundle. It holds the common fields from BillingRequest
 * plus the given notification ids under NOTIFY_IDS. Responses use the inherited response-code and
 * REQUEST_ID handling.
 */
package com.garnotix.apetitedice.billing;

import android.os.Bundle;

public class BillingConfirmNotification extends BillingRequestWithID {
	String [] mNotificationIDs;
	public BillingConfirmNotification(String [] pNotificationIDs) {
		mNotificationIDs = pNotificationIDs;
	}
	@Override
	public BillingRequestMethod getRequestMethod() {
		return BillingRequestMethod.CONFIRM_NOTIFICATIONS;
	}
	@Override
	public Bundle getRequestBundle() {		
		Bundle request = super.getRequestBundle();
		request.putStringArray("NOTIFY_IDS", mNotificationIDs);
		return request;
	}
}
