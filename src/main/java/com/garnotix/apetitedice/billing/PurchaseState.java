/*
 * Lists the purchase states. PaidModel stores their ordinals, so the constant order must stay
 * fixed.
 */
package com.garnotix.apetitedice.billing;

public enum PurchaseState {
	PURCHASED,
	CANCELED,
	REFUNDED;
	public static PurchaseState valueOf(int index){
		PurchaseState ret;
		PurchaseState [] values = PurchaseState.values();
		// E.g. 0 gives PURCHASED, while 5 or -1 fall back to CANCELED.
		if (index >= 0 && index < values.length){
			ret = values[index];
		} else 
			ret = CANCELED;
		return ret;
	}
}
