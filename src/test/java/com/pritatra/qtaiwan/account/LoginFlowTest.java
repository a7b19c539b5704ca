/*
 * Drives the app's account screens under Robolectric, using Host to launch and step the app and
 * the Screens helpers to tap, type and answer each alert in order. Each test then checks the
 * stored User, the server's passwords or its log. Every test starts from Host.begin with the
 * language stored as "1955yes_en/", the same prefix that Screens.call uses. Screens are reached
 * from the splash, from the Settings tab's logout, or through direct calls to the server. Each
 * test uses its own phone, so registrations made by earlier tests cannot change the replies.
 */
package com.pritatra.qtaiwan.account;

import static com.pritatra.qtaiwan.account.Screens.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.pritatra.qtaiwan.GSAppDelegate;
import com.pritatra.qtaiwan.GSViewActivity;
import com.pritatra.qtaiwan.Host;
import com.pritatra.qtaiwan.R;
import com.pritatra.qtaiwan.SplashActivity;
import com.pritatra.qtaiwan.common.Tools;
import com.pritatra.qtaiwan.coredata.User;
import com.pritatra.qtaiwan.logincontrollers.ForgetPasswordFragment;
import com.pritatra.qtaiwan.logincontrollers.LoginActivity;
import com.pritatra.qtaiwan.logincontrollers.LoginFragment;
import com.pritatra.qtaiwan.logincontrollers.RegisterFragment;
import com.pritatra.qtaiwan.logincontrollers.UserLoginFragment;
import com.pritatra.qtaiwan.logincontrollers.VertificationFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    @Before
    public void setUp() {
        Host.begin();
        User user = stored();
        user.setLanguage("1955yes_en/");
        user.update();
    }

    @After
    public void tearDown() {
        // splashButton sets this static flag, so it is cleared here so that it does not carry into
        // the next test.
        Tools.RequireLogin = false;
    }

    /** With login required and the User logged out, the splash offers register and guest once base data is in. */
    private static View splashButton(int id) {
        // The flag must be set before launch, because the splash only offers these buttons when
        // login is required.
        Tools.RequireLogin = true;
        Host.launch();
        Host.until("the splash's buttons", () -> Host.top().findViewById(id).getVisibility() == View.VISIBLE);
        return Host.top().findViewById(id);
    }

    private static void loginScreenFromTheSplash() {
        splashButton(R.id.imageButton_register_button).performClick();
        // The short step lets the click's work run before the wait starts polling.
        Host.step(100);
        waitFor(LoginFragment.class);
    }

    private static void back() {
        Host.top().onBackPressed();
        Host.step(100);
    }

    @Test
    public void theGroupMenuShowsTheSameGroupsAfterTheScreenIsRecreated() {
        loginScreenFromTheSplash();
        tap(R.id.button_regist);
        waitFor(RegisterFragment.class);
        // The group menu is opened before the activity is recreated, so this checks the dialog
        // that is shown after recreation.
        tap(R.id.button_member_group);
        Host.recreate(Host.top());
        Host.step(100);
        // The dialog still lists the header row, the two groups Member and VIP, and the closing
        // row.
        assertEquals(asList("請選擇群組...", "Member", "VIP", "取消"), Host.texts(Host.dialog().getWindow().getDecorView()));
    }

    @Test
    public void guestOnTheSplashMarksTheUserLoggedInAndOpensTheMainScreen() {
        splashButton(R.id.imageButton_guest_button).performClick();
        Host.until("the main screen", () -> Host.top() instanceof GSViewActivity);
        assertTrue(stored().isLogin());
    }

    @Test
    public void registerFromTheSplashThenVerifyOpensTheMainScreen() {
        loginScreenFromTheSplash();
        tap(R.id.button_regist);
        waitFor(RegisterFragment.class);
        type(R.id.editText_account_name, "Ann");
        type(R.id.editText_phoneNumber, "0911000001");
        tap(R.id.button_member_group);
        ListView groups = Host.dialog().findViewById(R.id.menuItems);
        // Position 1 picks VIP, as the confirmation below shows with "群組：VIP".
        groups.performItemClick(groups.getChildAt(1), 1, 1);
        tap(R.id.button_register);
        // The first alert repeats the name, phone and group before sending; the second is the
        // server's reply.
        answer("帳號ID：Ann\n手機：0911000001\n群組：VIP");
        answer("Registered. An activation code has been sent to 0911000001.");
        assertEquals("0911000001", stored().getPhoneNumber());
        // The stored password is the chosen group's name, which is the same value the server keeps
        // as the password.
        assertTrue(stored().isRightPassword("VIP"));
        waitFor(UserLoginFragment.class);
        tap(R.id.button_login);
        // Login is refused until the account is activated, so the flow goes back to the verify
        // screen.
        answer("This account is not active yet.");
        back();
        waitFor(LoginFragment.class);
        tap(R.id.button_vertificate);
        waitFor(VertificationFragment.class);
        tap(R.id.button_resend_vertificate_code);
        answer("A new activation code has been sent to 0911000001.");
        // The code is read after the resend, so it is the latest one the server made for this
        // phone.
        type(R.id.editText_vertificate_code, Host.server.lastCode("0911000001"));
        tap(R.id.button_vertificate);
        answer("Your account is active.");
        Host.until("the main screen", () -> Host.top() instanceof GSViewActivity);
    }

    @Test
    public void logoutOpensTheLoginScreenWhereAnActiveAccountLogsIn() {
        // The account is registered and activated through the server directly. Only the login
        // through the screens is under test.
        call("account_register.php?phone=0911000002&name=Bo&member_group_id=Member");
        call("account_active.php?phone=0911000002&code=" + Host.server.lastCode("0911000002"));
        // The User is stored with no phone or password before the Settings tab opens.
        settings(null, null);
        tap(R.id.button_logout);
        Host.until("the login screen", () -> Host.top() instanceof LoginActivity);
        assertFalse(stored().isLogin());
        waitFor(LoginFragment.class);
        tap(R.id.button_login);
        waitFor(UserLoginFragment.class);
        type(R.id.editText_phoneNumber, "0900000000");
        tap(R.id.button_login);
        // An unregistered phone is refused first, then the registered one is accepted in the same
        // form.
        answer("This phone number is not registered.");
        type(R.id.editText_phoneNumber, "0911000002");
        tap(R.id.button_login);
        // The greeting uses the name given at registration.
        answer("Welcome, Bo.");
        Host.until("the main screen", () -> Host.top() instanceof GSViewActivity);
        assertTrue(stored().isLogin());
        assertEquals("0911000002", stored().getPhoneNumber());
    }

    @Test
    public void forgotPasswordMailsANewOneAndBackLeadsToTheSplash() {
        // The phone is registered but never activated; the request for a new password still
        // succeeds.
        call("account_register.php?phone=0911000003&name=Cy&member_group_id=Member");
        loginScreenFromTheSplash();
        tap(R.id.button_login);
        waitFor(UserLoginFragment.class);
        tap(R.id.button_forgetpassword);
        waitFor(ForgetPasswordFragment.class);
        type(R.id.editText_phoneNumber, "0911000003");
        type(R.id.editText_email, "cy@example.com");
        tap(R.id.button_request_password);
        answer(text(R.string.loginview_forgetpassword_description3_label_text));
        waitFor(UserLoginFragment.class);
        // The server's last log line must name the password it now holds, and the e-mail address
        // that was typed.
        assertEquals("new password for 0911000003 (mailed to cy@example.com): " + Host.server.password("0911000003"),
                Host.server.log().get(Host.server.log().size() - 1));
        // Two backs lead from UserLoginFragment to LoginFragment and then out to the splash.
        back();
        waitFor(LoginFragment.class);
        back();
        Host.until("the splash", () -> Host.top() instanceof SplashActivity);
    }

    @Test
    public void eachEmptyFieldAlertsOnTheLoginScreens() {
        loginScreenFromTheSplash();
        tap(R.id.button_regist);
        waitFor(RegisterFragment.class);
        tap(R.id.button_register);
        // The register form shows its confirmation even with empty fields; the check for the empty
        // field comes after OK.
        answer("帳號ID：\n手機：\n群組：");
        answer(text(R.string.AlertMessage_ErrorAccountName));
        // Filling one field at a time moves the alert to the next field: name, then phone, then
        // group.
        type(R.id.editText_account_name, "Di");
        tap(R.id.button_register);
        answer("帳號ID：Di\n手機：\n群組：");
        answer(text(R.string.AlertMessage_ErrorCellPhoneNumber));
        type(R.id.editText_phoneNumber, "0911000004");
        tap(R.id.button_register);
        answer("帳號ID：Di\n手機：0911000004\n群組：");
        answer(text(R.string.AlertMessage_ErrorMemberGroupEmpty));
        // There is no waitFor here, because tap itself waits until the last request has ended.
        back();
        tap(R.id.button_vertificate);
        waitFor(VertificationFragment.class);
        tap(R.id.button_vertificate);
        answer(text(R.string.AlertMessage_ErrorCellPhoneNumber));
        type(R.id.editText_phoneNumber, "0911000004");
        tap(R.id.button_vertificate);
        answer(text(R.string.AlertMessage_ErrorVertifitabelCode));
        back();
        tap(R.id.button_login);
        waitFor(UserLoginFragment.class);
        tap(R.id.button_login);
        answer(text(R.string.AlertMessage_ErrorCellPhoneNumber));
        tap(R.id.button_forgetpassword);
        waitFor(ForgetPasswordFragment.class);
        tap(R.id.button_request_password);
        answer(text(R.string.AlertMessage_ErrorCellPhoneNumber));
        type(R.id.editText_phoneNumber, "0911000004");
        tap(R.id.button_request_password);
        answer(text(R.string.AlertMessage_ErrorEmailAddress));
        // No server log line names 0911000004, the phone typed into these forms. So every alert
        // above came from the app's own checks.
        assertTrue(Host.server.log().stream().noneMatch(line -> line.contains("0911000004")));
    }
}
