/*
 * Covers starting the app: the language menu on a first launch, choosing a language, and a second
 * tap after a failed load. It also checks icon scaling on a low-density screen and a start with a
 * language already stored. Tests that choose a language find its button on the menu by its tag.
 */
package com.pritatra.qtaiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.pritatra.qtaiwan.common.Tools;
import com.pritatra.qtaiwan.http.GSHTTPAsyncResquest;
import com.pritatra.qtaiwan.manager.PreferenceManager;
import com.pritatra.qtaiwan.tabbarcontrollers.topbarcontrollers.IconFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Host.begin();
    }

    @Test
    public void firstStartOpensTheLanguageMenu() {
        Host.launch();
        Host.until("the language menu", () -> Host.top() instanceof LanguageMenuActivity);
    }

    @Test
    public void tappingALanguageStoresItOnTheUserAndOpensTheMainScreen() {
        Host.launch();
        Host.until("the language menu", () -> Host.top() instanceof LanguageMenuActivity);
        // Tapping the button tagged 4 stores 1955yes/ on the user and 4 as the language setting.
        Host.top().getWindow().getDecorView().findViewWithTag("4").performClick();
        assertEquals("1955yes/", GSAppDelegate.sharedApplication().mUser.getLanguage());
        assertEquals(4, PreferenceManager.sharedManager().getLanguageSetting());
        Host.until("the main screen", () -> Host.top() instanceof GSViewActivity);
    }

    @Test
    public void aLanguageTapWhoseLoadFailsLetsTheNextTapLoad() {
        Host.launch();
        Host.until("the language menu", () -> Host.top() instanceof LanguageMenuActivity);
        String server = Tools.SMART_ACT_URL;
        // Pointing the static base URL at a missing path makes the load fail; the finally restores
        // it even if the wait throws, so later tests see the real URL.
        Tools.SMART_ACT_URL = server + "missing/";
        try {
            Host.top().getWindow().getDecorView().findViewWithTag("0").performClick();
            // isCanLoading becoming true marks the failed load as finished.
            Host.until("the failed load", GSHTTPAsyncResquest::isCanLoading);
        } finally {
            Tools.SMART_ACT_URL = server;
        }
        Host.step(1000); // the button takes another tap after a second
        Host.top().getWindow().getDecorView().findViewWithTag("0").performClick();
        Host.until("the main screen", () -> Host.top() instanceof GSViewActivity);
    }

    /**
     * ldpi is 120 dpi, a factor of 0.75 against the 160 dpi baseline.
     */
    @Test
    @Config(qualifiers = "ldpi")
    public void aLowDensityScreenStartsAndScalesTheIconsByItsDensity() {
        Host.mainScreen("1955yes_en/");
        IconFragment root = Taps.until(IconFragment.class);
        ImageView icon = root.getView().findViewById(R.id.imageview_cell_iconfragment);
        // The expected width is iconWidth times 0.75, truncated; for example, 100 gives 75.
        assertEquals((int) (GSAppDelegate.sharedApplication().settingObject.iconWidth * 0.75f), icon.getLayoutParams().width);
    }

    @Test
    public void withALanguageStoredTheSplashLoadsBaseDataAndOpensTheMainScreen() {
        GSViewActivity main = Host.mainScreen("1955yes_en/");
        // App id 1 shows that the base data was loaded before the main screen opened.
        assertEquals("1", GSAppDelegate.sharedApplication().settingObject.appId);
        assertTrue(Host.texts(main.getWindow().getDecorView()).contains("Shops"));
    }
}
