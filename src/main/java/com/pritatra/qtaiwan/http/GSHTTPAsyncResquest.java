/*
 * Runs one POST request per instance on a background thread and turns the reply into callbacks on
 * a GSHTTPResponseProtocol delegate. A static factory builds the task and sets its API and
 * delegate, and the caller then executes it with the request parameters as the first argument.
 * Before sending, the task checks for a network; when there is none it cancels itself, which shows
 * an alert and, after OK, calls the not-reachable callback. On completion, the API decides how the
 * reply is parsed and which delegate method receives it. A static state shared by every instance
 * tracks loading, and isCanLoading reports whether the last applied state is finished or failed.
 */
package com.pritatra.qtaiwan.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pritatra.qtaiwan.GSAppDelegate;
import com.pritatra.qtaiwan.R;
import com.pritatra.qtaiwan.common.DLog;
import com.pritatra.qtaiwan.common.GSNull;
import com.pritatra.qtaiwan.http.GSHTTPClientManager.GSAPIs;
import com.pritatra.qtaiwan.http.json.GSCustomLayoutResultJson;
import com.pritatra.qtaiwan.http.json.GSNewsResultJson;
import com.pritatra.qtaiwan.http.json.GSPhoneCallGetPushIdResultJson;
import com.pritatra.qtaiwan.http.json.GSPhoneCallingStatusResultJson;
import com.pritatra.qtaiwan.http.json.GSResultJson;
import com.pritatra.qtaiwan.http.json.GSStatusMessageResultJson;
import com.pritatra.qtaiwan.logincontrollers.LoginActivity;
import com.pritatra.qtaiwan.manager.GSResponseObject;
import com.pritatra.qtaiwan.parentcontrollers.GSFragment;

public class GSHTTPAsyncResquest extends AsyncTask<String, Integer, String> {
	// Base Data
	public static interface GSBaseDataResponseProtocol extends GSHTTPResponseProtocol {
		
	}
	/**
	 * Callbacks run on the UI thread, from onPostExecute or from the alert's button. Base-data
	 * APIs get didBaseDataSuccess, the others get didResultJsonSuccess, and an empty reply gets
	 * didEndFailure.
	 */
	public static interface GSHTTPResponseProtocol {
		public void didBaseDataSuccess(GSResponseObject responseObject);
		public void didResultJsonSuccess(GSResultJson resultObject);
		public void didEndFailure();
		public void didEndNotReachable();
	}
	private GSHTTPResponseProtocol responseDelegate;
	
	enum ConstructionType {
		Type_Fragment,
		Type_Activity,
		Type_Runnable,
	}
	// Other
	private GSFragment _observerFragment;
	private Activity _observeActivity;
	private ProgressDialog progress;
	private GSAppDelegate _observerContext;
	private GSAPIs mApis;
	private ConstructionType constructionType;
	/**
	 * Shared by all instances and created on the thread that first loads the class, so the delayed
	 * state updates run on that thread's looper.
	 */
	private static Handler httpStateMentHandler = new Handler();
	/**
	 * Starts as finished, so isCanLoading is true before any request is created.
	 */
	private static GSHTTPAsyncResquestStatement httpStatement = GSHTTPAsyncResquestStatement.HTTPFinishLoding;
	/**
	 * Codes at or below 200 (failure 199, finish 200) count as idle in setHttpStatement and
	 * isCanLoading, while 201 and 202 count as busy.
	 */
	public enum GSHTTPAsyncResquestStatement {
		HTTPFailureLoding(199),
		HTTPFinishLoding(200),
		HTTPWillLoding(201),
		HTTPIsLoding(202),
		;
		Integer mStateCode;
		
		GSHTTPAsyncResquestStatement(Integer c) {
			this.mStateCode = c;
		}
	}
	public GSHTTPAsyncResquest() {
		// Marks the shared state busy at once, so isCanLoading turns false as soon as any request
		// object exists, even before it runs.
		this.setHttpStatement(GSHTTPAsyncResquestStatement.HTTPWillLoding);
		this._observerFragment = null;
		this._observeActivity = null;
		this.mApis = null;
		this.responseDelegate = null;
	}
	// ----------------------------------------------------------------//
	public GSHTTPAsyncResquest(Activity activity, boolean isShowProgress) {
		this();
		this._observeActivity = activity;
		this.constructionType = ConstructionType.Type_Activity;
	}
	/**
	 * Returns the task unstarted, so the caller must still call execute with the parameter string.
	 * The API and delegate are assigned here so they are in place before execute.
	 */
	public static GSHTTPAsyncResquest sendAsyncRequest(Activity activity, GSAPIs api, GSHTTPResponseProtocol responseDelegate) {
		boolean isShowLoding = true;
	    GSHTTPAsyncResquest httpRequest = new GSHTTPAsyncResquest(activity, isShowLoding);
	    httpRequest.mApis = api;
	    httpRequest.responseDelegate = responseDelegate;
	    return httpRequest;
	}
	// ----------------------------------------------------------------//
	public GSHTTPAsyncResquest(GSFragment fragment, boolean isShowProgress) {
		this();
		this._observerFragment = fragment;
		this.constructionType = ConstructionType.Type_Fragment;
	}
	public static GSHTTPAsyncResquest sendAsyncRequest(GSFragment fragment, GSAPIs api, GSHTTPResponseProtocol responseDelegate) {
		boolean isShowLoding = true;
	    GSHTTPAsyncResquest httpRequest = new GSHTTPAsyncResquest(fragment, isShowLoding);
	    httpRequest.mApis = api;
	    httpRequest.responseDelegate = responseDelegate;
	    return httpRequest;
	}
	// ----------------------------------------------------------------//
	public GSHTTPAsyncResquest(boolean isShowLoding) {
		this();
		this.constructionType = ConstructionType.Type_Runnable;
		// Of the three construction paths, only this one shows the progress dialog, and it does so
		// at construction rather than in onPreExecute.
		if (isShowLoding) {
			this.showProgress();
		}
	}
	public static GSHTTPAsyncResquest LoadBaseDataWithDelegate(boolean isShowLoding, GSHTTPResponseProtocol responseDelegate) {
	    GSHTTPAsyncResquest httpRequest = new GSHTTPAsyncResquest(isShowLoding);
	    // Sets the API to SMART_ACT_PHP, which onPostExecute treats as base data.
	    httpRequest.mApis = GSAPIs.SMART_ACT_PHP;
	    httpRequest.responseDelegate = responseDelegate;
	    return httpRequest;
	}
	// ----------------------------------------------------------------//
	@Override
	protected String doInBackground(String... params) {
		String responseString = null;
		// With no network the task cancels itself and returns null. Cancelling makes the framework
		// call onCancelled instead of onPostExecute.
		if (!isReachableConnect()) {
			this.cancel(true);
		} else {
			// Execute needs at least one argument, and only the first one is sent.
			responseString = GSHTTPClientManager.postRequestWithParameter(params[0], this.mApis);
		}
		return responseString;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.setHttpStatement(GSHTTPAsyncResquestStatement.HTTPIsLoding);
	}
	
	@Override
	protected void onPostExecute(String response) {
		super.onPostExecute(response);
		DLog.Log("onPostExecute", "response="+response);
		// A null or empty reply counts as an error for every API. A non-empty reply reaches
		// didEndFailure only when base-data parsing yields null.
		boolean isError = GSNull.isEmpty(response);
		if (!isError) {
			if (this.mApis == GSAPIs.SMART_ACT_PHP) { // Base Data
				GSResponseObject dataSourceObject = GSResponseObject.initResponseString(response);
				DLog.Log("dataSourceObject=", ""+dataSourceObject);
				if (dataSourceObject == null)
					isError = true;
				if (!isError) {
					if (!GSNull.isEmpty(this.responseDelegate)) {
						this.responseDelegate.didBaseDataSuccess(dataSourceObject);
					}
				}
			} else if (this.mApis == GSAPIs.SMART_SEARCH_KEYWORD_PHP) { // Keyword Data
				// Unlike the base-data branch, a null parse result is passed to the delegate
				// instead of being reported as a failure.
				GSResponseObject dataSourceObject = GSResponseObject.initResponseString(response);
				DLog.Log("dataSourceObject=", ""+dataSourceObject);
				if (!GSNull.isEmpty(this.responseDelegate)) {
					this.responseDelegate.didBaseDataSuccess(dataSourceObject);
				}
			} else if (this.mApis == GSAPIs.SMART_PHONE_CALL_SERVER_STATUS_PHP) { 
				if (!GSNull.isEmpty(this.responseDelegate)) {
					this.responseDelegate.didResultJsonSuccess(
							GSPhoneCallingStatusResultJson.refreshStatus(response));
				}
			} else if (this.mApis == GSAPIs.SMART_PHONE_CALL_GET_PUSH_ID_PHP) { 
				if (!GSNull.isEmpty(this.responseDelegate)) {
					this.responseDelegate.didResultJsonSuccess(
							GSPhoneCallGetPushIdResultJson.initWithResponseString(response));
				}
			} else { // result object
				if (!GSNull.isEmpty(this.responseDelegate)) {
					// fromResultJson yields null when parsing throws, and that null is still
					// delivered through the success callback.
					this.responseDelegate.didResultJsonSuccess(fromResultJson(response));
				}
			}
		}
		
		if (isError) {
			if (!GSNull.isEmpty(this.responseDelegate)) {
				this.responseDelegate.didEndFailure();
			}
		}
		// The finish state is applied after the 800 ms delay in setHttpStatement, while the
		// progress dialog is closed right away.
		this.setHttpStatement(GSHTTPAsyncResquestStatement.HTTPFinishLoding);
	}
	private void didEndNotReachable() {
		if (!GSNull.isEmpty(this.responseDelegate)) {
			this.responseDelegate.didEndNotReachable();
		}
		this.setHttpStatement(GSHTTPAsyncResquestStatement.HTTPFailureLoding);
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Without a current activity no alert appears, so didEndNotReachable is never called and
		// only the failure state is set.
		if (!GSNull.isEmpty(GSAppDelegate.sharedApplication().mActivity)) {
			AlertDialog.Builder b = new AlertDialog.Builder(GSAppDelegate.sharedApplication().mActivity, R.style.ProgressDialog);
			b.setTitle(GSAppDelegate.sharedApplication().getResources()
					.getString(R.string.AlertMessage_ErrorHttpFailure));
			b.setPositiveButton(R.string.AlertCancelButton_OK, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The delegate learns about the missing network only after the user taps OK.
					didEndNotReachable();
				}
			}).setCancelable(false).create().show();
		}
		this.setHttpStatement(GSHTTPAsyncResquestStatement.HTTPFailureLoding);
	}
	// get/set
	private synchronized void setHttpStatement(GSHTTPAsyncResquestStatement statement) {
		// Example: finish (200) is at most 200, so the static state changes 800 ms later and the
		// dialog closes now, while loading (202) is stored at once. The delay keeps isCanLoading
		// false for a short time after a request ends.
		if (statement.mStateCode <= GSHTTPAsyncResquestStatement.HTTPFinishLoding.mStateCode) { // Fail/Finish ...
			if (httpStateMentHandler == null) {
				httpStateMentHandler = new Handler();
			}
			httpStateMentHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					GSHTTPAsyncResquest.httpStatement = statement;
				}
			}, 800);
			this.dismissProgress();
		} else {
			GSHTTPAsyncResquest.httpStatement = statement;
		}
	}
	public static boolean isCanLoading() {
		// True only when the last applied state is failure or finish.
		return httpStatement.mStateCode <= GSHTTPAsyncResquestStatement.HTTPFinishLoding.mStateCode;
	}
	
	private boolean isReachableConnect() {
		boolean result = false;
		try {
			ConnectivityManager conMgr = (ConnectivityManager) GSAppDelegate.sharedApplication().getSystemService(
					Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = conMgr.getActiveNetworkInfo();
			// With no active network, getActiveNetworkInfo returns null and this call throws, so
			// the catch leaves result false.
			result = info.isConnected();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return result;
	}
	
	public GSResultJson fromResultJson(String response) {
		GSResultJson resultObject = null;
		GsonBuilder builder = new GsonBuilder();
		builder.serializeNulls();
		Gson gson = builder.create();
		try {
			// The target class comes from classOfResposeObject, so mApis must be set first. Any
			// parse exception is logged and null is returned.
			resultObject = (GSResultJson) gson.fromJson(response, classOfResposeObject());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultObject;
	}
	
	public Class<?> classOfResposeObject() {
		Class<?> classOfObj = null;
		// Switching on a null mApis throws NullPointerException, so this needs a task built by one
		// of the factories.
		switch (this.mApis) {
			case SMART_REGIST_ACCOUNT_PHP:
			case SMART_RESENT_ACTIVE_CODE_PHP:
			case SMART_ACTIVE_ACCOUNT_PHP:
			case SMART_CHANGE_PASSWORD_PHP:
			case SMART_FORGET_PASSWORD_PHP:
			case SMART_LOGIN_PHP:
			case SMART_PHONE_CALL_PHP:
			case SMART_PHONE_CALL_CLOSE_PHP:
			case SMART_PHONE_CALL_GET_PUSH_MESSAGE_PHP:
			case SMART_PHONE_CALL_OVER_PHP:
			case SMART_REGIST_APNS_PHP:
			case SMART_MEMBER_GROUP_PHP:
				// These account, call and group APIs all share the status-message shape. APIs not
				// listed fall to default and get null.
				classOfObj = GSStatusMessageResultJson.class;
				break;
			case SMART_ICON_PHP:
				classOfObj = GSCustomLayoutResultJson.class;
				break;
			case SMART_NEWS_PHP:
				classOfObj = GSNewsResultJson.class;
				break;
			default:
				break;
		}
		return classOfObj;
	}
	// ----------------------------------------------------------------//
	public void showProgress() {
		Activity activity = GSAppDelegate.sharedApplication().mActivity;
		// No dialog is made while LoginActivity is current or when there is no current activity.
		// In that case progress stays null and dismissProgress does nothing.
		if (activity != null && !(activity instanceof LoginActivity)) { // 登入時候不要出現等待訊息
			progress = new ProgressDialog(activity, R.style.ProgressDialog);
			progress.setMessage("Loading...");
			progress.setCancelable(false);
			progress.show();
		}
	}
	
	public void dismissProgress() {
		// These checks let it be called when no dialog was created or when the dialog is already
		// closed.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}
	
}
