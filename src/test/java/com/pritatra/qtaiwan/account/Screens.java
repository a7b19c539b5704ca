package com.pritatra.qtaiwan.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.widget.EditText;

import com.pritatra.qtaiwan.GSAppDelegate;
import com.pritatra.qtaiwan.GSViewActivity;
import com.pritatra.qtaiwan.Host;
import com.pritatra.qtaiwan.R;
import com.pritatra.qtaiwan.coredata.OrmModel;
import com.pritatra.qtaiwan.coredata.User;
import com.pritatra.qtaiwan.http.GSHTTPAsyncResquest;
import com.pritatra.qtaiwan.http.GSHTTPClientManager;
import com.pritatra.qtaiwan.tabbarcontrollers.SettingFragment;

import org.robolectric.RuntimeEnvironment;

/** What the account tests do on the screens: read and answer alerts, type, tap, and open accounts on the server. */
final class Screens {

    /** The fragment shown in the top activity's container. */
    static Fragment shown() {
        return Host.top().getFragmentManager().findFragmentById(R.id.container);
    }

    static <T extends Fragment> T waitFor(Class<T> type) {
        Host.until(type.getSimpleName(), () -> type.isInstance(shown()) && shown().isResumed());
        return type.cast(shown());
    }

    static void type(int id, String text) {
        ((EditText) shown().getView().findViewById(id)).setText(text);
    }

    /** Taps a view of the shown fragment once the app can send a request again. */
    static void tap(int id) {
        Host.until("the last request to end", GSHTTPAsyncResquest::isCanLoading);
        shown().getView().findViewById(id).performClick();
        Host.step(100);
    }

    /** Waits for the alert, checks its message and answers it with OK. */
    static void answer(String message) {
        Host.until("an alert", () -> Host.dialog() instanceof AlertDialog);
        AlertDialog alert = (AlertDialog) Host.dialog();
        assertEquals(message, shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.step(100);
    }

    /** Starts with a stored language and the User as given, and opens the Settings tab of the main screen. */
    static void settings(String phone, String password) {
        User user = stored();
        user.setPhoneNumber(phone);
        user.setPassword(password);
        user.update();
        GSViewActivity main = Host.mainScreen("1955yes_en/");
        Host.until("the custom layout", () -> GSAppDelegate.sharedApplication().mCustomSettingObject.loginType != null);
        answer("Welcome to the City Guide. Tap an icon to start.");
        main.tabbarItem5.performClick();
        waitFor(SettingFragment.class);
    }

    static String text(int id) {
        return GSAppDelegate.sharedApplication().getString(id);
    }

    /** The User as stored. */
    static User stored() {
        return OrmModel.initInstance(RuntimeEnvironment.getApplication()).getUser();
    }

    /** Calls an account endpoint of the server in English and gives its reply. */
    static String call(String endpointAndQuery) {
        return GSHTTPClientManager.postRequestWithParameter(Host.server.baseUrl() + "1955yes_en/api/" + endpointAndQuery, null);
    }
}
