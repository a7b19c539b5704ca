/*
 * Registration screen for an account name, a cell phone number and a member group picked from a
 * list supplied by the server. onCreate requests the member group names at once. When they arrive,
 * memberGroupListMenu is built from them; the group button then opens it, and the chosen name
 * becomes the button's text. Pressing register first shows a confirmation alert, and only its
 * positive button validates the fields and sends SMART_REGIST_ACCOUNT_PHP. On success the entered
 * data is stored in mUser and a success alert appears; tapping it pops this screen and notifies
 * the delegate.
 */
package com.pritatra.qtaiwan.logincontrollers;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pritatra.qtaiwan.R;
import com.pritatra.qtaiwan.common.ActionBarMenu;
import com.pritatra.qtaiwan.common.DLog;
import com.pritatra.qtaiwan.common.MemberGroupListMenu;
import com.pritatra.qtaiwan.http.GSHTTPAsyncResquest;
import com.pritatra.qtaiwan.http.GSHTTPClientManager;
import com.pritatra.qtaiwan.http.json.GSMemberGroupRequestJson;
import com.pritatra.qtaiwan.http.json.GSRegistAccountRequestJson;
import com.pritatra.qtaiwan.http.json.GSResultJson;
import com.pritatra.qtaiwan.http.json.GSStatusMessageResultJson;
import com.pritatra.qtaiwan.manager.GSResponseObject;
import com.pritatra.qtaiwan.parentcontrollers.GSActivity;
import com.pritatra.qtaiwan.parentcontrollers.GSFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RegisterFragment extends GSFragment implements GSActivity.BackPressedListener, GSActivity.NavigationBarButtonItemDelegate, ActionBarMenu.ActionBarMenuDelegate {
	
	private EditText accountNameTextField;
	private EditText cellPhoneEditText;
	private Button memberGroupButton;
	private Button sendRegisterButton;
	private TextView alertMssageTextView;
	
	/**
	 * Filled only by a successful member group response. didClickItemAtIndex indexes into it, so
	 * it and the menu always come from the same response.
	 */
	private List<String> memberGroups = null;
	
	/**
	 * Stays null until the group list arrives, so the group button does nothing before then or
	 * after a failed request.
	 */
	private MemberGroupListMenu memberGroupListMenu = null;
	/**
	 * Set only through newInstance; if it stays null, tapping the success alert does nothing.
	 */
	private RegisterFragmentDelegate mDelegate = null;

	public static <T extends RegisterFragmentDelegate> RegisterFragment newInstance(T delegate) {
		RegisterFragment fragment = new RegisterFragment();
		fragment.mDelegate = delegate;
        return fragment;
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The group request starts before any view exists, so its callback touches only
        // memberGroups and the menu, never views.
        this.requestMemberGroupIds();
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_register, container, false);
		
		this.alertMssageTextView = (TextView) rootView.findViewById(R.id.textView_error_message);
		this.accountNameTextField = (EditText) rootView.findViewById(R.id.editText_account_name);
		this.cellPhoneEditText = (EditText) rootView.findViewById(R.id.editText_phoneNumber);
		this.memberGroupButton = (Button) rootView.findViewById(R.id.button_member_group);
		this.sendRegisterButton = (Button) rootView.findViewById(R.id.button_register);
		
		// Focus starts on the name field, while onResume later asks for the keyboard on the phone
		// field.
		this.accountNameTextField.setFocusable(true);
		this.accountNameTextField.requestFocus();
		
		this.memberGroupButton.setOnClickListener(this.buttonTouchUpInside);
		this.sendRegisterButton.setOnClickListener(this.buttonTouchUpInside);
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		this.showKeyboard(this.cellPhoneEditText);
	}
	
private View.OnClickListener buttonTouchUpInside = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if (v == sendRegisterButton) {
				// The confirmation lists the values that will be sent, with Chinese labels for
				// account ID, phone and group. For example, name amy, phone 0912 and group A give
				// three lines.
				String registerInfo = "帳號ID：" + accountNameTextField.getText().toString() + "\n";
				registerInfo += "手機：" + cellPhoneEditText.getText().toString() + "\n";
				registerInfo += "群組：" + memberGroupButton.getText().toString();
				// Only this alert's positive button leads on to validation and the request; see
				// alertViewClickButtonIndex.
				confrimRegisterAlert = showAlert("您註冊的資料為：", registerInfo, true);
			}
			
			else if ((v == memberGroupButton) && (memberGroupListMenu != null)) {
				if ( !memberGroupListMenu.isShowing() ) {
					memberGroupListMenu.showActionBarMenu();
				}
			}
		}
	};
	
	/**
	 * Checks name, then phone, then group, and stops at the first empty one so only one alert
	 * shows. The group check reads the button's text, so it passes whenever the button holds any
	 * text.
	 */
	private boolean isRightParameter() {
		
		boolean isOk = true;
		
		isOk = (accountNameTextField.getText().toString().length() > 0) ? true : false;
		if (!isOk) {
			this.accountNameAlert = showAlert(getResources().getString(R.string.AlertTitle_Attension), 
					getResources().getString(R.string.AlertMessage_ErrorAccountName), false);
		} else {
			isOk = (cellPhoneEditText.getText().toString().length() > 0) ? true : false;
			if (!isOk) {
				this.cellPhoneAlert = showAlert(getResources().getString(R.string.AlertTitle_Attension), 
						getResources().getString(R.string.AlertMessage_ErrorCellPhoneNumber), false);
			} else {
				isOk = (memberGroupButton.getText().toString().length() > 0) ? true : false;
				if (!isOk) {
					showAlert(getResources().getString(R.string.AlertTitle_Attension), 
							getResources().getString(R.string.AlertMessage_ErrorMemberGroupEmpty), false);
				}
			}
		}
		
		return isOk;
	}
	
	/**
	 * Reached only from the confirmation alert's positive button.
	 */
	private void requestRegisterAccount() {
		
		if (isRightParameter()) {
			
			GSHTTPClientManager.GSAPIs apiType = GSHTTPClientManager.GSAPIs.SMART_REGIST_ACCOUNT_PHP;
			GSRegistAccountRequestJson parameter = new GSRegistAccountRequestJson();
			parameter.phone = cellPhoneEditText.getText().toString();
			parameter.name = accountNameTextField.getText().toString();
			// The group name shown on the button is what is sent as member_group_id.
			parameter.member_group_id = memberGroupButton.getText().toString();

			GSHTTPAsyncResquest resquest = GSHTTPAsyncResquest.sendAsyncRequest(this, apiType, new GSHTTPAsyncResquest.GSHTTPResponseProtocol() {
				
				@Override
				public void didEndNotReachable() {
					
				}
				
				@Override
				public void didEndFailure() {
					
				}
				
				@Override
				public void didBaseDataSuccess(GSResponseObject dataSourceObject) {
					
				}
				
				@Override
				public void didResultJsonSuccess(GSResultJson resultJson) {
					// The cast assumes this API's response is parsed as GSStatusMessageResultJson.
					GSStatusMessageResultJson _resultJson = (GSStatusMessageResultJson) resultJson;
					DLog.Log("", "resultJson=" + resultJson);
					DLog.Log("", "resultJson=" + _resultJson.getStatus());
					if (_resultJson.getStatus() == GSStatusMessageResultJson.SuccessStatusCode) {
						// Save user info
						saveUserInfo();
						
						// The success alert shows the server's own message and is remembered so
						// that tapping it closes the screen.
						successAlert = showAlert(getResources().getString(R.string.AlertTitle_Attension), _resultJson.getMessage(), false);
					} else {
						showAlert(getResources().getString(R.string.AlertTitle_Attension), _resultJson.getMessage(), false);
					}
					
				}
			});
			// Encoded only after all three fields are set on the parameter object.
			resquest.execute(parameter.encodingUrlParamsWithApiType(apiType));
		}
	}
	
	private GSFragment.AlertViewFragment accountNameAlert;
	private GSFragment.AlertViewFragment cellPhoneAlert;
	private GSFragment.AlertViewFragment successAlert;
	private GSFragment.AlertViewFragment confrimRegisterAlert;
	@Override
	protected void alertViewClickButtonIndex(int buttonIndex,
			GSFragment.AlertViewFragment alertView) {
		// Pops before calling the delegate, so the screen the delegate pushes takes this
		// fragment's place on the stack.
		if (alertView == successAlert && mDelegate != null) {
			this.popFragment();
			mDelegate.didRegisterAccount();
		} else if (alertView == confrimRegisterAlert && DialogInterface.BUTTON_POSITIVE == buttonIndex) {
			this.requestRegisterAccount();
		}
	}

	@Override
	public void OnNavigationBarLeftItemClick() {
		this.popFragment();
	}

	@Override
	public void onBackPressed() {
		this.popFragment();
	}
	
	/**
	 * Copies the entered fields onto mUser and persists them with update(). The password setter
	 * receives the member group button's text, and the creation time is set to now.
	 */
	private void saveUserInfo() {
		this.mUser.setPhoneNumber(this.cellPhoneEditText.getText().toString());
		this.mUser.setAccountName(this.accountNameTextField.getText().toString());
		this.mUser.setPassword(this.memberGroupButton.getText().toString());
		this.mUser.setCreateTime(new Date());
		this.mUser.update();
		
	}
	
	/**
	 * Implemented by the screen that opened registration; it is called after the success alert is
	 * tapped.
	 */
	public interface RegisterFragmentDelegate {
		public void didRegisterAccount();
	}
	
	
	// Request for member group ids
	private void requestMemberGroupIds() {
		GSHTTPClientManager.GSAPIs apiType = GSHTTPClientManager.GSAPIs.SMART_MEMBER_GROUP_PHP;
		GSMemberGroupRequestJson parameter = new GSMemberGroupRequestJson();
		
		GSHTTPAsyncResquest resquest = GSHTTPAsyncResquest.sendAsyncRequest(this, apiType, 
				new GSHTTPAsyncResquest.GSHTTPResponseProtocol() {
					
					@Override
					public void didResultJsonSuccess(GSResultJson resultJson) {
						GSStatusMessageResultJson _resultJson = (GSStatusMessageResultJson) resultJson;
						DLog.Log("", "resultJson=" + resultJson);
						DLog.Log("", "resultJson=" + _resultJson.getData());
						// On a non-success status or a failed request, memberGroups and the menu
						// stay null, so the group button does nothing.
						if (_resultJson.getStatus() == GSStatusMessageResultJson.SuccessStatusCode) {
							
							memberGroups = new ArrayList<String>();
							for (GSStatusMessageResultJson.MemberGroup group : _resultJson.getData()) {
								memberGroups.add(group.getName());
							}
							
							// The menu gets this fragment as its delegate, so a pick comes back to
							// didClickItemAtIndex as a position in memberGroups.
							memberGroupListMenu = MemberGroupListMenu.initWithDelegate(RegisterFragment.this, memberGroups);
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
		resquest.execute(parameter.encodingUrlParamsWithApiType(apiType));
	}

	@Override
	public void didClickItemAtIndex(Integer index) {
		// The index is a position in memberGroups. For example, with groups A and B, index 1 sets
		// the button text to B, which is later sent as member_group_id.
		this.memberGroupButton.setText(memberGroups.get(index));
	}

}
