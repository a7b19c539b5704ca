package com.pritatra.qtaiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pritatra.qtaiwan.manager.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        Host.top().getWindow().getDecorView().findViewWithTag("4").performClick();
        assertEquals("1955yes/", GSAppDelegate.sharedApplication().mUser.getLanguage());
        assertEquals(4, PreferenceManager.sharedManager().getLanguageSetting());
        Host.until("the main screen", () -> Host.top() instanceof GSViewActivity);
    }

    @Test
    public void withALanguageStoredTheSplashLoadsBaseDataAndOpensTheMainScreen() {
        GSViewActivity main = Host.mainScreen("1955yes_en/");
        assertEquals("1", GSAppDelegate.sharedApplication().settingObject.appId);
        assertTrue(Host.texts(main.getWindow().getDecorView()).contains("Shops"));
    }
}
