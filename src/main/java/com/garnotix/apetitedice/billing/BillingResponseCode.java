/*
 * Lists the billing response codes. The constant order matters because integer codes are mapped by
 * ordinal.
 */
package com.garnotix.apetitedice.billing;

public enum BillingResponseCode {
	RESULT_OK,
	RESULT_BILLING_UNAVAILABLE,
	RESULT_ERROR,
	RESULT_DEVELOPER_ERROR;
	
	public static BillingResponseCode valueOf(int index){
		BillingResponseCode ret;
		BillingResponseCode [] values = BillingResponseCode.values();
		// E.g. 1 gives RESULT_BILLING_UNAVAILABLE, while -1 or 4 fall back to RESULT_ERROR.
		if (index >= 0 && index < values.length){
			ret = values[index];
		} else 
			ret = RESULT_ERROR;
		return ret;
	}
};
