/*
 * Robolectric tests of the main screen around the root page. They cover the custom tab titles, the
 * marquee bullet, the rotating ads, the voice clip, the once-per-app welcome dialog, the language
 * button in Settings, and the exit prompts that back raises on the root page, the splash and the
 * language menu. Each test resets the app with Host.begin. Media players are watched through
 * ShadowMediaPlayer. Activity starts are read from Robolectric shadows and carried out by
 * Host.step.
 */
package com.pritatra.qtaiwan;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritatra.qtaiwan.tabbarcontrollers.SettingFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.topbarcontrollers.IconFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        Host.begin();
    }

    @Test
    public void rootPageShowsTheCustomTabsMarqueeAdsBulletOnceAndVoice() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records each MediaPlayer's shadow as it is created, so the wait below can find the one
        // playing the voice file; it has to be set before launching.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        GSViewActivity main = Host.mainScreen("1955yes_en/");
        IconFragment root = Taps.until(IconFragment.class);

        assertEquals(asList("Home", "Favorites", "Map", "Call", "Settings"), Host.texts(main.findViewById(R.id.tabbar)));
        TextView marquee = main.findViewById(R.id.textView_bullet);
        assertEquals(View.VISIBLE, marquee.getVisibility());
        assertEquals("Spring sale: 20% off at every shop this week.", marquee.getText().toString());
        ViewGroup ads = main.findViewById(R.id.adPranetView);
        // One child view per ad.
        assertEquals(2, ads.getChildCount());
        // Waits until some recorded player is in STARTED with the server's voice.wav as its
        // source.
        Host.until("the voice clip", () -> players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED
                && p.getSourceUri().toString().equals(Host.server.baseUrl() + "files/voice.wav")));
        // The welcome dialog's title, message and button, in the order Host.texts reads them.
        assertEquals(asList("Welcome", "Welcome to the City Guide. Tap an icon to start.", "OK"),
                Host.texts(Host.dialog().getWindow().getDecorView()));

        // the bullet of an app shows once: a new root page of the same app shows none
        Taps.ok();
        // Going to Settings and back to Home builds a new root IconFragment, which is why the wait
        // below compares against the first root instance.
        main.tabbarItem5.performClick();
        Taps.until(SettingFragment.class);
        main.tabbarItem1.performClick();
        Host.until("a new root page", () -> Taps.shown() instanceof IconFragment && Taps.shown() != root);
        // Half a second more gives the new root page time to open a dialog if it would; none must
        // show.
        Host.step(500);
        assertNull(Host.dialog());
    }

    /**
     * The ad view swaps visibility from its first child to its second; clicking the shown ad fires
     * an ACTION_VIEW intent for its URL, and once the activity is destroyed the ad view is left
     * empty even 11 seconds later.
     */
    @Test
    public void theAdsRotateAndATapOpensTheShownAdsUrl() {
        GSViewActivity main = Host.mainScreen("1955yes_en/");
        ViewGroup ads = main.findViewById(R.id.adPranetView);
        Host.until("the first ad", () -> ads.getChildCount() == 2 && ads.getChildAt(0).getVisibility() == View.VISIBLE);
        Host.until("the second ad", () -> ads.getChildAt(1).getVisibility() == View.VISIBLE
                && ads.getChildAt(0).getVisibility() != View.VISIBLE);

        ads.getChildAt(1).performClick();
        // Read right after the click, before any Host.step, which starts only intents whose
        // component is in the app's package.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Host.server.baseUrl() + "files/ad_2.html", open.getDataString());

        // a closed main screen rotates no more ads
        Host.controllerOf(main).pause().stop().destroy();
        Host.step(11000);
        assertEquals(0, ads.getChildCount());
    }

    /**
     * Back from the language menu must only close it and leave the same main activity on the same
     * SettingFragment; choosing the view tagged "4" on the second visit must open a new main
     * screen showing Chinese titles.
     */
    @Test
    public void theLanguageButtonInSettingsReloadsTheChosenLanguageAndBackThereOnlyCloses() {
        GSViewActivity main = Host.mainScreen("1955yes_en/");
        Taps.until(IconFragment.class);
        Taps.ok();
        main.tabbarItem5.performClick();
        SettingFragment settings = Taps.until(SettingFragment.class);

        settings.getView().findViewById(R.id.imageButton_lang_setting).performClick();
        Host.until("the language menu", () -> Host.top() instanceof LanguageMenuActivity);
        Taps.back();
        Host.until("back on the settings", () -> Host.top() == main && Taps.shown() == settings);

        Host.step(1000); // the button takes another tap after a second
        settings.getView().findViewById(R.id.imageButton_lang_setting).performClick();
        Host.until("the language menu", () -> Host.top() instanceof LanguageMenuActivity);
        Host.top().getWindow().getDecorView().findViewWithTag("4").performClick();
        Host.until("the main screen in Chinese", () -> Host.top() instanceof GSViewActivity && Host.top() != main
                && Taps.shown() instanceof IconFragment);
        // Requires both that a Chinese title shows and that the English one is gone.
        List<String> texts = Host.texts(Host.top().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("商店") && !texts.contains("Shops"));
        // only the open language menu moved on: the closed splash and first menu did not
        Host.step(1000);
        // Host.alive counts the controllers still in the running list: the first main screen stays
        // under the new one, so exactly two remain.
        assertEquals(2, Host.alive(GSViewActivity.class));
    }

    @Test
    public void backAtTheRootOfTheTopTabAsksToExit() {
        Host.mainScreen("1955yes_en/");
        Taps.until(IconFragment.class);
        Taps.ok();

        Taps.back();
        // Back on the root of the first tab raises an Attention prompt with Cancel and OK rather
        // than leaving.
        assertEquals(asList("Attention", "Exit QTaiwan?", "Cancel", "OK"), Host.texts(Host.dialog().getWindow().getDecorView()));
    }

    @Test
    public void backOnTheSplashAndOnTheLanguageMenuAsksToExit() {
        Activity splash = Host.launch();
        splash.onBackPressed();
        // The expected text ends in a full-width question mark, unlike the root page's prompt, so
        // the two prompts are different strings.
        assertTrue(Host.texts(Host.dialog().getWindow().getDecorView()).contains("Exit QTaiwan？"));
        Host.dialog().dismiss();

        // After the prompt is dismissed the splash still goes on to the language menu by itself,
        // where back raises the same prompt.
        Host.until("the language menu", () -> Host.top() instanceof LanguageMenuActivity);
        Taps.back();
        assertTrue(Host.texts(Host.dialog().getWindow().getDecorView()).contains("Exit QTaiwan？"));
    }
}
