/*
 * Opens the Settings tab of the main screen through Screens.settings, with the User stored as each
 * test gives it. Then it checks the sound and call switches, the password change form and what an
 * A/B switch of "B" hides. Each test first registers its own phone through Screens.call, so the
 * server holds the group name as that phone's password. The tests then compare this password with
 * the one stored in the app.
 */
package com.pritatra.qtaiwan.account;

import static com.pritatra.qtaiwan.account.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pritatra.qtaiwan.Host;
import com.pritatra.qtaiwan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Before
    public void setUp() {
        Host.begin();
    }

    private static int visibility(int id) {
        return shown().getView().findViewById(id).getVisibility();
    }

    @Test
    public void switchesAreStoredAndThePasswordChangesOnTheServer() {
        call("account_register.php?phone=0922000001&name=Ed&member_group_id=Member");
        // Server and app both hold "Member", so the change below can pass the app's checks and the
        // server's.
        settings("0922000001", "Member");
        assertEquals(View.VISIBLE, visibility(R.id.editText_password));
        tap(R.id.switch_can_play_voice);
        tap(R.id.switch_can_phone_call_push);
        // One tap on each switch leaves both stored flags false.
        assertFalse(stored().isCanPlayVoice());
        assertFalse(stored().isCanPushPhoneCall());
        type(R.id.editText_password, "Member");
        type(R.id.editText_new_password, "pw2");
        type(R.id.editText_confirm_password, "pw2");
        tap(R.id.button_reset_password);
        answer("Your password has been changed.");
        assertEquals("pw2", Host.server.password("0922000001"));
        assertTrue(stored().isRightPassword("pw2"));
    }

    @Test
    public void eachPasswordCheckAlertsBeforeTheServerIsAsked() {
        call("account_register.php?phone=0922000002&name=Fe&member_group_id=VIP");
        // The server holds "VIP", but the app stores "Member". This mismatch lets the last attempt
        // pass every check in the app and still be refused by the server.
        settings("0922000002", "Member");
        tap(R.id.button_reset_password);
        answer(text(R.string.AlertMessage_ErrorPassword));
        // "VIP" is the server's password, but the app compares the old password with its stored
        // "Member" and refuses.
        type(R.id.editText_password, "VIP");
        tap(R.id.button_reset_password);
        answer(text(R.string.AlertMessage_ErrorOldPasswordNotMatch));
        type(R.id.editText_password, "Member");
        tap(R.id.button_reset_password);
        answer(text(R.string.AlertMessage_ErrorRenewPasswordEmpty));
        type(R.id.editText_new_password, "pw2");
        tap(R.id.button_reset_password);
        answer(text(R.string.AlertMessage_ErrorConfirmPassword));
        type(R.id.editText_confirm_password, "pw3");
        tap(R.id.button_reset_password);
        answer(text(R.string.AlertMessage_ErrorReCheckPassword));
        // With every field filled and matching, only the server can refuse, because its password
        // is "VIP".
        type(R.id.editText_confirm_password, "pw2");
        tap(R.id.button_reset_password);
        answer("The current password is wrong.");
        // Neither the server's password nor the stored one changed after the refusal.
        assertEquals("VIP", Host.server.password("0922000002"));
        assertTrue(stored().isRightPassword("Member"));
    }

    @Test
    public void abSwitchBHidesThePasswordFields() {
        // "B" must be set before the screen opens. The finally block restores "A" even if opening
        // fails, so that later tests see "A".
        Host.server.setAbSwitch("1955yes_en/", "B");
        try {
            settings(null, null);
        } finally {
            Host.server.setAbSwitch("1955yes_en/", "A");
        }
        // The logout button is hidden together with the three password fields and the reset
        // button.
        for (int id : new int[] {R.id.editText_password, R.id.editText_new_password, R.id.editText_confirm_password,
                R.id.button_reset_password, R.id.button_logout}) {
            assertEquals(View.GONE, visibility(id));
        }
    }
}
