/*
 * Lists the billing operations. getRequestBundle sends each constant's name() as the
 * BILLING_REQUEST string, so renaming a constant changes the value sent.
 */
package com.garnotix.apetitedice.billing;

public enum BillingRequestMethod {
	REQUEST_PURCHASE,
	CHECK_BILLING_SUPPORTED,
	GET_PURCHASE_INFORMATION,
	CONFIRM_NOTIFICATIONS,
	RESTORE_TRANSACTIONS
	
}
