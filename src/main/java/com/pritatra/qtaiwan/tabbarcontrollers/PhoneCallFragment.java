/*
 * Drives a phone-call screen: tapping the button dials the configured number and, for users
 * allowed to push calls, asks the server to start a call session, then polls it every second on a
 * main-thread Handler. The shared apiStep field sequences the poll: 0 idle, 1 waiting for the
 * worker to answer, 2 answered, 3 a push id was received. At step 1 each tick checks the server
 * status; at other steps it fetches a push id, then that id's message, then marks the message
 * over. Each message is rendered in a new WebView appended to the scroll container and recorded in
 * pushDatas. Hanging up with the second right navigation item, a push id of -1, or destroying the
 * fragment stops the Handler and returns the step to 0.
 */
package com.pritatra.qtaiwan.tabbarcontrollers;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pritatra.qtaiwan.R;
import com.pritatra.qtaiwan.common.DLog;
import com.pritatra.qtaiwan.common.GSImageButton;
import com.pritatra.qtaiwan.common.GSNull;
import com.pritatra.qtaiwan.common.IntegerHelper;
import com.pritatra.qtaiwan.common.IntentHelper;
import com.pritatra.qtaiwan.http.GSHTTPAsyncResquest;
import com.pritatra.qtaiwan.http.GSHTTPClientManager;
import com.pritatra.qtaiwan.http.json.GSConfirmPhoneCallServerRequestJson;
import com.pritatra.qtaiwan.http.json.GSPhoneCallCloseRequestJson;
import com.pritatra.qtaiwan.http.json.GSPhoneCallGetPushIdRequestJson;
import com.pritatra.qtaiwan.http.json.GSPhoneCallGetPushIdResultJson;
import com.pritatra.qtaiwan.http.json.GSPhoneCallGetPushMessageRequestJson;
import com.pritatra.qtaiwan.http.json.GSPhoneCallGetPushOverRequestJson;
import com.pritatra.qtaiwan.http.json.GSPhoneCallingStatusResultJson;
import com.pritatra.qtaiwan.http.json.GSPushPhoneCallRequestJson;
import com.pritatra.qtaiwan.http.json.GSResultJson;
import com.pritatra.qtaiwan.http.json.GSStatusMessageResultJson;
import com.pritatra.qtaiwan.manager.GSResponseObject;
import com.pritatra.qtaiwan.parentcontrollers.GSActivity;
import com.pritatra.qtaiwan.parentcontrollers.GSFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives back-press and navigation-bar callbacks from GSActivity; back press and the first right
 * item do nothing, and the second right item hangs up.
 */
public class PhoneCallFragment extends GSFragment implements GSActivity.BackPressedListener, GSActivity.NavigationBarButtonItemDelegate{


    /**
     * Non-null only while polling; getMessage reschedules itself only when this is set, so nulling
     * it after removeCallbacks is what ends the loop.
     */
    private Handler pushConncetTimerHandler;

    private GSImageButton phoneCallButton;
    private LinearLayout scrollViewContainer;
    private ScrollView scrollView;
    /**
     * Holds one entry per WebView in scrollViewContainer and is replaced by a new list on every
     * reset. It stays null until resetScrollView first runs with both views present, so a reset
     * must come before pushMessageWithType adds to it.
     */
    private List<Message> pushDatas; //推送商家訊息物件 -> 顯示在scrollViewContainer上
    /**
     * Poll step read and written by every request callback. Values 1 to 3 mean a session is live
     * and block a new call in goService.
     */
    private Integer apiStep;

    public static PhoneCallFragment newInstance() {
        PhoneCallFragment fragment = new PhoneCallFragment();
        return fragment;
    }

    public PhoneCallFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts idle; onCreateView resets it again each time the view is rebuilt.
        apiStep = 0;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        DLog.Log("onDestroy", "");

        // The call was requested but not answered, so the server-side call is closed through the
        // same request as the hang-up item before polling stops.
        if (apiStep == 1){ //還沒接到worker 電話的時後
            OnNavigationBarRightItem2Click();
        }

        // Runs at every step, so any active poll is cancelled even when no close request is sent.
        stopPushService();

    }

    /**
     * Discards the message list and every WebView in the container; if the views were never
     * created it does nothing and leaves pushDatas as it was.
     */
    private void resetScrollView(){

        if (scrollViewContainer != null && scrollView != null){
            pushDatas = new ArrayList<Message>();

            scrollViewContainer.removeAllViews();
            scrollView.invalidate();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        apiStep = 0;    //重設推播步驟

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_phone_call, container, false);
        phoneCallButton = (GSImageButton)rootView.findViewById(R.id.imageButton_phonecall);
        phoneCallButton.addClickLimitListener(phoneCallTouchUpInside);

        scrollView = (ScrollView)rootView.findViewById(R.id.scrollView_push_msg);
        scrollViewContainer = (LinearLayout)scrollView.findViewById(R.id.scrollView_container);

        return rootView;
    }

    /**
     * Dials the GSM number whenever it has at least 7 characters; a 6-character value shows the
     * no-number alert instead. The push request is then sent only for users allowed to push calls
     * and only when no session is live; a user without that right just gets the dial and no alert.
     */
    private void goService(){

        String gsmPhoneNumber = mAppDelegate.settingObject.gsmPhoneNumber;
        if (!GSNull.isEmpty(gsmPhoneNumber) && gsmPhoneNumber.length() >= 7 ) {

            IntentHelper.makePhoneCallWithPhoneNumber(gsmPhoneNumber, getActivity());

            //電話要限定cellphone 人才可以call
            if (!GSNull.isEmpty(mUser) && mUser.isCanPushPhoneCall()) {

                // Steps 1, 2 and 3 all mean a session is running; only step 0 starts a new one.
                if (apiStep > 0 && apiStep < 4){

                    showAlert(getResources().getString(R.string.AlertTitle_Attension),
                            getResources().getString(R.string.AlertMessage_PhoneCall_isCallingNow), false);

                }else {

                    // An empty string is sent when the user has no phone number.
                    String cellPhoneNumber = "";

                    if (!GSNull.isEmpty(mUser.getPhoneNumber())) {

                        cellPhoneNumber = mUser.getPhoneNumber();

                    }


                    GSHTTPClientManager.GSAPIs apiType = GSHTTPClientManager.GSAPIs.SMART_PHONE_CALL_PHP;
                    GSPushPhoneCallRequestJson parameter = new GSPushPhoneCallRequestJson();
                    parameter.dataId = mAppDelegate.settingObject.appId;
                    parameter.phoneNumber = cellPhoneNumber;
                    parameter.deviceId = mUser.getUuid();

                    GSHTTPAsyncResquest resquest = GSHTTPAsyncResquest.sendAsyncRequest(this, apiType,
                            new GSHTTPAsyncResquest.GSHTTPResponseProtocol() {
                                @Override
                                public void didResultJsonSuccess(GSResultJson resultJson) {

                                    GSStatusMessageResultJson statusResponse = (GSStatusMessageResultJson) resultJson;
                                    DLog.Log("", "statusResponse=" + statusResponse);

                                    if (statusResponse.getStatus() == GSStatusMessageResultJson.SuccessStatusCode) {

                                        // Success moves to step 1 before the first poll, so
                                        // getMessage begins by checking whether the worker
                                        // answered.
                                        apiStep = 1; //"電話執行步驟1成功"

                                        resetScrollView();
                                        showDefaultMessage(getResources().getString(R.string.PhoneCall_ScrollView_Message_isConnectingNow));

                                        // A new Handler is made for each session; post runs the
                                        // first tick at once, and later ticks reschedule
                                        // themselves.
                                        pushConncetTimerHandler = new Handler();
                                        pushConncetTimerHandler.post(getMessage);

                                    } else {

                                        // On a non-success status the step is unchanged and no
                                        // polling starts; the server's message is shown instead.
                                        showAlert(getResources().getString(R.string.AlertTitle_Attension),
                                                statusResponse.getMessage(), false);

                                    }

                                }

                                @Override
                                public void didBaseDataSuccess(GSResponseObject dataSourceObject) {

                                }

                                @Override
                                public void didEndFailure() {

                                }

                                @Override
                                public void didEndNotReachable() {

                                }
                            });
                    resquest.execute(parameter.encodingUrlParamsWithApiType(apiType));

                }
            }
        }else{
            showAlert(getResources().getString(R.string.AlertTitle_Attension),
                    getResources().getString(R.string.AlertMessage_PhoneCall_NotHavePhoneNumber), false);
        }


    }

    private GSImageButton.OnClickLimitListener phoneCallTouchUpInside = new GSImageButton.OnClickLimitListener() {
        @Override
        public void onClick(GSImageButton sender) {

            goService();

        }
    };

    ///////////////////////////////////////////////////////////////////////////////////
    // Timer - setting
    ///////////////////////////////////////////////////////////////////////////////////

    //每秒輪詢一次
    //step 1 - 確認worker是否有回應, 有回應才會跳到step 2
    //之後 - 輪詢推播id, 拿到id才會去拿推播資料

    private Runnable getMessage = new Runnable() {

        @Override
        public void run() {

            // Each tick sends one request chain chosen by the step read now; replies arrive later
            // and may change apiStep for the next tick. Any step other than 1, including 2 and 3,
            // takes the push-id path.
            DLog.Log("apiStep=",""+apiStep);

            if (apiStep == 1){ //STEP 1

                final GSHTTPClientManager.GSAPIs apiType = GSHTTPClientManager.GSAPIs.SMART_PHONE_CALL_SERVER_STATUS_PHP;
                GSConfirmPhoneCallServerRequestJson parameter = new GSConfirmPhoneCallServerRequestJson();
                parameter.deviceId = mUser.getUuid();

                GSHTTPAsyncResquest resquest = GSHTTPAsyncResquest.sendAsyncRequest(PhoneCallFragment.this, apiType,
                        new GSHTTPAsyncResquest.GSHTTPResponseProtocol() {
                            @Override
                            public void didResultJsonSuccess(GSResultJson resultJson) {

                                GSPhoneCallingStatusResultJson statusResponse = (GSPhoneCallingStatusResultJson) resultJson;
                                DLog.Log("", "getResponseStatus=" + statusResponse.getResponseStatus());

                                //有回應才得以進行
                                if (statusResponse.getResponseStatus() == GSStatusMessageResultJson.SuccessStatusCode) {
                                    // Only a success response status advances to step 2; any other
                                    // answer keeps step 1, so the next tick asks again. The list
                                    // is reset so the waiting notice is replaced by the answered
                                    // notice.
                                    apiStep = 2; //"電話執行步驟1成功"
                                    resetScrollView();
                                    showDefaultMessage(getResources().getString(R.string.PhoneCall_ScrollView_Message_isPhoneCallResponse));
                                }
                            }

                            @Override
                            public void didBaseDataSuccess(GSResponseObject dataSourceObject) {

                            }

                            @Override
                            public void didEndFailure() {

                            }

                            @Override
                            public void didEndNotReachable() {

                            }
                        });
                resquest.execute(parameter.encodingUrlParamsWithApiType(apiType));

            }else{ //STEP 2

                // At steps 2 and 3 a push id is requested every second; a message is fetched only
                // when the id callback fires.
                getPhoneCallPushIdSuccessCompletion(new PhoneCallPushIdSuccessCompletion() {
                    @Override
                    public void success(String pushId) {

                        getPhoneCallGetPushMessage(pushId);

                    }
                });

            }

            // The tick is rescheduled after its request is sent, not after it returns, so ticks
            // stay one second apart even while earlier requests are pending. Once the handler is
            // nulled no further tick is posted.
            if (pushConncetTimerHandler != null) {
                pushConncetTimerHandler.postDelayed(this, 1000);
            }

        }
    };

    /**
     * Called only with the string form of an id whose integer form is above zero.
     */
    private interface PhoneCallPushIdSuccessCompletion {
        void success(String pushId);
    }

    //1. 拿推播Id
    private void getPhoneCallPushIdSuccessCompletion(final PhoneCallPushIdSuccessCompletion completion) {

        // An id above zero moves to step 3 and is passed on as a string; -1 means the call was
        // closed and ends polling; 0 or any other value changes nothing, so the next tick asks
        // again.
        GSHTTPClientManager.GSAPIs apiType = GSHTTPClientManager.GSAPIs.SMART_PHONE_CALL_GET_PUSH_ID_PHP;
        GSPhoneCallGetPushIdRequestJson parameter = new GSPhoneCallGetPushIdRequestJson();
        parameter.deviceId = mUser.getUuid();

        GSHTTPAsyncResquest resquest = GSHTTPAsyncResquest.sendAsyncRequest(this, apiType, new GSHTTPAsyncResquest.GSHTTPResponseProtocol() {
            @Override
            public void didResultJsonSuccess(GSResultJson resultJson) {

                GSPhoneCallGetPushIdResultJson response = (GSPhoneCallGetPushIdResultJson) resultJson;

                if (response != null) {

                    //有回應才得以進行
                    DLog.Log("", "response.getPushId()=" + response.getPushIdInteger());
                    if (response.getPushIdInteger() > 0) {

                        apiStep = 3; // "電話執行步驟3成功"
                        if (completion != null) {
                            completion.success(response.getPushIdString());
                        }

                    }else if (response.getPushIdInteger() == -1) {
                        // The close notice is appended before polling stops, so it stays on
                        // screen; polling and the step are reset only if a handler exists.
                        showDefaultMessage(getResources().getString(R.string.PhoneCall_ScrollView_Message_Close_Phone_Call));
                        if (pushConncetTimerHandler != null){
                            pushConncetTimerHandler.removeCallbacks(getMessage);
                            pushConncetTimerHandler = null;
                            apiStep = 0;    //重設推播步驟
                        }
                    }

                }

            }

            @Override
            public void didBaseDataSuccess(GSResponseObject dataSourceObject) {

            }

            @Override
            public void didEndFailure() {

            }

            @Override
            public void didEndNotReachable() {

            }
        });
        resquest.execute(parameter.encodingUrlParamsWithApiType(apiType));

    }

    //2. 拿推播資料
    /**
     *
     * @param pushId 推播Id
     */
    private void getPhoneCallGetPushMessage(final String pushId) {

        // A reply with an empty type is ignored and nothing is marked over; a reply with a type is
        // shown, and then its id is sent to pushOverWithId.
        GSHTTPClientManager.GSAPIs apiType = GSHTTPClientManager.GSAPIs.SMART_PHONE_CALL_GET_PUSH_MESSAGE_PHP;
        GSPhoneCallGetPushMessageRequestJson parameter = new GSPhoneCallGetPushMessageRequestJson();
        parameter.pushId = pushId;

        GSHTTPAsyncResquest resquest = GSHTTPAsyncResquest.sendAsyncRequest(this, apiType, new GSHTTPAsyncResquest.GSHTTPResponseProtocol() {
            @Override
            public void didResultJsonSuccess(GSResultJson resultJson) {

                GSStatusMessageResultJson response = (GSStatusMessageResultJson) resultJson;

                if (response != null) {

                    //有回應才得以進行
                    DLog.Log("", "response.getType=" + response.getType());
                    if (!GSNull.isEmpty(response.getType())) {

                        // The server's type string selects how pushMessageWithType renders the
                        // value.
                        Message message = new Message();
                        message.type = response.getType();
                        message.value = response.getMessage();
                        pushMessageWithType(message);

                        //正常才會到over
                        pushOverWithId(pushId);
                    }

                }

            }

            @Override
            public void didBaseDataSuccess(GSResponseObject dataSourceObject) {

            }

            @Override
            public void didEndFailure() {

            }

            @Override
            public void didEndNotReachable() {

            }
        });
        resquest.execute(parameter.encodingUrlParamsWithApiType(apiType));

    }

    //3. 結束推播
    /**
     *
     * @param pushId 推播Id
     */
    private void pushOverWithId(final String pushId) {

        // Tells the server the message for this id was shown; the reply is only logged and changes
        // no state.
        GSHTTPClientManager.GSAPIs apiType = GSHTTPClientManager.GSAPIs.SMART_PHONE_CALL_OVER_PHP;
        GSPhoneCallGetPushOverRequestJson parameter = new GSPhoneCallGetPushOverRequestJson();
        parameter.pushId = pushId;

        GSHTTPAsyncResquest resquest = GSHTTPAsyncResquest.sendAsyncRequest(this, apiType, new GSHTTPAsyncResquest.GSHTTPResponseProtocol() {
            @Override
            public void didResultJsonSuccess(GSResultJson resultJson) {

                GSStatusMessageResultJson response = (GSStatusMessageResultJson) resultJson;

                if (response != null) {

                    //有回應才得以進行
                    DLog.Log("", "response.getStatus=" + response.getStatus());

                }

            }

            @Override
            public void didBaseDataSuccess(GSResponseObject dataSourceObject) {

            }

            @Override
            public void didEndFailure() {

            }

            @Override
            public void didEndNotReachable() {

            }
        });
        resquest.execute(parameter.encodingUrlParamsWithApiType(apiType));

    }

    /**
     * 取消API狀態&取消輪詢, 當呼叫電話結束的時候
     */
    private void stopPushService() {

        //如果有訊息,進行刪除, 只是一種重置, 如果有多則訊息, 就保留訊息
        if (pushDatas != null && pushDatas.size() == 1){
            // With exactly one entry, such as only the waiting notice, the list and its views are
            // cleared; with two or more entries, all of them stay visible.
            resetScrollView();
        }

        // Without a handler the step is left as it is, even if it is above 0.
        if (pushConncetTimerHandler != null){
            pushConncetTimerHandler.removeCallbacks(getMessage);
            pushConncetTimerHandler = null;
            apiStep = 0;    //重設推播步驟
        }

    }

    /**
     * 加入預設顯示訊息, EX:等待電話回應
     */
    private void showDefaultMessage(String string){

        // Local notices use type 4, so the text is loaded as HTML without escaping; any exception
        // while building or showing it is logged rather than thrown.
        try {
            Message message = new Message();
            message.addTextMessage(string);
            pushMessageWithType(message);
        }catch (Exception e){
            e.printStackTrace();
            DLog.Log("ERROR", "" + e.getMessage());
        }
    }

    /**
     * push message - 要顯示在scrollview上
     * 透過message, 屬性type, 決定contentView要顯示什麼
     */
    private void pushMessageWithType(Message message){

        // Does nothing once the views are gone. Otherwise each message gets its own WebView
        // appended at the bottom of the container.
        if (scrollView != null && scrollViewContainer != null){



            pushDatas.add(message);
            WebView webView = new WebView(getActivity());

            // Every link the page tries to open is handed to an outside ACTION_VIEW activity;
            // returning true keeps the WebView from navigating itself.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                    return true;
                }
            });

            // Type 1 is text escaped by htmlEncode, type 2 uses the escaped value as both link
            // target and label, type 3 loads the value as a URL, and type 4 loads the value as
            // HTML unchanged; for any other number the WebView is still added but left empty.
            switch (IntegerHelper.fromStringValue(message.type)) {
                case 1:

                    // A null value is shown as empty rather than passed to htmlEncode.
                    String textValue = TextUtils.htmlEncode(message.value == null ? "" : message.value);
                    webView.loadDataWithBaseURL(null, textValue, "text/html", "utf-8", null);
                    break;
                case 2:

                    String encodedLink = TextUtils.htmlEncode(message.value == null ? "" : message.value);
                    // For a value like a&b, both the href and the link text become a&amp;b.
                    String linkValue = "<a href='"+encodedLink+"'>"+encodedLink+"</a>";
                    webView.loadDataWithBaseURL(null, linkValue, "text/html", "utf-8", null);
                    break;
                case 3:
                    webView.loadUrl(message.value);
                    break;
                case 4:

                    webView.loadDataWithBaseURL(null, message.value, "text/html", "utf-8", null);
                    break;

            }


            // Each WebView wraps its content in both directions.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            scrollViewContainer.addView(webView, params);

            scrollView.invalidate();
            // Scrolls to the bottom so the newest message is in view.
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);

        }

    }


    // Implement

    @Override
    public void onBackPressed() {


    }

    @Override
    public void OnNavigationBarRightItem1Click() {


    }

    /**
     * Sends the close request with the user's phone number and device id. A success status stops
     * polling and shows hang up!, while any other status leaves polling running and shows hang
     * up!!. The alert is skipped once the view is gone, as when this runs from onDestroy.
     */
    @Override
    public void OnNavigationBarRightItem2Click() {


        GSHTTPClientManager.GSAPIs apiType = GSHTTPClientManager.GSAPIs.SMART_PHONE_CALL_CLOSE_PHP;
        GSPhoneCallCloseRequestJson parameter = new GSPhoneCallCloseRequestJson();
        parameter.phoneNumber = mUser.getPhoneNumber();
        parameter.deviceId = mUser.getUuid();

        GSHTTPAsyncResquest resquest = GSHTTPAsyncResquest.sendAsyncRequest(this, apiType,
                new GSHTTPAsyncResquest.GSHTTPResponseProtocol() {
                    @Override
                    public void didResultJsonSuccess(GSResultJson resultJson) {

                        GSStatusMessageResultJson statusResponse = (GSStatusMessageResultJson) resultJson;
                        DLog.Log("", "statusResponse=" + statusResponse);

                        String message = "hang up!!";

                        if (statusResponse.getStatus() == GSStatusMessageResultJson.SuccessStatusCode) {
                            //有回應才得以進行
                            message = "hang up!";
                            stopPushService();

                        }

                        if (getView() != null){
                            showAlert(getResources().getString(R.string.AlertTitle_Attension),
                                    message, false);
                        }

                    }
                    @Override
                    public void didBaseDataSuccess(GSResponseObject dataSourceObject) {

                    }
                    @Override
                    public void didEndFailure() {

                    }
                    @Override
                    public void didEndNotReachable() {

                    }
                });
        resquest.execute(parameter.encodingUrlParamsWithApiType(apiType));

    }

    /**
     * One displayed entry: type is a numeric string sent by the server, or 4 for local notices,
     * and value is the text, link, URL or HTML to show.
     */
    class Message {

        public String type;
        public String value;

        public void addTextMessage(String _value) {

            type = "4";
            value = _value;

        }


    }

}
