package com.garnotix.apetitedice.billing;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;

/**
 * Receives billing results. Subclasses implement the callbacks, and onPurchaseStateChange is
 * delivered through the Handler given to the constructor rather than on the calling thread.
 */
public abstract class PurchaseObserver {
	private static final String TAG = "PurchaseObserver";

	 /**
     * The Handler used to post messages.
     */
    private final Handler mHandler;

    /**
     * @param handler the Handler that purchase state changes are posted to
     */
    public PurchaseObserver(Handler handler) {
        // Must be non-null, because postPurchaseStateChange calls post on it.
        mHandler = handler;
    }

    /**
     * Called with the response code received for a RequestPurchase request.
     * Purchase state changes are not reported here but in
     * {@link #onPurchaseStateChange(PurchaseState, String, int, long, String)}.
     *
     * @param request the request that we made
     * @param responseCode the result from Market
     */
    abstract public void onRequestPurchaseResponse(
            BillingPurchaseRequest request, BillingResponseCode responseCode);

    /**
     * Called with the response code received for a RestoreTransactions request.
     *
     * @param request the request that we made
     * @param responseCode the result from Market
     */
    abstract public void onRestoreTransactionsResponse(
            BillingRestoreRequest request, BillingResponseCode responseCode);

    /**
     * Called with the result of a CheckBillingSupported request.
     * 
     * @param supported whether billing is supported
     * @param type the type of In-app Billing requests that are supported
     */
    abstract public void onBillingSupported(boolean supported, String type);

    /**
     * Called when the status of a purchased item is received.
     *
     * @param purchaseState the new status for this item
     * @param productId an identifier for the item that was purchased
     * @param quantity the quantity of the item purchased
     * @param purchaseTime the time the product was purchased, in milliseconds
     *        since the epoch (Jan 1, 1970)
     * @param developerPayload the developer provided "payload" associated with
     *        the order
     */
    abstract public void onPurchaseStateChange(PurchaseState purchaseState, String productId,
            int quantity, long purchaseTime, String developerPayload);

    /**
     * Posts a purchase state change to the observer's Handler thread.
     */
    void postPurchaseStateChange(final PurchaseState purchaseState, final String itemId,
            final int quantity, final long purchaseTime, final String developerPayload) {
        // The Runnable runs on the Handler's thread, and the arguments are final so it can capture
        // them. Delivery is asynchronous, so the caller returns before the callback runs.
        mHandler.post(new Runnable() {
            @Override
			public void run() {
                onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
            }
        });
    }	    
    
    /**
     * Called to start the buy page activity returned for a purchase request.
     *  
     * @param pendingIntent PendingIntent to start
     * @param i intent with the response data
     */
    abstract public void startBuyPageActivity(PendingIntent pendingIntent,
			Intent i);

}
