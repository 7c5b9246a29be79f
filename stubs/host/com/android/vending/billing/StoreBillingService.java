/*
 * Stand-in for the Play Store's billing service, the other side of IInAppBillingService, which no
 * registry serves. It keeps what is owned and answers unpaid: nothing is owned and its purchase
 * screen ends cancelled, until a test's own call records a purchase.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreBillingService extends IInAppBillingService.Stub {

	private static final String PURCHASE_SCREEN = "com.android.vending.billing.PURCHASE";

	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	private static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	private final Context context;
	/** Purchase data of each owned item, by its sku. */
	private final Map<String, JSONObject> owned = new LinkedHashMap<>();
	private int purchaseCount;

	public StoreBillingService(Context context) {
		this.context = context;
	}

	/**
	 * A purchase paid for outside the game; only a test calls this. Returns its purchase data.
	 */
	public synchronized String recordPurchase(String sku) throws JSONException {
		JSONObject purchase = new JSONObject()
				.put("packageName", context.getPackageName())
				.put("productId", sku)
				.put("purchaseToken", "token-" + ++purchaseCount);
		owned.put(sku, purchase);
		return purchase.toString();
	}

	/**
	 * What the purchase screen hands back, with RESULT_CANCELED, when the user leaves it unpaid.
	 */
	public Intent cancelledPurchase() {
		return new Intent().putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_USER_CANCELED);
	}

	/**
	 * Type and developer payload are ignored here.
	 */
	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle bundle = new Bundle();
		if (owned.containsKey(sku)) {
			bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
		} else {
			Intent purchaseScreen = new Intent(PURCHASE_SCREEN).setPackage("com.android.vending").putExtra("sku", sku);
			bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
			bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
		}
		return bundle;
	}

	/**
	 * Type and continuation token are ignored: every owned item comes in one page, with no
	 * INAPP_DATA_SIGNATURE_LIST, which the Play Store sends.
	 */
	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		ArrayList<String> items = new ArrayList<>(owned.keySet());
		ArrayList<String> data = new ArrayList<>();
		for (JSONObject purchase : owned.values()) {
			data.add(purchase.toString());
		}
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		return bundle;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Map.Entry<String, JSONObject> purchase : owned.entrySet()) {
			if (purchase.getValue().optString("purchaseToken").equals(purchaseToken)) {
				owned.remove(purchase.getKey());
				return BILLING_RESPONSE_RESULT_OK;
			}
		}
		return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
	}
}
