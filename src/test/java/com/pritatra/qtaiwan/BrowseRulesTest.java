/*
 * Runs under Robolectric so that GSListView can be built with a real application context. Each
 * test starts from Host.begin. The helpers build GSAppInfo and GSResponseObject values carrying
 * only the ids and group path that these rules read.
 */
package com.pritatra.qtaiwan;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;

import com.pritatra.qtaiwan.common.GSIndexPath;
import com.pritatra.qtaiwan.common.GSListView;
import com.pritatra.qtaiwan.manager.GSAppInfo;
import com.pritatra.qtaiwan.manager.GSResponseObject;
import com.pritatra.qtaiwan.manager.GSResponseObjects;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The rules browsing rests on: where back goes (the group path), how loaded pages are kept and found, how list rows are typed. */
@RunWith(RobolectricTestRunner.class)
public class BrowseRulesTest {

    /**
     * Runs before every test; the store tests then add to GSResponseObjects only through its
     * static methods.
     */
    @Before
    public void setUp() {
        Host.begin();
    }

    /**
     * Ids go in as strings, while queryIdAtPathIndex answers with numbers: "11" in, 11 out.
     */
    private static GSAppInfo app(String id, String fatherId, String groupPath) {
        GSAppInfo app = new GSAppInfo();
        app.setAppId(id);
        app.setFatherId(fatherId);
        app.groupPath = groupPath;
        return app;
    }

    /**
     * objectId is set to the given father id, the key the store replaces by and that queries look
     * up.
     */
    private static GSResponseObject page(int fatherId) {
        GSResponseObject page = new GSResponseObject();
        page.objectId = fatherId;
        page.appInfos = new ArrayList<>();
        return page;
    }

    /**
     * For "0|1|11", index 1 gives 1 and index 2 gives 11. An index past the end gives 0, as does a
     * null path, and a path starting with an empty segment still gives 11 at index 2.
     */
    @Test
    public void theParentIsTheIdAtThePagesDepthInItsGroupPath() {
        GSAppInfo teaHouse = app("111", "11", "0|1|11");
        assertEquals(11, (int) teaHouse.queryIdAtPathIndex(2));
        assertEquals(1, (int) teaHouse.queryIdAtPathIndex(1));
        assertEquals(0, (int) teaHouse.queryIdAtPathIndex(3));
        assertEquals(11, (int) app("111", "11", "|1|11").queryIdAtPathIndex(2));
        assertEquals(0, (int) app("1", "0", null).queryIdAtPathIndex(1));
        // segments before the root (id 0) are dropped, however many
        assertEquals(1, (int) app("111", "11", "5|6|7|0|1|11").queryIdAtPathIndex(2));

        // from a page opened out of order (search results, favorites): its father, or the one above it
        assertEquals(11, (int) teaHouse.queryIdAtPathIndexFromFavoriteParentWherePopToCoverflow(false));
        // With true it goes one level further up: the father 11 ends the path, so the id before
        // it, 1, is returned.
        assertEquals(1, (int) teaHouse.queryIdAtPathIndexFromFavoriteParentWherePopToCoverflow(true));
        // A father id that is not in the path, 99 here, gives 0.
        assertEquals(0, (int) app("111", "99", "0|1|11").queryIdAtPathIndexFromFavoriteParentWherePopToCoverflow(false));
    }

    /**
     * A page with an id already stored removes the old one and is appended, so the order becomes
     * gallery, then newShops. Id 1 is the exception: the first one stays and a second add is
     * dropped, leaving three pages.
     */
    @Test
    public void theStoreReplacesByIdAndMovesTheNewOneLastButKeepsTheFirstRootPage() {
        GSResponseObjects store = GSResponseObjects.createOnce();
        GSResponseObject shops = page(11), gallery = page(12), newShops = page(11);
        GSResponseObjects.addObject(shops);
        GSResponseObjects.addObject(gallery);
        GSResponseObjects.addObject(newShops);
        assertEquals(asList(gallery, newShops), store.responseObjects);

        GSResponseObject root = page(1);
        GSResponseObjects.addObject(root);
        GSResponseObjects.addObject(page(1));
        assertSame(root, GSResponseObject.queryResposeObjectWithId(1));
        assertEquals(3, store.responseObjects.size());

        // App entries follow the same replace-and-append rule in their own list, keyed by app id;
        // a string is neither kind and leaves responseAppInfos unchanged.
        GSAppInfo shopsApp = app("11", "1", "0|1"), galleryApp = app("12", "1", "0|1"), newShopsApp = app("11", "1", "0|1");
        GSResponseObjects.addObject(shopsApp);
        GSResponseObjects.addObject(galleryApp);
        GSResponseObjects.addObject(newShopsApp);
        GSResponseObjects.addObject("neither");
        assertEquals(asList(galleryApp, newShopsApp), store.responseAppInfos);
    }

    /**
     * The list is returned right after queryWithMode, so these checks rely on the completion
     * running before that call returns.
     */
    private static List<Object> answers(GSResponseObject.QueryMode mode, int id) {
        List<Object> answers = new ArrayList<>();
        GSResponseObject.queryWithMode(mode, id, new GSResponseObject.QueryObjectCompletion() {
            @Override
            public <T> void completion(T object) {
                answers.add(object);
            }
        });
        return answers;
    }

    @Test
    public void aQueryAnswersOnceWithTheMatchOrNullAndAPageWithoutAFatherIdBreaksNoLookup() {
        GSResponseObject noFather = new GSResponseObject(), shops = page(11);
        GSResponseObjects.addObject(noFather);
        GSResponseObjects.addObject(shops);
        GSAppInfo galleryApp = app("12", "1", "0|1");
        GSResponseObjects.addObject(app("11", "1", "0|1"));
        GSResponseObjects.addObject(galleryApp);

        assertEquals(asList(shops), answers(GSResponseObject.QueryMode.AppPageInfo, 11));
        // A missing id still calls the completion once, with null.
        assertEquals(asList((Object) null), answers(GSResponseObject.QueryMode.AppPageInfo, 13));
        // AppSettingInfo searches the app entries instead of the pages.
        assertEquals(asList(galleryApp), answers(GSResponseObject.QueryMode.AppSettingInfo, 12));
    }

    /**
     * Type numbers cover the item types first, 0 here, and the header takes the next one, 1. That
     * makes two types even though section 0 shows no header.
     */
    @Test
    public void aHeaderShownOnlyInALaterSectionGetsTheTypeAfterTheItemTypes() {
        GSListView list = new GSListView(RuntimeEnvironment.getApplication(), null);
        list.setDataSource(new GSListView.GSListViewDataSource() {
            public int numberOfSectionsInTableView(GSListView listView) { return 2; }
            public boolean showSectionHeaderInListView(GSListView listView, int section) { return section == 1; }
            public View listViewViewForHeaderInSection(GSListView listView, int section) { return null; }
            public int listViewNumberOfRows(GSListView listView, int section) { return 1; }
            public int listViewNumberOfRows(GSListView listView, int block, int section) { return 1; }
            public View listViewItemViewForRow(GSListView listView, GSIndexPath indexPath, View convertView, ViewGroup parent) { return null; }
            public int listViewItemViewTypeCount(GSListView listView) { return 1; }
            public int listViewItemViewType(GSListView listView, GSIndexPath indexPath) { return 0; }
        });
        // rows: section 0's item, section 1's header, section 1's item
        assertEquals(2, list.getAdapter().getViewTypeCount());
        // Position 1 is the header and takes type 1; both items keep the data source's type 0.
        assertEquals(asList(0, 1, 0), asList(list.getAdapter().getItemViewType(0),
                list.getAdapter().getItemViewType(1), list.getAdapter().getItemViewType(2)));
    }
}
