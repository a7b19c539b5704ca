/*
 * Screen where the user enters a cell phone number and an email to request a password reset. The
 * send and resend buttons share one click listener. When GSHTTPAsyncResquest.isCanLoading() allows
 * it, the listener validates both fields and sends an asynchronous SMART_FORGET_PASSWORD_PHP
 * request built by GSForgetPasswordRequestJson. A success status shows an alert kept in
 * successAlert, and tapping that alert pops this fragment; any other status shows the server's
 * message instead. Back and the navigation bar's left item also pop the fragment.
 */
package com.pritatra.qtaiwan.logincontrollers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.pritatra.qtaiwan.R;
import com.pritatra.qtaiwan.common.DLog;
import com.pritatra.qtaiwan.http.GSHTTPAsyncResquest;
import com.pritatra.qtaiwan.http.GSHTTPClientManager;
import com.pritatra.qtaiwan.http.json.GSForgetPasswordRequestJson;
import com.pritatra.qtaiwan.http.json.GSResultJson;
import com.pritatra.qtaiwan.http.json.GSStatusMessageResultJson;
import com.pritatra.qtaiwan.manager.GSResponseObject;
import com.pritatra.qtaiwan.parentcontrollers.GSActivity;
import com.pritatra.qtaiwan.parentcontrollers.GSFragment;

public class ForgetPasswordFragment extends GSFragment implements GSActivity.BackPressedListener, GSActivity.NavigationBarButtonItemDelegate {
	
	private EditText cellPhoneNumberEditText;
	private EditText emailEditText;
	private Button sendButton;
	private Button resendButton;

	public static ForgetPasswordFragment newInstance() {
		ForgetPasswordFragment fragment = new ForgetPasswordFragment();	
        return fragment;
    }
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_forget_password, container, false);
		
		this.emailEditText = (EditText) rootView.findViewById(R.id.editText_email);
		this.cellPhoneNumberEditText = (EditText) rootView.findViewById(R.id.editText_phoneNumber);
		this.sendButton = (Button) rootView.findViewById(R.id.button_request_password);
		this.resendButton = (Button) rootView.findViewById(R.id.button_resend_password);
		
		this.sendButton.setOnClickListener(onClickListener);
		this.resendButton.setOnClickListener(onClickListener);
		
		return rootView;
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both buttons trigger the same request; a click is ignored whenever isCanLoading()
			// returns false.
			if (GSHTTPAsyncResquest.isCanLoading()) {
				sendRequest();
			}
		}
	};
	
	private void sendRequest() {
		
		// isRightParameter shows its own alert when a field is empty, so a false result just sends
		// nothing.
		if (isRightParameter()) {
			GSHTTPClientManager.GSAPIs apiType = GSHTTPClientManager.GSAPIs.SMART_FORGET_PASSWORD_PHP;
			GSForgetPasswordRequestJson parameter = new GSForgetPasswordRequestJson();
			parameter.phone = cellPhoneNumberEditText.getText().toString();
			parameter.email = emailEditText.getText().toString();
			
			GSHTTPAsyncResquest resquest = GSHTTPAsyncResquest.sendAsyncRequest(this, 
					apiType, new GSHTTPAsyncResquest.GSHTTPResponseProtocol() {
	
						@Override
						public void didResultJsonSuccess(GSResultJson resultJson) {
							// The cast assumes responses for this API are parsed as
							// GSStatusMessageResultJson; any other result type would throw
							// ClassCastException here.
							GSStatusMessageResultJson _resultJson = (GSStatusMessageResultJson) resultJson;
							DLog.Log("", "resultJson=" + resultJson);
							DLog.Log("", "resultJson=" + _resultJson.getStatus());
							if (_resultJson.getStatus() == GSStatusMessageResultJson.SuccessStatusCode) {	
								
								// Keeping this reference lets alertViewClickButtonIndex tell the
								// success alert apart from the error and validation alerts.
								successAlert = showAlert(getResources().getString(R.string.AlertTitle_Attension), 
										getResources().getString(R.string.loginview_forgetpassword_description3_label_text), false);
							} else {
								showAlert(getResources().getString(R.string.AlertTitle_Attension), _resultJson.getMessage(), false);
							}
						}
				
						@Override
						public void didEndNotReachable() {
							
						}
				
						@Override
						public void didEndFailure() {
							
						}
				
						@Override
						public void didBaseDataSuccess(GSResponseObject dataSourceObject) {
	
						}
					});
			// The URL is encoded only after phone and email are set; the callback above then
			// handles the response.
			resquest.execute(parameter.encodingUrlParamsWithApiType(apiType));
		}
	}
	
	private GSFragment.AlertViewFragment successAlert;
	@Override
	protected void alertViewClickButtonIndex(int buttonIndex,
			GSFragment.AlertViewFragment alertView) {
		// Only the success alert closes the screen; dismissing any other alert leaves the user on
		// the form to correct it.
		if (alertView == successAlert) {
			popFragment();
		}
	}
	
	/**
	 * Checks the phone first and the email only if the phone is filled, so at most one alert
	 * appears. For example, if both fields are empty, only the phone alert is shown.
	 */
	private boolean isRightParameter() {
				
		boolean isOk = true;
		
		isOk = (cellPhoneNumberEditText.getText().toString().length() > 0) ? true : false;
		if (!isOk) {
			showAlert(getResources().getString(R.string.AlertTitle_Attension), 
					getResources().getString(R.string.AlertMessage_ErrorCellPhoneNumber), false);
		} else {
			isOk = (emailEditText.getText().toString().length() > 0) ? true : false;
			if (!isOk) {
				showAlert(getResources().getString(R.string.AlertTitle_Attension), 
						getResources().getString(R.string.AlertMessage_ErrorEmailAddress), false);
			}
		}
		
		return isOk;
	}

	@Override
	public void onBackPressed() {
		// Back leaves the screen just like the left navigation item.
		popFragment();
	}

	@Override
	public void OnNavigationBarLeftItemClick() {
		popFragment();
	}

	/**
	 * The right navigation items have no action on this screen.
	 */
	@Override
	public void OnNavigationBarRightItem1Click() {
		
	}

	@Override
	public void OnNavigationBarRightItem2Click() {
		
	}

}
