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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void setUp() {
        Host.begin();
        Host.mainScreen("1955yes_en/");
        Tap.waitFor(IconFragment.class);
        Tap.ok();
    }

    private static String page(GSFragment fragment, int webViewId) {
        WebView webView = fragment.getView().findViewById(webViewId);
        return shadowOf(webView).getLastLoadedUrl();
    }

    private static String html(GSFragment fragment, int webViewId) {
        WebView webView = fragment.getView().findViewById(webViewId);
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    private static String appId() {
        return GSAppDelegate.sharedApplication().settingObject.appId;
    }

    @Test
    public void eachMenuTypeOpensAndBackReturnsToTheParentByTheGroupPath() {
        Tap.item("Shops");
        Tap.waitFor(ListFragment.class);
        Tap.item("Tea House");
        assertTrue(html(Tap.waitFor(TextFragment.class), R.id.webView).contains("Open daily from 10 am to 8 pm."));
        Tap.back();
        assertTrue(Host.texts(Tap.waitFor(ListFragment.class).getView()).contains("Night Market"));
        assertEquals("11", appId());
        Tap.item("Districts");
        assertTrue(Host.texts(Tap.waitFor(IconFragment.class).getView()).contains("Old Town"));
        Tap.back();
        Tap.waitFor(ListFragment.class);
        assertEquals("11", appId());
        Tap.back();
        Tap.waitFor(IconFragment.class);
        assertEquals("1", appId());

        Tap.item("Website");
        assertEquals(Host.server.baseUrl() + "files/website.html", page(Tap.waitFor(LinkFragment.class), R.id.webView_link));
        Tap.back();
        Tap.waitFor(IconFragment.class);

        Tap.item("E-book");
        assertEquals(Host.server.baseUrl() + "files/ebook.html", page(Tap.waitFor(LinkFragment.class), R.id.webView_link));
        Tap.back();
        Tap.waitFor(IconFragment.class);

        Tap.item("News");
        List<String> news = Host.texts(Tap.waitFor(PushMessageFragment.class).getView());
        assertTrue(news.toString(), news.containsAll(asList("Spring sale", "New opening hours")));
        Tap.back();
        Tap.waitFor(IconFragment.class);
    }

    @Test
    public void aPhotoOpensItsPicture() {
        Tap.item("Photos");
        PhotoFragment photos = Tap.waitFor(PhotoFragment.class);
        ViewGroup strip = photos.getView().findViewById(R.id.scrollView_contentView);
        assertEquals(2, strip.getChildCount());

        strip.getChildAt(1).performClick();
        assertEquals(Host.server.baseUrl() + "files/photo_2.png", page(Tap.waitFor(LinkFragment.class), R.id.webView_link));
        Tap.back();
        assertEquals(photos, Tap.waitFor(PhotoFragment.class));
    }

    @Test
    public void theCoverflowAdvancesByItselfAndBySwipes() {
        Tap.item("Gallery");
        CoverflowFragment coverflow = Tap.waitFor(CoverflowFragment.class);
        TextView title = coverflow.getView().findViewById(R.id.textView_coverflow_title);
        assertEquals("Old Street", title.getText().toString());
        Host.until("the first item's page", () -> coverflow.getChildFragmentManager().findFragmentById(R.id.contaner_coverflow) instanceof TextFragment);

        Host.step(4000);
        assertEquals("Harbour", title.getText().toString());
        Host.until("the second item's page", () -> coverflow.getChildFragmentManager().findFragmentById(R.id.contaner_coverflow) instanceof LinkFragment);

        View scroll = coverflow.getView().findViewById(R.id.horizontalScrollView);
        swipe(scroll, 50, 350);
        assertEquals("Old Street", title.getText().toString());
        swipe(scroll, 350, 50);
        assertEquals("Harbour", title.getText().toString());
    }

    private static void swipe(View view, float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, toX, 100, 0));
        Host.step(100);
    }
}
