/*
 * Walks through the News item of the main screen: its list of entries, adding the page to
 * favorites, opening an entry and sharing it by mail. Each step waits through Taps for the next
 * fragment before acting. The last part checks that the mailed picture's URI belongs to the app's
 * sharemessage authority and that querying it reports the name and size of the image file cached
 * on disk.
 */
package com.pritatra.qtaiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.WebView;

import com.pritatra.qtaiwan.coredata.Favorite;
import com.pritatra.qtaiwan.coredata.OrmModel;
import com.pritatra.qtaiwan.tabbarcontrollers.PushMessageDetailFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.PushMessageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Before
    public void setUp() {
        Host.begin();
    }

    @Test
    public void aNewsItemListsItsNewsIsAddedToFavoritesAndItsDetailSharesItsPicturesByMail() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Host.mainScreen("1955yes_en/");
        Taps.item("News");
        PushMessageFragment list = Taps.until(PushMessageFragment.class);
        // Host.texts yields each entry's title and then its date, for two entries in this order.
        assertEquals(Arrays.asList("Spring sale", "2024-05-01", "New opening hours", "2024-05-20"),
                Host.texts(list.getView()));

        // The first right bar item adds the page to favorites; the confirmation alert is answered
        // before the favorites are read.
        Taps.navigation(R.id.imageButton_navigationbar_rightitem1);
        Taps.answer("Added to your favorites.", AlertDialog.BUTTON_POSITIVE);
        List<Favorite> favorites = OrmModel.getInstance().getFavorites();
        assertEquals("News", favorites.get(0).getIconTitle());

        Taps.row(0);
        PushMessageDetailFragment detail = Taps.until(PushMessageDetailFragment.class);
        WebView page = (WebView) detail.getView().findViewById(R.id.webView_message);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("20% off at every shop this week."));
        // Waits until exactly one image*.png file is in the cache dir; the mail share below
        // attaches that file.
        Host.until("the news picture cached", () -> cachedPictures(app).length == 1);

        Taps.navigation(R.id.imageButton_navigationbar_rightitem2);
        Host.dialog().findViewById(R.id.imageButton_share_mail).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started activity is a chooser, and the actual send intent is wrapped in its
        // EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("Spring sale", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("20% off at every shop this week."));
        List<Uri> pictures = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, pictures.size());
        assertEquals("com.pritatra.qtaiwan.sharemessage", pictures.get(0).getAuthority());
        // Querying the shared URI checks that it stands for the cached file: display name and size
        // must both match it.
        try (Cursor picture = app.getContentResolver().query(pictures.get(0), null, null, null, null)) {
            assertTrue(picture.moveToFirst());
            assertEquals(cachedPictures(app)[0].getName(), picture.getString(picture.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(cachedPictures(app)[0].length(), picture.getLong(picture.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    /**
     * Lists the app's cache files named image*.png; File.listFiles returns null if the directory
     * cannot be read.
     */
    private static File[] cachedPictures(Context app) {
        return app.getCacheDir().listFiles((dir, name) -> name.startsWith("image") && name.endsWith(".png"));
    }
}
