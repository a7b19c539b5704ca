/*
 * Tests the keyword search reached from the main screen. setUp waits for the icon page, presses OK
 * on its alert and opens the search page. It then waits for SearchNavigationBar to resume before
 * taking its text field. search types a keyword and fires the search editor action, as the
 * keyboard's search key would.
 */
package com.pritatra.qtaiwan;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.pritatra.qtaiwan.common.SearchNavigationBar;
import com.pritatra.qtaiwan.tabbarcontrollers.topbarcontrollers.IconFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.topbarcontrollers.ListFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.topbarcontrollers.SearchKeywordFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.topbarcontrollers.TextFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private EditText keywordBar;

    @Before
    public void setUp() {
        Host.begin();
        GSViewActivity main = Host.mainScreen("1955yes_en/");
        Taps.until(IconFragment.class);
        // An alert is up on the icon page, and it is closed before the bar item is tapped.
        Taps.ok();
        main.navigationBarRightItem2.performClick();
        Taps.until(SearchKeywordFragment.class);
        Host.until("the keyword bar", () -> SearchNavigationBar.getInstance().isResumed());
        keywordBar = SearchNavigationBar.getInstance().mSearchBar;
    }

    private void search(String keyword) {
        keywordBar.setText(keyword);
        keywordBar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void aMatchingKeywordListsTheResultsAndOneOpens() {
        search("tea");
        ListFragment results = Taps.until(ListFragment.class);
        assertEquals(asList("Tea House", "Tea and cakes"), Host.texts(results.getView()));

        Taps.item("Tea House");
        Taps.until(TextFragment.class);
        // Going back from a result must return to the same ListFragment instance rather than a
        // rebuilt one.
        Taps.back();
        assertEquals(results, Taps.until(ListFragment.class));
    }

    @Test
    public void backOnTheKeywordBarLeavesTheSearchOnce() {
        // A down and an up event make one full back press; after it the icon page must show and
        // app id 1 must still be set.
        keywordBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        keywordBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Host.step(100);
        assertTrue(Taps.shown() instanceof IconFragment);
        assertEquals("1", GSAppDelegate.sharedApplication().settingObject.appId);
    }

    @Test
    public void aKeywordThatMatchesNothingShowsTheNoResultAlert() {
        search("zzz");
        // The alert is found by its text, and the search page must still be behind it.
        Host.until("the no-result alert", () -> Host.dialog() != null
                && Host.texts(Host.dialog().getWindow().getDecorView()).contains("No results were found for this keyword."));
        assertTrue(Taps.shown() instanceof SearchKeywordFragment);
    }
}
