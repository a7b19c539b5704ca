package com.pritatra.qtaiwan.gcm;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pritatra.qtaiwan.GSAppDelegate;
import com.pritatra.qtaiwan.R;
import com.pritatra.qtaiwan.common.DLog;
import com.pritatra.qtaiwan.common.GSNull;
import com.pritatra.qtaiwan.http.GSHTTPAsyncResquest;
import com.pritatra.qtaiwan.http.GSHTTPClientManager;
import com.pritatra.qtaiwan.http.json.GSRegistDeviceTokenRequestJson;
import com.pritatra.qtaiwan.http.json.GSResultJson;
import com.pritatra.qtaiwan.http.json.GSStatusMessageResultJson;
import com.pritatra.qtaiwan.logincontrollers.LoginActivity;
import com.pritatra.qtaiwan.manager.GSResponseObject;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base activity that registers for GCM on create (except in LoginActivity) and, on Android O and
 * later, creates the notification channel.
 */
public abstract class GCMActivity extends Activity {

	/**
	 * Uses the runtime subclass name, not GCMActivity.
	 */
	String TAG = getClass().getSimpleName();
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_DESCRIPTION = "description";
	public static final String EXTRA_IMAGEURL = "imageurl";

	public static final String PROPERTY_REG_ID = "registration_id";
	public static final String PROPERTY_APP_VERSION = "appVersion";
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
		
	public static String SENDER_ID;
	
	public Context context;
	public AtomicInteger msgId = new AtomicInteger();
	public GoogleCloudMessaging gcm;
	public String regid;
	public SharedPreferences prefs;
	
	private GSAppDelegate _shareAppDelegate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getApplicationContext();
		this._shareAppDelegate = GSAppDelegate.sharedApplication();

		// LoginActivity skips registration and the backend upload entirely.
		if (!(this instanceof LoginActivity)) {

		    // Check device for Play Services APK. If check succeeds, proceed with
		    //  GCM registration.
		    if (checkPlayServices()) {
		        gcm = GoogleCloudMessaging.getInstance(this);
		        regid = getRegistrationId(context);
		        
		        DLog.Log("regid=", regid);

		        // No stored id (or a stale one) starts async registration, which uploads on
		        // success. Otherwise the stored id is resent on every create.
		        if (GSNull.isEmpty(regid)) {
		            registerInBackground();
		        }
		        else {
		        	sendRegistrationIdToBackend();
				}
		    } else {
		    	DLog.Log(TAG, "No valid Google Play Services APK found.");
		    }
		}
		
		
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Create the NotificationChannel
			String id = getString(R.string.SENDER_ID);
			CharSequence name = getString(R.string.app_name);
			int importance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel notiChannel = new NotificationChannel(id, name, importance);
			// Register the channel with the system.
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(notiChannel);
		}
	}
	
	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.
	 */
	public boolean checkPlayServices() {
		// SENDER_ID is assigned as a side effect here, and registerInBackground depends on this
		// having run first.
		SENDER_ID = getResources().getString(R.string.SENDER_ID);

		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// Both failure branches return false. An unsupported device also finishes the activity.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				DLog.Log(TAG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Gets the current registration ID for application on GCM service, if there is one.
	 * <p>
	 * If result is empty, the registration has failed.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getRegistrationId(Context context) {
	    final SharedPreferences prefs = getGCMPreferences(context);
	    String registrationId = prefs.getString(PROPERTY_REG_ID, "");
	    if (registrationId.isEmpty()) {
	    	DLog.Log(TAG, "Registration not found.");
	        return "";
	    }
	    // Check if app was updated; if so, it must clear the registration ID
	    // since the existing regID is not guaranteed to work with the new
	    // app version.
	    int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
	    int currentVersion = getAppVersion(context);
	    if (registeredVersion != currentVersion) {
	    	DLog.Log(TAG, "App version changed.");
	        return "";
	    }
	    return registrationId;
	}
	
	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
	    try {
	        PackageInfo packageInfo = context.getPackageManager()
	                .getPackageInfo(context.getPackageName(), 0);
	        return packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        // should never happen
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}
	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	private void registerInBackground() {
	    // gcm.register makes a network call, so it runs off the main thread. regid is written
	    // there and read later in onPostExecute.
	    new AsyncTask<Void, Void, String>() {
	        @Override
	        protected String doInBackground(Void... params) {
	            String msg = "";
	            try {
	                if (gcm == null) {
	                    gcm = GoogleCloudMessaging.getInstance(context);
	                }
	                regid = gcm.register(SENDER_ID);
	                msg = "Device registered, registration ID=" + regid;
	                
	                // Persist the regID - no need to register again.
	                storeRegistrationId(context, regid);
	            } catch (IOException ex) {
	                // On IOException, regid keeps its previous empty value, so onPostExecute sends
	                // nothing.
	                msg = "Error :" + ex.getMessage();
	            }
	            return msg;
	        }
	        
	        @Override
	        protected void onPostExecute(String msg) {
	        	DLog.Log("GCM onPostExecute", "msg=" + msg);
	        	DLog.Log("GCM onPostExecute", "regid=" + regid);
	        	if (!GSNull.isEmpty(regid)) {
	        		sendRegistrationIdToBackend();
				}
	        }
	    }.execute();
	}
	
	
	public void onClick(final View view) {
    	DLog.Log("onClick", "");
	}

	/**
	 * Sends the registration ID to the server over HTTP, so it can use GCM to send
	 * messages to the app.
	 */
	private void sendRegistrationIdToBackend() {
		
		GSHTTPClientManager.GSAPIs apiType = GSHTTPClientManager.GSAPIs.SMART_REGIST_APNS_PHP;
		
		GSRegistDeviceTokenRequestJson parameter = new GSRegistDeviceTokenRequestJson();
		// The id is reread from preferences rather than taken from regid, so an id stored under an
		// older app version is sent as "".
		parameter.regid = getRegistrationId(context);
		parameter.phone = this._shareAppDelegate.mUser.getPhoneNumber();
		GSHTTPAsyncResquest request = GSHTTPAsyncResquest.sendAsyncRequest(this, apiType, new GSHTTPAsyncResquest.GSHTTPResponseProtocol() {

			@Override
			public void didEndFailure() {
			}
			
			@Override
			public void didEndNotReachable() {
			}

			@Override
			public void didResultJsonSuccess(GSResultJson resultJson) {

				GSStatusMessageResultJson statusResponse = (GSStatusMessageResultJson) resultJson;
				DLog.Log("", "SMART_REGIST_APNS_PHP statusResponse="+ statusResponse);
				
			}

			@Override
			public void didBaseDataSuccess(GSResponseObject dataSourceObject) {
			}
		});
		request.execute(parameter.encodingUrlParamsWithApiType(apiType));
	}
	
	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param context application's context.
	 * @param regId registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
	    final SharedPreferences prefs = getGCMPreferences(context);
	    int appVersion = getAppVersion(context);
	    DLog.Log(TAG, "Saving regId on app version " + appVersion);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString(PROPERTY_REG_ID, regId);
	    editor.putInt(PROPERTY_APP_VERSION, appVersion);
	    // commit writes synchronously, so the id is on disk before onPostExecute calls
	    // sendRegistrationIdToBackend, which reads it back.
	    editor.commit();
	}
	
	private SharedPreferences getGCMPreferences(Context context) {
		// The preferences file is named after the runtime subclass, so each subclass keeps its own
		// registration id and version.
		return getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
	}
}
