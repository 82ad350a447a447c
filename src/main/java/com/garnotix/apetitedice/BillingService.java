/*
 * Queues billing requests and sends them to the market service once it is bound, binding on first
 * use. setContext must be called before any request, because it registers the receiver and
 * supplies the context used for binding. Each sent request is kept in a static map under the
 * request id the service returns. The RESPONSE_CODE broadcast then finds the request there and
 * gives it its code. Purchase state broadcasts are parsed into orders and passed to
 * ResponseHandler.
 */
package com.garnotix.apetitedice;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IMarketBillingService;
import com.garnotix.apetitedice.billing.BillingPurchaseRequest;
import com.garnotix.apetitedice.billing.BillingRequest;
import com.garnotix.apetitedice.billing.BillingRequestMethod;
import com.garnotix.apetitedice.billing.BillingResponseCode;
import com.garnotix.apetitedice.billing.BillingRestoreRequest;
import com.garnotix.apetitedice.billing.PaidItem;
import com.garnotix.apetitedice.billing.PurchaseState;
import com.garnotix.apetitedice.billing.ResponseHandler;

import java.util.HashMap;
import java.util.LinkedList;

import org.acra.ErrorReporter;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Talks to the market's billing service: binds it, sends the screen's requests once it is bound,
 * and turns the market's broadcasts into ResponseHandler calls.
 */
public class BillingService implements ServiceConnection {
	private static final String BIND_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	private static final String MARKET_PACKAGE = "com.android.vending";
	private static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
	private static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";
	/**
	 * Static, so any instance's receiver can match a response to a request sent by another; each
	 * entry lives from send until its response code arrives.
	 */
	private static final HashMap<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();

	private Context mContext;
	private IMarketBillingService mService;
	/**
	 * True from a successful bindService until unbind; when true while mService is null, a bind is
	 * in progress and requests wait in mPending.
	 */
	private boolean mBound;
	private final LinkedList<BillingRequest> mPending = new LinkedList<BillingRequest>();

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_RESPONSE_CODE.equals(intent.getAction())) {
				BillingRequest request;
				synchronized (mSentRequests) {
					// Removing the entry means a repeated broadcast for the same id finds nothing
					// and is ignored.
					request = mSentRequests.remove(intent.getLongExtra("request_id", -1));
				}
				if (request != null) {
					// Falls back to code 2 when the broadcast has no response_code extra.
					request.changeResponseCode(BillingResponseCode.valueOf(intent.getIntExtra("response_code", 2)), context);
				}
			} else {
				// Only the two registered actions arrive here, so everything else is a purchase
				// state change.
				purchaseStateChanged(context, intent.getStringExtra("inapp_signed_data"));
			}
		}
	};

	public BillingService() {
	}

	public void setContext(Context context) {
		mContext = context;
		IntentFilter filter = new IntentFilter(ACTION_RESPONSE_CODE);
		filter.addAction(ACTION_PURCHASE_STATE_CHANGED);
		mContext.registerReceiver(mReceiver, filter);
	}

	/**
	 * Reports supported exactly when the service answers RESULT_OK.
	 */
	public void CheckBillingSupported() {
		send(new BillingRequest() {
			@Override
			public BillingRequestMethod getRequestMethod() {
				return BillingRequestMethod.CHECK_BILLING_SUPPORTED;
			}

			@Override
			public void ProcessResponse(Bundle response) {
				super.ProcessResponse(response);
				ResponseHandler.checkBillingSupportedResponse(getResponsCode() == BillingResponseCode.RESULT_OK);
			}
		});
	}

	public void BuyBook(int idseason) {
		send(new BillingPurchaseRequest(new PaidItem(idseason, false)));
	}

	public void BuyChapter(int idcategory) {
		send(new BillingPurchaseRequest(new PaidItem(idcategory, true)));
	}

	public void RestoreTransactions() {
		send(new BillingRestoreRequest());
	}

	/**
	 * unregisterReceiver throws IllegalArgumentException if the receiver is not registered; the
	 * error is reported silently and the state below is reset anyway, so a later send binds again.
	 */
	public void unbind() {
		try {
			mContext.unregisterReceiver(mReceiver);
			if (mBound) {
				mContext.unbindService(this);
			}
		} catch (IllegalArgumentException e) {
			ErrorReporter.getInstance().handleSilentException(e);
		}
		mBound = false;
		mService = null;
	}

	/**
	 * Three cases: if connected, the queue is sent now; if a bind is in progress, the request
	 * waits for onServiceConnected; otherwise a bind starts, and if it fails the queue is dropped
	 * and billing is reported unsupported.
	 */
	private void send(BillingRequest request) {
		mPending.add(request);
		if (mService != null) {
			sendPending();
		} else if (!mBound) {
			mBound = mContext.bindService(new Intent(BIND_ACTION).setPackage(MARKET_PACKAGE), this, Context.BIND_AUTO_CREATE);
			if (!mBound) {
				mPending.clear();
				ResponseHandler.checkBillingSupportedResponse(false);
			}
		}
	}

	/**
	 * Requests go out in first-in first-out order; each request is stored under its REQUEST_ID
	 * before ProcessResponse, so its later RESPONSE_CODE broadcast can find it.
	 */
	private void sendPending() {
		while (!mPending.isEmpty()) {
			BillingRequest request = mPending.removeFirst();
			Bundle response = mService.sendBillingRequest(request.getRequestBundle());
			synchronized (mSentRequests) {
				mSentRequests.put(response.getLong("REQUEST_ID"), request);
			}
			request.ProcessResponse(response);
		}
	}

	private void purchaseStateChanged(Context context, String signedData) {
		try {
			// A null or malformed payload throws here and is reported silently; any orders handled
			// before a failing order have already gone to ResponseHandler.
			JSONArray orders = new JSONObject(signedData).getJSONArray("orders");
			for (int i = 0; i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				ResponseHandler.purchaseResponse(context, PurchaseState.valueOf(order.getInt("purchaseState")),
						order.getString("productId"), order.optLong("purchaseTime"), order.optString("developerPayload", null));
			}
		} catch (Exception e) {
			ErrorReporter.getInstance().handleSilentException(e);
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		mService = IMarketBillingService.Stub.asInterface(service);
		// A null interface is treated like a failed bind: queued requests are dropped and billing
		// is reported unsupported.
		if (mService == null) {
			mPending.clear();
			ResponseHandler.checkBillingSupportedResponse(false);
		} else {
			sendPending();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// mBound stays true, so new requests queue until onServiceConnected runs again.
		mService = null;
	}
}
