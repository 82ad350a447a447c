/*
 * Stand-in for the market's billing service (a billing service that cannot be reached here). It
 * answers every request at once and reports the result by the market's broadcasts. Nothing is
 * paid: a purchase is refused unless a test's own call to setPaid marks its product paid first.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

public class MarketBillingService extends Service {
	public static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
	public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";
	private static final int RESULT_OK = 0;
	private static final int RESULT_ERROR = 2;
	private static final int PURCHASED = 0;
	private static final int CANCELED = 1;
	private static final Set<String> mPaid = new LinkedHashSet<String>();
	private static long mRequestId = 0;

	/** Marks a product paid for the following purchases and restores. Only tests call this. */
	public static synchronized void setPaid(String productId) {
		mPaid.add(productId);
	}

	private final IMarketBillingService.Stub mBinder = new IMarketBillingService.Stub() {
		@Override
		public Bundle sendBillingRequest(Bundle request) {
			return answer(MarketBillingService.this, request);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/** The binder the host hands to an app that binds the market's billing service. */
	public static IBinder binder(Context context) {
		MarketBillingService service = new MarketBillingService();
		service.attachBaseContext(context.getApplicationContext());
		return service.mBinder;
	}

	static synchronized Bundle answer(Context context, Bundle request) {
		String method = request.getString("BILLING_REQUEST");
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", RESULT_OK);
		long requestId = ++mRequestId;
		response.putLong("REQUEST_ID", requestId);
		try {
			if ("REQUEST_PURCHASE".equals(method)) {
				String product = request.getString("ITEM_ID");
				boolean paid = mPaid.contains(product);
				response.putParcelable("PURCHASE_INTENT", PendingIntent.getBroadcast(context, 0,
						new Intent("com.android.vending.billing.BUY_PAGE").putExtra("ITEM_ID", product), PendingIntent.FLAG_IMMUTABLE));
				// The outcome is broadcast at once from inside the request, decided only by
				// setPaid; in the real market the user finishes the buy page from PURCHASE_INTENT
				// first.
				sendResponseCode(context, requestId, paid ? RESULT_OK : RESULT_ERROR);
				JSONArray orders = new JSONArray();
				orders.put(order(request.getString("PACKAGE_NAME"), product, paid ? PURCHASED : CANCELED));
				// Purchase state is broadcast directly, without the real market's IN_APP_NOTIFY
				// and the app's GET_PURCHASE_INFORMATION call.
				sendStateChange(context, 0, orders);
			} else if ("RESTORE_TRANSACTIONS".equals(method)) {
				sendResponseCode(context, requestId, RESULT_OK);
				JSONArray orders = new JSONArray();
				for (String product : mPaid) {
					orders.put(order(request.getString("PACKAGE_NAME"), product, PURCHASED));
				}
				if (orders.length() > 0) {
					sendStateChange(context, request.getLong("NONCE"), orders);
				}
			} else if (!"CHECK_BILLING_SUPPORTED".equals(method)) {
				response.putInt("RESPONSE_CODE", RESULT_ERROR);
			}
		} catch (JSONException e) {
			response.putInt("RESPONSE_CODE", RESULT_ERROR);
		}
		return response;
	}

	private static JSONObject order(String packageName, String product, int state) throws JSONException {
		return new JSONObject().put("packageName", packageName).put("productId", product)
				.put("purchaseState", state).put("purchaseTime", System.currentTimeMillis());
	}

	private static void sendResponseCode(Context context, long requestId, int code) {
		context.sendBroadcast(new Intent(ACTION_RESPONSE_CODE).putExtra("request_id", requestId).putExtra("response_code", code));
	}

	private static void sendStateChange(Context context, long nonce, JSONArray orders) throws JSONException {
		String data = new JSONObject().put("nonce", nonce).put("orders", orders).toString();
		// Only the signed data extra is sent; the real broadcast also carries inapp_signature.
		context.sendBroadcast(new Intent(ACTION_PURCHASE_STATE_CHANGED).putExtra("inapp_signed_data", data));
	}
}
