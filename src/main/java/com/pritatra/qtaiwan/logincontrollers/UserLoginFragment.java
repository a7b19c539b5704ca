/*
 * Collects a phone number, sends it to the SMART_LOGIN_PHP API and, when the reply carries the
 * success status, shows the server's message in an alert. Dismissing that alert updates mUser and
 * starts GSViewActivity, then finishes the current activity. The alert fields are shared state:
 * each alert that showAlert returns is stored so alertViewClickButtonIndex can tell, by reference,
 * which alert was answered. The forget-password button pushes ForgetPasswordFragment. Navigation
 * right item 2 pushes RegisterFragment with this fragment as its delegate, and back or the left
 * item pops this fragment.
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
import com.pritatra.qtaiwan.http.json.GSResultJson;
import com.pritatra.qtaiwan.http.json.GSStatusMessageResultJson;
import com.pritatra.qtaiwan.http.json.GSUserLoginRequestJson;
import com.pritatra.qtaiwan.manager.GSResponseObject;
import com.pritatra.qtaiwan.parentcontrollers.GSActivity;
import com.pritatra.qtaiwan.parentcontrollers.GSFragment;

import java.util.Date;

public class UserLoginFragment extends GSFragment implements GSActivity.BackPressedListener, GSActivity.NavigationBarButtonItemDelegate, RegisterFragment.RegisterFragmentDelegate{

    // fragments
    private RegisterFragment registerFragment;
    private ForgetPasswordFragment forgetPasswordFragment;

    // textfields
    private EditText cellPhoneNumberEditText;

    //buttons


    private Button loginButton;
    private Button forgetPasswordButton;

    // alerts
    private AlertViewFragment loginSuccessAlert;
    /**
     * Both alerts hold the instance most recently returned by showAlert. alertViewClickButtonIndex
     * compares these by reference, so a newer alert replaces the one that is matched.
     */
    private AlertViewFragment cellPhoneAlert;
    private AlertViewFragment pwdAlert;

    /**
     * Both buttons share this listener, and it tells them apart by identity. Only the login tap is
     * gated by GSHTTPAsyncResquest.isCanLoading(); when that is false the tap is dropped. The
     * forget-password tap always goes through.
     */
    private View.OnClickListener onClickListener= new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            if(v==loginButton){
                if(!GSHTTPAsyncResquest.isCanLoading()){
                    return;
                }
                loginButtonTouchUpInside();
            }else if(v==forgetPasswordButton){
                // Each tap builds a new ForgetPasswordFragment and overwrites the field before
                // pushing it.
                forgetPasswordFragment=ForgetPasswordFragment.newInstance();
                pushFragment(forgetPasswordFragment);
            }
        }
    };
    /**
     * Use this factory method to create a new instance 
     * @return A new instance of fragment UserLoginFragment.
     */
    public static UserLoginFragment newInstance() {
        UserLoginFragment fragment = new UserLoginFragment();
        return fragment;
    }

    public UserLoginFragment() {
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
        View rootView = inflater.inflate(R.layout.fragment_user_login, container, false);

        cellPhoneNumberEditText=(EditText)rootView.findViewById(R.id.editText_phoneNumber);

        loginButton=(Button)rootView.findViewById(R.id.button_login);
        forgetPasswordButton=(Button)rootView.findViewById(R.id.button_forgetpassword);

        loginButton.setOnClickListener(onClickListener);
        forgetPasswordButton.setOnClickListener(onClickListener);

        cellPhoneNumberEditText.setFocusable(true);
        cellPhoneNumberEditText.requestFocus();

        // Prefills the field from the stored user only when GSNull.isEmpty reports a value.
        // Otherwise the field stays blank, and validation will reject it.
        if(!GSNull.isEmpty(mUser.getPhoneNumber())){
            cellPhoneNumberEditText.setText(mUser.getPhoneNumber());
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the phone field gets the keyboard again
        // whenever the fragment comes back to the front.
        showKeyboard(cellPhoneNumberEditText);
    }

    /**
     * The request goes out only after isRightParameter passes. The phone text is read once into
     * the request object. execute is then called with that object's parameters, encoded for the
     * same apiType that was passed to sendAsyncRequest.
     */
    private void loginButtonTouchUpInside(){
        if(isRightParameter()){

            GSHTTPClientManager.GSAPIs apiType=GSHTTPClientManager.GSAPIs.SMART_LOGIN_PHP;
            GSUserLoginRequestJson parameter=new GSUserLoginRequestJson();
            parameter.phone=cellPhoneNumberEditText.getText().toString();

            GSHTTPAsyncResquest resquest=GSHTTPAsyncResquest.sendAsyncRequest(this, apiType, new GSHTTPAsyncResquest.GSHTTPResponseProtocol() {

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

                    // Assumes this API always answers with a GSStatusMessageResultJson. Any other
                    // result type throws ClassCastException here.
                    GSStatusMessageResultJson _resultJson=(GSStatusMessageResultJson)resultJson;

                    DLog.Log("", "resultJson="+resultJson);
                    DLog.Log("", "resultJson="+_resultJson.getStatus());

                    // Both branches show the server's message, but only a success status stores
                    // the alert in loginSuccessAlert. For example, any status other than
                    // SuccessStatusCode gives an alert whose dismissal matches neither branch in
                    // alertViewClickButtonIndex, so the user stays on this screen.
                    if(_resultJson.getStatus()==GSStatusMessageResultJson.SuccessStatusCode){
                        loginSuccessAlert=showAlert(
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
     * The do/while(false) is a block that can be left with break. The only rule is a non-empty
     * phone field, with no trimming or format check. For example, "" fails and shows
     * cellPhoneAlert, while " " passes because its length is 1.
     */
    private boolean isRightParameter(){

        boolean isOk;
        // 1: check cellphone
        do{
            if(cellPhoneNumberEditText.getText().toString().length()>0){
                isOk=true;
            }else{
                isOk=false;
            }
            if(!isOk){
                cellPhoneAlert=showAlert(
                        getResources().getString(R.string.AlertTitle_Attension),
                        getResources().getString(R.string.AlertMessage_ErrorCellPhoneNumber),
                        false);
                break;
            }
        }while(false);

        return isOk;
    }

    /**
     * buttonIndex is ignored; the alert's identity decides the action. After a phone error the
     * keyboard returns to the phone field. After login success the user record is updated and the
     * app moves on.
     */
    @Override
    protected void alertViewClickButtonIndex(int buttonIndex, AlertViewFragment alertView) {
        if(alertView==cellPhoneAlert){
            showKeyboard(cellPhoneNumberEditText);
        }else if(alertView==loginSuccessAlert){
            // The phone number is written back only if the entered text differs from the stored
            // one.
            if(!cellPhoneNumberEditText.getText().toString().equals(mUser.getPhoneNumber())){
                mUser.setPhoneNumber(cellPhoneNumberEditText.getText().toString());
            }
            // The new create time and the login flag are set first, and update is called only
            // after all fields are assigned.
            mUser.setCreateTime(new Date());
            mUser.setIsLogin(true);

            mUser.update();
            Intent intent=new Intent(getActivity(),GSViewActivity.class);
            startActivity(intent);
            // Finishing the hosting activity means Back from GSViewActivity does not return to
            // this login screen.
            getActivity().finish();
        }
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
        // Passing this as the delegate lets RegisterFragment call didRegisterAccount on this
        // fragment.
        registerFragment=RegisterFragment.newInstance(this);
        pushFragment(registerFragment);
    }

    @Override
    public void didRegisterAccount() {

    }
}
