/*
 * Shows the settings tab. It lets a logged-in user toggle two preferences on the shared user
 * object, log out, or change the password through an asynchronous server request, and it opens the
 * language menu for anyone. onCreateView binds the views and attaches listeners, then hides the
 * password and logout controls when no login is recorded. The inherited fields mAppDelegate and
 * mUser hold the login state and the user record that every handler reads or updates.
 */
package com.pritatra.qtaiwan.tabbarcontrollers;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import com.pritatra.qtaiwan.LanguageMenuActivity;
import com.pritatra.qtaiwan.R;
import com.pritatra.qtaiwan.common.DLog;
import com.pritatra.qtaiwan.common.GSImageButton;
import com.pritatra.qtaiwan.http.GSHTTPAsyncResquest;
import com.pritatra.qtaiwan.http.GSHTTPClientManager;
import com.pritatra.qtaiwan.http.json.GSChangePasswordRequestJson;
import com.pritatra.qtaiwan.http.json.GSResultJson;
import com.pritatra.qtaiwan.http.json.GSStatusMessageResultJson;
import com.pritatra.qtaiwan.logincontrollers.LoginActivity;
import com.pritatra.qtaiwan.manager.CustomSettingObject;
import com.pritatra.qtaiwan.manager.GSResponseObject;
import com.pritatra.qtaiwan.parentcontrollers.GSFragment;

import java.util.Date;

public class SettingFragment extends GSFragment
{
	 /**
	  * Filled only in onCreateView; the click handlers and isRightParameter read them, so they
	  * must run after the view exists.
	  */
	 private EditText currentPasswordTextField;
	 private EditText renewPasswordTextField;
	 private EditText confireNewPwdTextField;
	 
	 /**
	  * Mirror the user's stored preferences; any change is written back to mUser straight away.
	  */
	 private Switch canVoiceSwitch;
	 private Switch canPushPhoneCallSwitch;
	 
	 private Button logoutButton;
	 private Button resetPwdButton;
	 
	 private GSImageButton langSettingButton;


    /**
     * The factory takes no arguments and puts nothing in the fragment's arguments bundle.
     */
    public static SettingFragment newInstance()
    {
    	SettingFragment fragment = new SettingFragment();

        return fragment;
    }
    
    public SettingFragment() {
    }
	
 	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
 	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        
        // The casts assume each id in fragment_setting has the matching widget type; a mismatch
        // throws ClassCastException here.
        currentPasswordTextField = (EditText)rootView.findViewById(R.id.editText_password);
        renewPasswordTextField = (EditText)rootView.findViewById(R.id.editText_new_password);
        confireNewPwdTextField = (EditText)rootView.findViewById(R.id.editText_confirm_password);
        canVoiceSwitch = (Switch)rootView.findViewById(R.id.switch_can_play_voice);
        canPushPhoneCallSwitch = (Switch)rootView.findViewById(R.id.switch_can_phone_call_push);
        logoutButton = (Button)rootView.findViewById(R.id.button_logout);
        resetPwdButton = (Button)rootView.findViewById(R.id.button_reset_password);
        langSettingButton = (GSImageButton)rootView.findViewById(R.id.imageButton_lang_setting);
        
        // Uses GSImageButton's own click-limit listener instead of a plain OnClickListener.
        langSettingButton.addClickLimitListener( clickLimitListener );
        
        // The listeners are attached before the setChecked calls below, so if a stored value
        // differs from the layout default, the listener fires and writes that same value back
        // through update().
        canVoiceSwitch.setOnCheckedChangeListener(switchCheckListener);
        canPushPhoneCallSwitch.setOnCheckedChangeListener(switchCheckListener);
        
        logoutButton.setOnClickListener(buttonClickListener);
        resetPwdButton.setOnClickListener(buttonClickListener);
        
        /*
         * 如果未登入，將所有的View隱藏
         * */
       CustomSettingObject.LoginType loginType = mAppDelegate.mCustomSettingObject.loginType;
       // A null loginType counts as not logged in, just like LoginType_NoLogin.
       if( loginType == null || loginType == CustomSettingObject.LoginType.LoginType_NoLogin )
       {
    	   this.showNotLoginParentView();
       }
        
        // This runs in both branches, so the switches show stored values even when the password
        // controls are hidden.
        canVoiceSwitch.setChecked( mUser.isCanPlayVoice() );
        canPushPhoneCallSwitch.setChecked( mUser.isCanPushPhoneCall() );
        
        
        return rootView;
    }
    
  private CompoundButton.OnCheckedChangeListener switchCheckListener = new CompoundButton.OnCheckedChangeListener() {
		
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Both switches share one listener and are told apart by identity against the bound
		// fields.
		if( buttonView == canVoiceSwitch )
		{
			onChangeVoiceSwitch( isChecked );
		}
		else if( buttonView == canPushPhoneCallSwitch )
		{
			onChangePhoneCallSwitch( isChecked );
		}
	}
};
       
      private View.OnClickListener buttonClickListener = new View.OnClickListener() {
  		
  		@Override
  		public void onClick(View v) 
		{
  			// Before a password change starts, a reset tap returns with no feedback if
  			// GSHTTPAsyncResquest.isCanLoading() is false.
  			if( v == logoutButton )
  	    	{
  				logoutAction();
  			}
  			else if( v == resetPwdButton )
  			{
  				/*
  				 * 確認是否能連線
  				 * */
  				if( !GSHTTPAsyncResquest.isCanLoading() )
  					return;
  				
  				changePasswordAction();
  			}
  		}
  	};
    
    private void onChangeVoiceSwitch( boolean isChecked )
    {
    	// Each toggle saves at once with update(); there is no separate save step.
    	mUser.setCanPlayVoice(isChecked);
    	mUser.update();
    	
    	DLog.Log("", "voice="+mUser.isCanPlayVoice());
    }
    
    private void onChangePhoneCallSwitch( boolean isChecked )
    {
    	mUser.setCanPushPhoneCall(isChecked);
    	mUser.update();
    	
    	DLog.Log("", "PhoneCalle="+mUser.isCanPushPhoneCall());
    }
    
    private void logoutAction()
    {
    	// On logout the create time is restamped and the login flag cleared before saving.
    	mUser.setCreateTime( new Date() );
    	mUser.setIsLogin( false );
    	mUser.update();
    	
    	// Finishing the hosting activity keeps Back from returning to this screen after logout.
    	Intent intent = new Intent( getActivity(), LoginActivity.class );
        startActivity(intent);
        getActivity().finish();
    }
    
    private void changePasswordAction()
    {
    	// Nothing is sent unless every local check passes; isRightParameter shows its own alert on
    	// failure.
    	if( isRightParameter() )
    	{
    		GSHTTPClientManager.GSAPIs apiType = GSHTTPClientManager.GSAPIs.SMART_CHANGE_PASSWORD_PHP;
    		GSChangePasswordRequestJson parameter = new GSChangePasswordRequestJson();
    		// Only the phone number, current password and new password are sent; the confirmation
    		// field is checked locally and never sent.
    		parameter.phone = mUser.getPhoneNumber();
    		parameter.password = currentPasswordTextField.getText().toString();
    		parameter.newPassword = renewPasswordTextField.getText().toString();
    		
    		GSHTTPAsyncResquest resquest = GSHTTPAsyncResquest.sendAsyncRequest(this, apiType, new GSHTTPAsyncResquest.GSHTTPResponseProtocol() {
				
				// The unreachable, failure and raw-data callbacks are empty, so in those cases
				// this code shows the user nothing.
				@Override
				public void didEndNotReachable() {
				}
				
				@Override
				public void didEndFailure() {
				}
				
				@Override
				public void didBaseDataSuccess(
						GSResponseObject dataSourceObject) {
					
				}
				
				@Override
				public void didResultJsonSuccess(GSResultJson resultJson) {
					// The cast assumes this API always returns a GSStatusMessageResultJson.
					GSStatusMessageResultJson _resultJson = (GSStatusMessageResultJson)resultJson;
					
					DLog.Log("", "resultJson="+resultJson);
					DLog.Log("", "resultJson="+_resultJson.getStatus());
					
					// Only a status equal to SuccessStatusCode saves the new password locally and
					// clears the fields.
					if( _resultJson.getStatus() == GSStatusMessageResultJson.SuccessStatusCode )
					{
						saveUserInfo();
					}
					
		    		// The server's message is shown whether or not the change succeeded.
		    		showAlert( getResources().getString(R.string.AlertTitle_Attension), _resultJson.getMessage(), false );
				}
			} );
    		
    		// The request body comes from the parameter object encoded for this API type.
    		resquest.execute(parameter.encodingUrlParamsWithApiType( apiType ));
    	}
    }
    
    private void saveUserInfo()
	{
		// The new password is read from its field before the fields are cleared below; reversing
		// these steps would save an empty password.
		mUser.setCreateTime( new Date() );
    	mUser.setIsLogin( true );
    	mUser.setPassword( renewPasswordTextField.getText().toString() );
    	mUser.update();
    	
		currentPasswordTextField.setText("");
		renewPasswordTextField.setText("");
		confireNewPwdTextField.setText("");
	}
    
    private boolean isRightParameter()
    {
    	// Checks run in a fixed order and the first failure shows its alert and returns false.
    	// Example: a correct current password, new "x1" and confirm "x2" pass the first four
    	// checks and fail the equality check with ErrorReCheckPassword.
    	if( !( currentPasswordTextField.getText().toString().length() > 0) )
    	{
    		showAlert( getResources().getString(R.string.AlertTitle_Attension), 
    				   getResources().getString(R.string.AlertMessage_ErrorPassword), 
    				   false );
    		
    		return false;
    	}
    	else if( !mUser.isRightPassword(currentPasswordTextField.getText().toString()) )
    	{
    		showAlert( getResources().getString(R.string.AlertTitle_Attension), 
    				   getResources().getString(R.string.AlertMessage_ErrorOldPasswordNotMatch), 
    				   false );
    		
    		return false;
    	}
    	
    	if( !(renewPasswordTextField.getText().toString().length() > 0) )
    	{
    		showAlert( getResources().getString(R.string.AlertTitle_Attension), 
    				   getResources().getString(R.string.AlertMessage_ErrorRenewPasswordEmpty), 
    				   false );
    		
    		return false;
    	}
    	else if( !(confireNewPwdTextField.getText().toString().length() > 0) )
    	{
    		showAlert( getResources().getString(R.string.AlertTitle_Attension), 
    				   getResources().getString(R.string.AlertMessage_ErrorConfirmPassword), 
    				   false );
    		
    		return false;
    	}
    	else if( !( renewPasswordTextField.getText().toString().equals(confireNewPwdTextField.getText().toString())) )
    	{
    		showAlert( getResources().getString(R.string.AlertTitle_Attension), 
    				   getResources().getString(R.string.AlertMessage_ErrorReCheckPassword), 
    				   false );
    		
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * The language menu stays reachable whether or not the user is logged in.
     */
    private GSImageButton.OnClickLimitListener clickLimitListener = new GSImageButton.OnClickLimitListener()
    {
    	@Override
    	public void onClick( GSImageButton sender )
    	{
    		Intent intent = new Intent(getActivity(), LanguageMenuActivity.class);
    		// The extra tells LanguageMenuActivity that it was opened from settings.
    		intent.putExtra(LanguageMenuActivity.KEY_START_FROM, LanguageMenuActivity.StartFrom.Setting);
            startActivity(intent);
    	}
    };
    
    private void showNotLoginParentView()
    {
    	// The two switches and the language button stay visible.
    	currentPasswordTextField.setVisibility( View.GONE );
    	renewPasswordTextField.setVisibility( View.GONE );
    	confireNewPwdTextField.setVisibility( View.GONE );
    	logoutButton.setVisibility( View.GONE );
    	resetPwdButton.setVisibility( View.GONE );
    }

}
