/*
 * Covers push messages from end to end: registration with the server, delivery, the posted
 * notification, the Messages list and detail page, sharing to LINE, and deletion. deliver imitates
 * the platform by sending the receive broadcast and then running by hand the service that the
 * broadcast started. Stored messages are read back through OrmModel. The last test pins down which
 * ones getPushMessages returns: the newest twenty of the current language.
 */
package com.pritatra.qtaiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.pritatra.qtaiwan.coredata.OrmModel;
import com.pritatra.qtaiwan.coredata.PushMessage;
import com.pritatra.qtaiwan.coredata.User;
import com.pritatra.qtaiwan.gcm.GcmIntentService;
import com.pritatra.qtaiwan.manager.PreferenceManager;
import com.pritatra.qtaiwan.tabbarcontrollers.PushMessageDetailFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.PushMessageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.begin();
    }

    @Test
    public void theMainScreenRegistersForPushesUploadsTheIdAndALaterStartResendsIt() {
        // The phone number is stored on the user before the screen opens, because the server's
        // registration id is looked up by that number.
        User user = OrmModel.initInstance(app).getUser();
        user.setPhoneNumber("0911222333");
        user.update();
        Host.mainScreen("1955yes_en/");
        Host.until("the id uploaded", () -> Host.server.regId("0911222333") != null);
        String id = Host.server.regId("0911222333");
        // The same id must also be kept in the GSViewActivity preferences under registration_id.
        assertEquals(id, app.getSharedPreferences("GSViewActivity", Context.MODE_PRIVATE).getString("registration_id", null));

        // Counts the log lines for this exact upload, so the restart must add exactly one, for
        // example 1 before and 2 after.
        long sent = uploads(id);
        Host.start(new Intent(app, GSViewActivity.class));
        Host.until("the stored id sent again", () -> uploads(id) == sent + 1);
    }

    @Test
    public void aPushWithAPictureIsNotifiedListedOpenedSharedByLineAndDeletedFromItsDetail() {
        Host.mainScreen("1955yes_en/");
        // The image URL points at the test server's files, so the notification gets a picture.
        deliver("Sale", Host.server.baseUrl() + "files/news_1.png");
        Notification notification = onlyNotification();
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));

        Taps.item("Messages");
        PushMessageFragment list = Taps.until(PushMessageFragment.class);
        // The row shows the title and today's date as yyyy/MM/dd, since the message has just
        // arrived.
        assertEquals(Arrays.asList("Sale", new SimpleDateFormat("yyyy/MM/dd").format(new Date())), Host.texts(list.getView()));

        Taps.row(0);
        PushMessageDetailFragment detail = Taps.until(PushMessageDetailFragment.class);
        WebView page = (WebView) detail.getView().findViewById(R.id.webView_message);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Half price"));
        // Opening the detail caches one picture in the external cache dir, which the LINE image
        // share uses.
        Host.until("the picture cached for LINE", () -> app.getExternalCacheDir().list().length == 1);

        Taps.navigation(R.id.imageButton_navigationbar_rightitem2);
        Host.dialog().findViewById(R.id.imageButton_share_line_text).performClick();
        // Title, message and description are joined by encoded newlines (%0A) with spaces as +,
        // giving Sale, Today only, Half price.
        assertTrue(startedUri().startsWith("line://msg/text/Sale%0AToday+only%0AHalf+price"));
        Host.dialog().findViewById(R.id.imageButton_share_line_image).performClick();
        String image = startedUri();
        assertTrue(image.startsWith("line://msg/image/"));
        assertTrue(new File(image.substring("line://msg/image".length())).isFile());
        Host.dialog().findViewById(R.id.imageButton_dismiss).performClick();
        Host.step(100);

        detail.getView().findViewById(R.id.imageButton_delete).performClick();
        Taps.until(PushMessageFragment.class);
        // Deleting from the detail page returns to the list and removes the message from the list
        // and from the store.
        assertEquals(0, Taps.list().getCount());
        assertEquals(0, messages().size());
    }

    @Test
    public void aPushWithoutAPictureHasNoImageToShareAndALongPressOnTheListDeletesIt() {
        Host.mainScreen("1955yes_en/");
        deliver("Notice", null);
        // A push with no image URL leads to a notification without a picture extra.
        assertNull(onlyNotification().extras.getParcelable(Notification.EXTRA_PICTURE));

        Taps.item("Messages");
        Taps.until(PushMessageFragment.class);
        Taps.row(0);
        Taps.until(PushMessageDetailFragment.class);
        Taps.navigation(R.id.imageButton_navigationbar_rightitem2);
        Host.dialog().findViewById(R.id.imageButton_share_line_image).performClick();
        // No activity starts; an alert appears instead, and the next line answers it.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Taps.answer("此封訊息無圖片", AlertDialog.BUTTON_POSITIVE);

        Taps.navigation(R.id.imageButton_navigationbar_leftitem);
        Taps.until(PushMessageFragment.class);
        // A long press on the row asks for confirmation before it deletes.
        Taps.rowView(0).performLongClick();
        Taps.answer("Delete this message?", AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, Taps.list().getCount());
        assertEquals(0, messages().size());
    }

    @Test
    public void aTapOnTheShareDialogAfterARotationRecreatedTheScreenClosesIt() {
        Host.mainScreen("1955yes_en/");
        deliver("Notice", null);
        Taps.item("Messages");
        Taps.until(PushMessageFragment.class);
        Taps.row(0);
        Taps.until(PushMessageDetailFragment.class);
        Taps.navigation(R.id.imageButton_navigationbar_rightitem2);

        // the screen is built anew from its root page; the share dialog comes back over it
        Host.recreate(Host.top());
        // Gives the rebuilt screen and its dialog time to come up before the dialog is tapped.
        Host.step(100);
        Host.dialog().findViewById(R.id.imageButton_share_line_text).performClick();
        Host.step(100);
        // After the rotation the tap only closes the dialog: nothing is started and the Messages
        // screen stays.
        assertNull(Host.dialog());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(Host.texts(Host.top().getWindow().getDecorView()).contains("Messages"));
    }

    @Test
    public void theListedMessagesAreTheNewestTwentyOfTheCurrentLanguage() {
        OrmModel orm = OrmModel.initInstance(app);
        // Inserts 22 messages: 1 to 21 in language 0 and 22 in language 4.
        for (int i = 1; i <= 22; i++) {
            PushMessage message = orm.insertNewPushMessage();
            message.setTitle("message " + i);
            message.setLanguageType(i == 22 ? 4 : 0);
            message.update();
        }
        // Under the default language, 21 messages match; the newest twenty run from 21 down to 2,
        // so message 1 is left out.
        List<PushMessage> listed = messages();
        assertEquals(20, listed.size());
        assertEquals("message 21", listed.get(0).getTitle());
        assertEquals("message 2", listed.get(19).getTitle());

        // Switching the setting to language 4 leaves only message 22.
        PreferenceManager.sharedManager().setLanguageSetting(4);
        listed = messages();
        assertEquals(1, listed.size());
        assertEquals("message 22", listed.get(0).getTitle());
    }

    /** A push as the platform delivers it: the broadcast to the manifest receiver, then the service it starts. */
    private void deliver(String title, String imageUrl) {
        // The extras carry the push's fields; the same title, message and description appear again
        // in the LINE text above.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName())
                .putExtra("title", title)
                .putExtra("message", "Today only")
                .putExtra("description", "Half price")
                .putExtra("imageurl", imageUrl);
        app.sendBroadcast(push);
        Host.step(10);
        // The shadow records the service started by the broadcast receiver without running it, so
        // the service is run here by hand.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Runs one command with flags 0 and start id 1, then destroys the service.
        Robolectric.buildIntentService(GcmIntentService.class, service).create().startCommand(0, 1).destroy();
    }

    private static long uploads(String id) {
        // Counts only exact log lines for phone 0911222333, app 1 and this id.
        return Host.server.log().stream().filter(line -> line.equals("registration id for phone 0911222333 app 1: " + id)).count();
    }

    private Notification onlyNotification() {
        // Exactly one notification must have been posted; a second one fails this check.
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    private static String startedUri() {
        // getNextStartedActivity takes the next recorded start, so each call here sees a newer
        // one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
    }

    @SuppressWarnings("unchecked")
    private static List<PushMessage> messages() {
        return OrmModel.getInstance().getPushMessages();
    }
}
