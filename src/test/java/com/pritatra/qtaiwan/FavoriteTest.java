/*
 * Robolectric tests for favorites: adding pages with the navigation bar's right item, listing them
 * on the second tab with the day each was added, opening each kind of favorite, and reordering or
 * deleting rows. Reordering and deleting rewrite each favorite's stored sort value. Each test
 * resets the app and opens the main screen itself. Favorites can also be written directly through
 * OrmModel by the add helper. The sorted helper reads them back as "title sort" strings, so the
 * order kept in the database can be compared with one list equality after gestures on the list.
 */
package com.pritatra.qtaiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.pritatra.qtaiwan.common.StringHelper;
import com.pritatra.qtaiwan.coredata.Favorite;
import com.pritatra.qtaiwan.coredata.OrmModel;
import com.pritatra.qtaiwan.manager.GSAppInfo;
import com.pritatra.qtaiwan.tabbarcontrollers.FavoriteFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.PushMessageFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.topbarcontrollers.IconFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.topbarcontrollers.LinkFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.topbarcontrollers.ListFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.topbarcontrollers.TextFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

    @Before
    public void setUp() {
        // Only resets the app; each test opens the main screen itself.
        Host.begin();
    }

    /**
     * Adds About Us from its text page and Shops from its list page, each confirmed with the
     * alert's positive button; the Favorites tab then lists them in that order, and rows 0 and 1
     * reopen those same pages.
     */
    @Test
    public void rightItem1AddsThePageAndTheFavoritesTabListsThemInOrderAndOpensThem() {
        Host.mainScreen("1955yes_en/");
        Taps.item("About Us");
        Taps.until(TextFragment.class);
        Taps.navigation(R.id.imageButton_navigationbar_rightitem1);
        Taps.answer("Added to your favorites.", AlertDialog.BUTTON_POSITIVE);
        // The left item goes back to the root icon page before the second add.
        Taps.navigation(R.id.imageButton_navigationbar_leftitem);
        Taps.until(IconFragment.class);
        Taps.item("Shops");
        Taps.until(ListFragment.class);
        Taps.navigation(R.id.imageButton_navigationbar_rightitem1);
        Taps.answer("Added to your favorites.", AlertDialog.BUTTON_POSITIVE);

        Taps.tab(R.id.tabbarItem2);
        FavoriteFragment favorites = Taps.until(FavoriteFragment.class);
        // Each row shows the day its favorite was added, in yyyy/MM/dd form, so both rows read
        // today.
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        // Host.texts walks the rows in layout order, giving title then date for each row.
        assertEquals(Arrays.asList("About Us", today, "Shops", today), Host.texts(favorites.getView()));

        Taps.row(0);
        assertTrue(Taps.until(TextFragment.class).textContent.contains("A guide to the shops and sights of the city."));
        Taps.navigation(R.id.imageButton_navigationbar_leftitem);
        Taps.until(FavoriteFragment.class);
        Taps.row(1);
        assertTrue(Host.texts(Taps.until(ListFragment.class).getView()).contains("Tea House"));
    }

    /**
     * Favorites of link, e-book and news items open the same page types as from the root: the
     * first two as LinkFragment with their file URLs, the third as the news page.
     */
    @Test
    public void aFavoriteLinkEbookOrNewsOpensItsPage() {
        Host.mainScreen("1955yes_en/");
        add("Website", "E-book", "News");
        Taps.tab(R.id.tabbarItem2);
        Taps.until(FavoriteFragment.class);

        Taps.row(0);
        // linkUrl goes through StringHelper.UTF8Decode before it is compared with the plain server
        // URL.
        assertEquals(Host.server.baseUrl() + "files/website.html", StringHelper.UTF8Decode(Taps.until(LinkFragment.class).linkUrl));
        Taps.navigation(R.id.imageButton_navigationbar_leftitem);
        Taps.until(FavoriteFragment.class);
        Taps.row(1);
        assertEquals(Host.server.baseUrl() + "files/ebook.html", StringHelper.UTF8Decode(Taps.until(LinkFragment.class).linkUrl));
        Taps.navigation(R.id.imageButton_navigationbar_leftitem);
        Taps.until(FavoriteFragment.class);
        Taps.row(2);
        assertTrue(Host.texts(Taps.until(PushMessageFragment.class).getView()).contains("Spring sale"));
    }

    /**
     * Sort values run from 1 in list order: dragging row 0 onto row 2 gives Website 1, E-book 2,
     * About Us 3, and dragging it back restores the first order. Deleting the first row after a
     * long press renumbers the two left from 1 and leaves two rows in the list.
     */
    @Test
    public void draggingByTheDropIconAndDeletingByALongPressRewriteTheSortValues() {
        Host.mainScreen("1955yes_en/");
        add("About Us", "Website", "E-book");
        Taps.tab(R.id.tabbarItem2);
        Taps.until(FavoriteFragment.class);

        drag(0, 2);
        assertEquals(Arrays.asList("Website 1", "E-book 2", "About Us 3"), sorted());
        drag(2, 0);
        assertEquals(Arrays.asList("About Us 1", "Website 2", "E-book 3"), sorted());

        // A long press asks before deleting; the positive button confirms.
        Taps.rowView(0).performLongClick();
        Taps.answer("Delete this favorite?", AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Website 1", "E-book 2"), sorted());
        assertEquals(2, Taps.list().getCount());
    }

    /**
     * Lifting the finger half a row below the last row's bottom puts it over no row, so the sort
     * values stay 1, 2, 3; for a last row spanning y 200 to 300 the drop is at y 350.
     */
    @Test
    public void aDragThatEndsBeforeTheFingerReachesARowKeepsTheOrder() {
        Host.mainScreen("1955yes_en/");
        add("About Us", "Website", "E-book");
        Taps.tab(R.id.tabbarItem2);
        Taps.until(FavoriteFragment.class);

        View last = Taps.rowView(2);
        drag(1, last.getBottom() + last.getHeight() / 2f);
        assertEquals(Arrays.asList("About Us 1", "Website 2", "E-book 3"), sorted());
    }

    /**
     * The negative answer to the long press's prompt keeps the favorite, and a following tap on
     * that row must still open its page.
     */
    @Test
    public void aTapAfterALongPressWhosePromptWasAnsweredOpensTheFavorite() {
        Host.mainScreen("1955yes_en/");
        add("About Us", "Website");
        Taps.tab(R.id.tabbarItem2);
        Taps.until(FavoriteFragment.class);

        Taps.rowView(0).performLongClick();
        Taps.answer("Delete this favorite?", AlertDialog.BUTTON_NEGATIVE);
        Taps.row(0);
        assertTrue(Taps.until(TextFragment.class).textContent.contains("A guide to the shops and sights of the city."));
    }

    /** Adds the root page's items with these titles, as right item 1 does. */
    private static void add(String... titles) {
        // Each title is matched against every root item, so a title found twice is added twice and
        // an unknown one adds nothing; favorites are added in the order the titles are given.
        for (String title : titles) {
            for (GSAppInfo item : GSAppDelegate.sharedApplication().dataSourceObject.appInfos) {
                if (title.equals(item.iconTitle)) {
                    OrmModel.getInstance().addFovoriteWithAppInfo(item);
                }
            }
        }
    }

    /** Holds a row's drop icon, moves the finger over another row and lifts it. */
    private static void drag(int from, int to) {
        // Aims at the target row's vertical middle: a row with top 120 and height 60 gives y 150.
        drag(from, Taps.rowView(to).getTop() + Taps.rowView(to).getHeight() / 2f);
    }

    /** Holds a row's drop icon, moves the finger down or up the list to this height and lifts it. */
    private static void drag(int from, float toY) {
        // Events go to the ListView rather than the row, so all coordinates below are relative to
        // the list.
        ListView list = (ListView) Taps.list();
        View row = Taps.rowView(from);
        View drop = row.findViewById(R.id.imageView_drop);
        // The drop icon's centre in list coordinates: the row's offset in the list, plus the
        // icon's offset in its parent, plus half the icon's size; for example row top 60, icon top
        // 10 and height 40 give y 90.
        float x = row.getLeft() + drop.getLeft() + drop.getWidth() / 2f;
        float y = row.getTop() + drop.getTop() + drop.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, x, y);
        // A midway move comes first, so the list sees movement before the finger reaches the
        // target.
        touch(list, down, MotionEvent.ACTION_MOVE, x, (y + toY) / 2);
        touch(list, down, MotionEvent.ACTION_MOVE, x, toY);
        // Lifting at the target ends the drag there; Host.step then runs what the list posted.
        touch(list, down, MotionEvent.ACTION_UP, x, toY);
        Host.step(100);
    }

    /**
     * Every event shares the gesture's down time and takes the current uptime as its own time; it
     * is recycled right after dispatch, since nothing keeps it.
     */
    private static void touch(View view, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @SuppressWarnings("unchecked")
    private static List<String> sorted() {
        List<String> out = new ArrayList<>();
        // The result of getFavorites is cast unchecked to List<Favorite>; each entry is the title,
        // a space and the sort value.
        for (Favorite favorite : (List<Favorite>) OrmModel.getInstance().getFavorites()) {
            out.add(favorite.getIconTitle() + " " + favorite.getSort());
        }
        return out;
    }
}
