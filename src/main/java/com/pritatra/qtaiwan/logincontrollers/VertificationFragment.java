/*
 * Lets the user activate an account by sending the phone number and verification code to
 * SMART_ACTIVE_ACCOUNT_PHP, or request a new code from SMART_RESENT_ACTIVE_CODE_PHP. Both actions
 * go through isRightParamterOnlyCheckPhone first, and its flag picks whether the code field is
 * checked too. Only an activation reply with the success status stores successAlert. Dismissing
 * that alert hides the keyboard, starts GSViewActivity and finishes the current activity. Back and
 * the left navigation item pop this fragment, and the phone field is prefilled from mUser.
 */
package com.pritatra.qtaiwan.logincontrollers;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.pritatra.qtaiwan.GSViewActivity;
import com.pritatra.qtaiwan.R;
import com.pritatra.qtaiwan.common.DLog;
import com.pritatra.qtaiwan.common.GSNull;
import com.pritatra.qtaiwan.http.GSHTTPAsyncResquest;
import com.pritatra.qtaiwan.http.GSHTTPClientManager;
import com.pritatra.qtaiwan.http.json.GSActiveAccountRequestJson;
import com.pritatra.qtaiwan.http.json.GSResendActiveCodeRequestJson;
import com.pritatra.qtaiwan.http.json.GSResultJson;
import com.pritatra.qtaiwan.http.json.GSStatusMessageResultJson;
import com.pritatra.qtaiwan.manager.GSResponseObject;
import com.pritatra.qtaiwan.parentcontrollers.GSActivity;
import com.pritatra.qtaiwan.parentcontrollers.GSFragment;

public class VertificationFragment extends GSFragment implements GSActivity.BackPressedListener, GSActivity.NavigationBarButtonItemDelegate{

    // textfields
    private EditText vertificationEditText;
    private EditText cellPhoneNumberEditText;

    // buttons

    private Button activeButton;
    private Button resendButton;

    /// alerts
    private AlertViewFragment successAlert;

    /**
     * Both buttons are gated by GSHTTPAsyncResquest.isCanLoading(). When it returns false, neither
     * activation nor resend starts.
     */
    private View.OnClickListener buttonTouchUpInside=new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            if(!GSHTTPAsyncResquest.isCanLoading()){
                return;
            }
            if(v==activeButton){
                activeAccount();
            }else if(v==resendButton){
                resendCode();
            }
        }
    };
    /**
     * Use this factory method to create a new instance 
     * @return A new instance of fragment VertificationFragment.
     */
    public static VertificationFragment newInstance() {
        VertificationFragment fragment = new VertificationFragment();
        return fragment;
    }

    public VertificationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView=inflater.inflate(R.layout.fragment_vertification, container, false);

        vertificationEditText=(EditText)rootView.findViewById(R.id.editText_vertificate_code);
        cellPhoneNumberEditText=(EditText)rootView.findViewById(R.id.editText_phoneNumber);

        activeButton=(Button)rootView.findViewById(R.id.button_vertificate);
        resendButton=(Button)rootView.findViewById(R.id.button_resend_vertificate_code);

        activeButton.setOnClickListener(buttonTouchUpInside);
        resendButton.setOnClickListener(buttonTouchUpInside);

        /// set valibale parameters
        if(!GSNull.isEmpty(mUser.getPhoneNumber())){
            // Only the phone field is prefilled; the verification code field always starts empty.
            cellPhoneNumberEditText.setText(mUser.getPhoneNumber());
        }

        return rootView;
    }

    /**
     * buttonIndex is ignored. Only dismissing the activation success alert leaves this screen;
     * alerts from resend or from failed checks do nothing here.
     */
    @Override
    protected void alertViewClickButtonIndex(int buttonIndex, AlertViewFragment alertView) {
        if(alertView==successAlert){
            // Hides the soft keyboard tied to the code field before GSViewActivity replaces this
            // screen.
            hideKeyboard(vertificationEditText);
            Intent intent=new Intent(getActivity(),GSViewActivity.class);
            startActivity(intent);
            // Finishing the activity keeps Back in GSViewActivity from returning here.
            getActivity().finish();
        }
    }

    /**
     * Passing false asks the check to require both fields. The phone and code text are copied into
     * the request, and execute is given those parameters encoded for the same apiType.
     */
    private void activeAccount(){
        if(isRightParamterOnlyCheckPhone(false)){
            GSHTTPClientManager.GSAPIs apiType=GSHTTPClientManager.GSAPIs.SMART_ACTIVE_ACCOUNT_PHP;
            GSActiveAccountRequestJson parameter=new GSActiveAccountRequestJson();
            parameter.phone=cellPhoneNumberEditText.getText().toString();
            parameter.code=vertificationEditText.getText().toString();

            GSHTTPAsyncResquest resquest=GSHTTPAsyncResquest.sendAsyncRequest(this, apiType, new GSHTTPAsyncResquest.GSHTTPResponseProtocol(){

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
                    // Assumes this API answers with a GSStatusMessageResultJson; any other type
                    // throws ClassCastException.
                    GSStatusMessageResultJson _resultJson=(GSStatusMessageResultJson)resultJson;

                    DLog.Log("", "resultJson="+resultJson);
                    DLog.Log("", "resultJson="+_resultJson.getStatus());
                    // The server message is shown either way, but only a success status stores the
                    // alert in successAlert. That is what makes its dismissal open GSViewActivity.
                    if(_resultJson.getStatus()==GSStatusMessageResultJson.SuccessStatusCode){
                        successAlert=showAlert(
                                getResources().getString(R.string.AlertTitle_Attension),
                                _resultJson.getMessage(),
                                false);
                    }else{
                        showAlert(
                                getResources().getString(R.string.AlertTitle_Attension),
                                _resultJson.getMessage(),
                                false);
                    }
                }
            });
            resquest.execute(parameter.encodingUrlParamsWithApiType(apiType));    
        }
    }

    /**
     * Passing true makes the check stop after the phone field, so a new code can be requested
     * while the code field is still empty.
     */
    private void resendCode(){
        if(isRightParamterOnlyCheckPhone(true)){
            GSHTTPClientManager.GSAPIs apiType=GSHTTPClientManager.GSAPIs.SMART_RESENT_ACTIVE_CODE_PHP;
            GSResendActiveCodeRequestJson parameter=new GSResendActiveCodeRequestJson();
            parameter.phone=cellPhoneNumberEditText.getText().toString();

            GSHTTPAsyncResquest resquest=GSHTTPAsyncResquest.sendAsyncRequest(this, apiType, new GSHTTPAsyncResquest.GSHTTPResponseProtocol(){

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
                    GSStatusMessageResultJson _resultJson=(GSStatusMessageResultJson)resultJson;

                    DLog.Log("", "resultJson="+resultJson);
                    DLog.Log("", "resultJson="+_resultJson.getStatus());

                    // The alert is shown for any status and is not stored, so dismissing it leaves
                    // the user on this screen to enter the new code.
                    showAlert(
                            getResources().getString(R.string.AlertTitle_Attension),
                            _resultJson.getMessage(),
                            false);
                }
            });
            resquest.execute(parameter.encodingUrlParamsWithApiType(apiType));  
        }
    }

    /**
     * Checks the fields in order and stops at the first failure, showing one alert for it.
     * Examples: with an empty phone, the phone alert is shown and false is returned, and the code
     * is not checked. With phone "0912", an empty code and isOnlyPhone false, the code alert is
     * shown and false is returned. With isOnlyPhone true, the same input returns true.
     */
    private boolean isRightParamterOnlyCheckPhone(boolean isOnlyPhone){
        boolean isOk;
        do{
            // Only the length is tested, with no trimming, so a phone of " " counts as filled in.
            if(cellPhoneNumberEditText.getText().toString().length()>0){
                isOk=true;
            }else{
                isOk=false;
            }

            if(!isOk){
                showAlert(
                        getResources().getString(R.string.AlertTitle_Attension),
                        getResources().getString(R.string.AlertMessage_ErrorCellPhoneNumber),
                        false);
                break;
            }

            // Leaving here keeps isOk true from the phone check, and that is the value returned
            // for resend.
            if(isOnlyPhone){
                break;
            }

            // The code is also checked only for length, so any non-empty text is sent to the
            // server for checking.
            if(vertificationEditText.getText().toString().length()>0){
                isOk=true;
            }else{
                isOk=false;
            }

            if(!isOk){
                showAlert(
                        getResources().getString(R.string.AlertTitle_Attension),
                        getResources().getString(R.string.AlertMessage_ErrorVertifitabelCode),
                        false);
                break;
            }

        }while(false);
        return isOk;
    }

    @Override
    public void onBackPressed() {
        popFragment();
    }

    @Override
    public void OnNavigationBarLeftItemClick() {
        popFragment();
    }

    @Override
    public void OnNavigationBarRightItem1Click() {

    }

    @Override
    public void OnNavigationBarRightItem2Click() {

    }
}
