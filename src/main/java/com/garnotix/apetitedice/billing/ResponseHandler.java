/*
 * Holds one PurchaseObserver at a time and forwards billing results to it; every call is skipped
 * while none is registered, except that purchases still reach PaidCache. All methods are
 * synchronized on the class, so observer changes and forwarded calls do not interleave.
 */
package com.garnotix.apetitedice.billing;

import android.content.Context;
import android.content.Intent;

/**
 * Hands the market's answers to the registered PurchaseObserver, the one of the screen in front.
 * Purchase state changes are stored in PaidCache before the observer hears of them.
 */
public class ResponseHandler {
	/**
	 * A second register replaces the first observer.
	 */
	private static PurchaseObserver sObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sObserver = observer;
	}

	/**
	 * Clears only if the given observer is still current, so a screen that unregisters late cannot
	 * remove its successor.
	 */
	public static synchronized void unregister(PurchaseObserver observer) {
		if (sObserver == observer) {
			sObserver = null;
		}
	}

	public static synchronized void buyPageIntentResponse(BillingPurchaseRequest request) {
		if (sObserver != null && request.getPendingIntent() != null) {
			sObserver.startBuyPageActivity(request.getPendingIntent(), new Intent());
		}
	}

	public static synchronized void checkBillingSupportedResponse(boolean supported) {
		if (sObserver != null) {
			sObserver.onBillingSupported(supported, "inapp");
		}
	}

	public static synchronized void responseCodeReceived(Context context, BillingPurchaseRequest request,
			BillingResponseCode responseCode) {
		if (sObserver != null) {
			sObserver.onRequestPurchaseResponse(request, responseCode);
		}
	}

	public static synchronized void responseCodeReceived(Context context, BillingRestoreRequest request,
			BillingResponseCode responseCode) {
		if (sObserver != null) {
			sObserver.onRestoreTransactionsResponse(request, responseCode);
		}
	}

	public static synchronized void purchaseResponse(Context context, PurchaseState state, String productId,
			long purchaseTime, String developerPayload) {
		// The cache is updated even when no observer listens, so the purchase is still recorded;
		// the quantity passed on is always 1.
		PaidCache.RegisterPaidItem(new PaidItem(productId, state));
		if (sObserver != null) {
			sObserver.postPurchaseStateChange(state, productId, 1, purchaseTime, developerPayload);
		}
	}
}
