/*
 * Wraps the Play Store in-app billing service for a single unlock product, using billing API
 * version 3 through the IInAppBillingService binder. initialize() binds asynchronously and the
 * connection callback stores the service, so doPurchaseUnlock and doConsume, which both
 * dereference it, rely on isInitialized() having turned true first. A purchase starts a Play flow
 * with request code 1001, and its outcome arrives only when the activity passes its result to
 * handleActivityResult; that path, or an already-owned response, fires purchasedListener.
 * doConsume consumes every owned item on a worker thread and posts consumedSuccessListener to the
 * UI thread when the unlock item is among them.
 */
package au.com.veltelor.android.babygames.bubblepop.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import au.com.veltelor.android.babygames.bubblepop.utils.BubblePopLogger;
import au.com.veltelor.android.babygames.bubblepop.utils.GeneralListener;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingRegistry_V2 {

	/**
	 * Compared against RESPONSE_CODE only in isBundleAlreadyPurchased, which lets doPurchaseUnlock
	 * fire purchasedListener without showing any purchase UI.
	 */
	private static final int HAS_ALREADY_PURCHASED = 7;

	/**
	 * The only SKU bought here, and the only one whose purchase or consumption fires a listener.
	 */
	private static final String SKU_UNLOCK = "unlock_0001";
	
	private static final int RESPONSE_CODE_CONSUMPTION_SUCCESS = 0;

	private final Activity activity;
	/**
	 * Called on whichever thread runs doPurchaseUnlock or handleActivityResult, with no thread
	 * switch.
	 */
	private final GeneralListener purchasedListener;
	/**
	 * Posted to the UI thread, because consumption runs on a worker thread.
	 */
	private final GeneralListener consumedSuccessListener;
    
    /**
     * Null until onServiceConnected runs and again after a disconnect; isInitialized reports
     * exactly this.
     */
    private IInAppBillingService mService;

    private static final int SUCCESS_RESPONSE_CODE = 0;
	
    public BillingRegistry_V2(Activity activity, GeneralListener purchasedListener, GeneralListener consumedSuccessListener) {
		this.activity = activity;
		this.purchasedListener = purchasedListener;
		this.consumedSuccessListener = consumedSuccessListener;
	}

    /**
     * The platform delivers these callbacks on the main thread after bindService, so mService is
     * never set synchronously by initialize().
     */
    private final ServiceConnection mServiceConn = new ServiceConnection() {
       @Override
       public void onServiceDisconnected(ComponentName name) {
           BubblePopLogger.d("BillingRegistry#onServiceDisconnected()");   
           mService = null;
       }

       @Override
       public void onServiceConnected(ComponentName name, IBinder service) {
           BubblePopLogger.d("BillingRegistry#onServiceConnected()");
           mService = IInAppBillingService.Stub.asInterface(service);
       }
    };
    
	public boolean isInitialized() {
		return mService != null;
	}
	
	public void initialize() {
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // BIND_AUTO_CREATE starts the billing service if needed; the explicit package makes the
        // intent target the Play Store app alone.
        activity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}
	
	public void cleanup() {
        // Unbinds only while a service is held; any exception is printed and swallowed so teardown
        // carries on.
        if (mService != null) {
            try {
                activity.unbindService(mServiceConn);
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
	}

	public void doConsume() {
		// The billing calls are blocking binder calls, so they run off the caller's thread;
		// doConsumeOfMainThread runs on this new thread despite its name.
		new Thread(new Runnable() {
			@Override
			public void run() {
				doConsumeOfMainThread();
			}
		}).start();
	}
	
	/**
	 * The data list and the SKU list are parallel, so index i in each describes the same purchase.
	 * For example, with two owned items and unlock_0001 at index 1, both are consumed but the
	 * listener fires once.
	 */
	private void doConsumeOfMainThread() {
        try {
        	// A null continuation token asks for the first page of owned in-app items only.
        	Bundle ownedItems = mService.getPurchases(3, activity.getPackageName(), "inapp", null);
        	
        	if (isBundleSuccessful(ownedItems)) {
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                
                BubblePopLogger.i("Found [" + purchaseDataList.size() + "] items that have been purchased and not yet consumed.");
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                	String purchaseData = purchaseDataList.get(i);
                	JSONObject o = new JSONObject(purchaseData);
                	String sku = ownedSkus.get(i);
                	
                	String purchaseToken = o.optString("purchaseToken");
                	
                	BubblePopLogger.i("Purchase token to consume found : " + purchaseToken);
                	
                	int consumptionResponseCode = mService.consumePurchase(3, activity.getPackageName(), purchaseToken);
                	// Every owned item is consumed whatever its SKU; the SKU check below only
                	// decides whether to notify.
                	if (consumptionResponseCode == RESPONSE_CODE_CONSUMPTION_SUCCESS) {
                		BubblePopLogger.i("Comparing [" + SKU_UNLOCK + "] with sku returned of [" + sku + "]");
                		if (SKU_UNLOCK.equals(sku)) {
                			BubblePopLogger.i("Found [" + SKU_UNLOCK + "] linked to purchased SKU [" + sku + "]. Consuming now.");
                			activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									consumedSuccessListener.onEvent();
								}
							});
                		}
                	} else {
                		BubblePopLogger.w("Failed to consume purchase token [" + purchaseToken + "] with response code : " + consumptionResponseCode);
                	}
                }
        	} else {
    			// Bundle.getInt yields 0 for a missing key, so a failure here always carries an
    			// explicit non-zero code.
    			int responseCode = ownedItems.getInt("RESPONSE_CODE");
    			BubblePopLogger.w("Failed to get purchases with response code: " + responseCode);
        	}
        } catch (RemoteException e) {
			e.printStackTrace();
			BubblePopLogger.w("Purchase failed : " + e.getMessage());
		} catch (JSONException e) {
			e.printStackTrace();
			BubblePopLogger.w("Purchase failed : " + e.getMessage());
		}
	}
	
	public void doPurchaseUnlock() {
        Bundle buyIntentBundle;
        try {
        	BubblePopLogger.i("BillingRegistry_V2#doPurchaseUnlock started");
            // Response codes other than success and already-owned are only logged, and no listener
            // fires.
            buyIntentBundle = mService.getBuyIntent(3, activity.getPackageName(), SKU_UNLOCK, "inapp", null);
            
            if (isBundleSuccessful(buyIntentBundle)) {
            	PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // Request code 1001 must match the check in handleActivityResult, or the result is
                // ignored.
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
            } else if (isBundleAlreadyPurchased(buyIntentBundle)) {
            	purchasedListener.onEvent();
            }
        } catch (RemoteException e) {
			e.printStackTrace();
			BubblePopLogger.w("Purchase failed : " + e.getMessage());
		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
			BubblePopLogger.w("Purchase failed : " + e.getMessage());
		}
	}

	private boolean isBundleSuccessful(Bundle bundle) {
		// A bundle without RESPONSE_CODE reads as 0 and therefore counts as success.
		int responseCode = bundle.getInt("RESPONSE_CODE");
    	BubblePopLogger.i("BillingRegistry_V2#isBundleSuccessful response code : " + responseCode);
		return responseCode == SUCCESS_RESPONSE_CODE;
	}

	private boolean isBundleAlreadyPurchased(Bundle bundle) {
		int responseCode = bundle.getInt("RESPONSE_CODE");
    	BubblePopLogger.i("BillingRegistry_V2#isBundleAlreadyPurchased response code : " + responseCode);
		return HAS_ALREADY_PURCHASED == responseCode;
	}

	/**
	 * Only results with request code 1001 and RESULT_OK are handled; a missing productId or
	 * purchaseToken makes getString throw, which is printed and leaves the listener unfired.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    	BubblePopLogger.i("BillingRegistry_V2#handleActivityResult requestCode/resultCode : " + requestCode + "/" + resultCode);

    	if (requestCode == 1001) {           
        	String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

            if (resultCode == Activity.RESULT_OK) {
            	BubblePopLogger.i("BillingRegistry_V2#handleActivityResult resultCode is OK ");
            	try {
            		JSONObject jo = new JSONObject(purchaseData);
            		String sku = jo.getString("productId");
            		String purchaseToken = jo.getString("purchaseToken");
                	BubblePopLogger.i("BillingRegistry_V2#handleActivityResult sku purchased is: " + sku);
                	BubblePopLogger.i("BillingRegistry_V2#handleActivityResult purchaseToken is: " + purchaseToken);
                	
            		if (SKU_UNLOCK.equals(sku)) {
            			purchasedListener.onEvent();
            		}
            	} catch (JSONException e) {
            		e.printStackTrace();
            	}
            } else {
            	BubblePopLogger.w("Result code [" + resultCode + "] is not the successful code expected [" + Activity.RESULT_OK + "]. Action aborted.");
            }
        }
	}	

}
