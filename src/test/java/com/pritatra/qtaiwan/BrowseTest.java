/*
 * Robolectric tests that open each kind of item on the main screen's root page and check what the
 * opened page shows and where back leads. Every test begins in setUp, which resets the app with
 * Host.begin, stores the language and launches to the root page, then answers the root page's
 * first dialog. Navigation goes through Taps, waiting each time for the expected fragment type.
 * Page contents come from three places: the Robolectric shadow of the page's WebView, the visible
 * TextView texts gathered by Host.texts, or the appId of the app's current settings, which follows
 * the group the user is in.
 */
package com.pritatra.qtaiwan;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pritatra.qtaiwan.parentcontrollers.GSFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.PushMessageFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.topbarcontrollers.CoverflowFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.topbarcontrollers.IconFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.topbarcontrollers.LinkFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.topbarcontrollers.ListFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.topbarcontrollers.PhotoFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.topbarcontrollers.TextFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void setUp() {
        Host.begin();
        // Stores this language on the User before launching, as after a first run, and returns
        // only once the main screen's container holds a fragment.
        Host.mainScreen("1955yes_en/");
        Taps.until(IconFragment.class);
        // Answers the welcome dialog the root page opens at first (MainScreenTest checks its
        // texts) before any item is tapped.
        Taps.ok();
    }

    /**
     * The URL that the page's WebView last received through loadUrl, as its Robolectric shadow
     * recorded it; link pages are checked this way.
     */
    private static String page(GSFragment fragment, int webViewId) {
        WebView webView = fragment.getView().findViewById(webViewId);
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * The HTML that a text page handed to loadDataWithBaseURL, so this reads inline content where
     * page reads a URL.
     */
    private static String html(GSFragment fragment, int webViewId) {
        WebView webView = fragment.getView().findViewById(webViewId);
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    /**
     * The first test uses this to tell which group the app is in: "1" at the root, "11" inside
     * Shops.
     */
    private static String appId() {
        return GSAppDelegate.sharedApplication().settingObject.appId;
    }

    /**
     * Walks a list item to its text page and back, then a nested group and back twice, then the
     * link, e-book and news items; after each back the parent's fragment type must return.
     */
    @Test
    public void eachMenuTypeOpensAndBackReturnsToTheParentByTheGroupPath() {
        Taps.item("Shops");
        Taps.until(ListFragment.class);
        Taps.item("Tea House");
        assertTrue(html(Taps.until(TextFragment.class), R.id.webView).contains("Open daily from 10 am to 8 pm."));
        Taps.back();
        assertTrue(Host.texts(Taps.until(ListFragment.class).getView()).contains("Night Market"));
        // Back from a text page inside Shops keeps the app in the Shops group, whose appId is
        // "11".
        assertEquals("11", appId());
        Taps.item("Districts");
        // Districts is a group inside Shops shown as an icon page; coming back from it keeps appId
        // at "11", and only the next back, to the root, gives "1".
        assertTrue(Host.texts(Taps.until(IconFragment.class).getView()).contains("Old Town"));
        Taps.back();
        Taps.until(ListFragment.class);
        assertEquals("11", appId());
        Taps.back();
        Taps.until(IconFragment.class);
        assertEquals("1", appId());

        Taps.item("Website");
        assertEquals(Host.server.baseUrl() + "files/website.html", page(Taps.until(LinkFragment.class), R.id.webView_link));
        Taps.back();
        Taps.until(IconFragment.class);

        Taps.item("E-book");
        assertEquals(Host.server.baseUrl() + "files/ebook.html", page(Taps.until(LinkFragment.class), R.id.webView_link));
        Taps.back();
        Taps.until(IconFragment.class);

        Taps.item("News");
        List<String> news = Host.texts(Taps.until(PushMessageFragment.class).getView());
        // The list itself is the failure message, so a miss shows which titles the news page did
        // hold.
        assertTrue(news.toString(), news.containsAll(asList("Spring sale", "New opening hours")));
        Taps.back();
        Taps.until(IconFragment.class);
    }

    /**
     * The photo page shows one child per picture in its strip; clicking one opens its image on a
     * link page, and back must return the very same PhotoFragment instance.
     */
    @Test
    public void aPhotoOpensItsPicture() {
        Taps.item("Photos");
        PhotoFragment photos = Taps.until(PhotoFragment.class);
        ViewGroup strip = photos.getView().findViewById(R.id.scrollView_contentView);
        assertEquals(2, strip.getChildCount());

        // Index 1 is the second of the two pictures, hence photo_2.png below.
        strip.getChildAt(1).performClick();
        assertEquals(Host.server.baseUrl() + "files/photo_2.png", page(Taps.until(LinkFragment.class), R.id.webView_link));
        Taps.back();
        assertEquals(photos, Taps.until(PhotoFragment.class));
    }

    /**
     * The coverflow starts on its first item and puts that item's page in its child container;
     * after 4 seconds it moves to the second item, and a rightward then a leftward swipe go back
     * and forward one item.
     */
    @Test
    public void theCoverflowAdvancesByItselfAndBySwipes() {
        Taps.item("Gallery");
        CoverflowFragment coverflow = Taps.until(CoverflowFragment.class);
        TextView title = coverflow.getView().findViewById(R.id.textView_coverflow_title);
        assertEquals("Old Street", title.getText().toString());
        // The first item's page is a TextFragment and the second's a LinkFragment, so the child
        // fragment's type tells which item the container holds.
        Host.until("the first item's page", () -> coverflow.getChildFragmentManager().findFragmentById(R.id.contaner_coverflow) instanceof TextFragment);

        Host.step(4000);
        assertEquals("Harbour", title.getText().toString());
        Host.until("the second item's page", () -> coverflow.getChildFragmentManager().findFragmentById(R.id.contaner_coverflow) instanceof LinkFragment);

        View scroll = coverflow.getView().findViewById(R.id.horizontalScrollView);
        // Moving from x 50 to x 350 drags to the right, which shows the previous item; the reverse
        // drag shows the next one.
        swipe(scroll, 50, 350);
        assertEquals("Old Street", title.getText().toString());
        swipe(scroll, 350, 50);
        assertEquals("Harbour", title.getText().toString());
    }

    @Test
    public void theCoverflowGoesOnAdvancingAfterTheUserLeavesAndReturns() {
        Taps.item("Gallery");
        CoverflowFragment coverflow = Taps.until(CoverflowFragment.class);
        TextView title = coverflow.getView().findViewById(R.id.textView_coverflow_title);
        assertEquals("Old Street", title.getText().toString());

        // Pauses through stops and restarts to resumed again, as when the user leaves and returns;
        // the coverflow must still advance 4 seconds later.
        Host.controllerOf(Host.top()).pause().stop().restart().start().resume();
        Host.step(4000);
        assertEquals("Harbour", title.getText().toString());
    }

    /**
     * With checkActivities on, Robolectric throws ActivityNotFoundException when an intent
     * resolves to no activity, as on a device with no phone or mail app.
     */
    @Test
    public void aPhoneOrMailLinkOnATextOrLinkPageDoesNothingWhereNoAppTakesIt() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Taps.item("About Us");
        tapLinks(Taps.until(TextFragment.class), R.id.webView);
        Taps.back();
        Taps.until(IconFragment.class);
        Taps.item("Website");
        tapLinks(Taps.until(LinkFragment.class), R.id.webView_link);
    }

    /** Taps a phone and a mail link of the page: the page keeps them from loading in itself. */
    private static void tapLinks(GSFragment fragment, int webViewId) {
        WebView webView = fragment.getView().findViewById(webViewId);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // True means the WebView does not load the URL itself; the call must also return without
        // throwing under checkActivities.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:0223456789"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:shop@example.com"));
    }

    /**
     * Sends down, one midway move and up at y 100, 50 ms apart in event time, then steps the host
     * 100 ms so that what the gesture posted runs before the caller checks.
     */
    private static void swipe(View view, float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, toX, 100, 0));
        Host.step(100);
    }
}
