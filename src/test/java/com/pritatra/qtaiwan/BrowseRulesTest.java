package com.pritatra.qtaiwan;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.pritatra.qtaiwan.manager.GSAppInfo;
import com.pritatra.qtaiwan.manager.GSResponseObject;
import com.pritatra.qtaiwan.manager.GSResponseObjects;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules browsing rests on: where back goes (the group path) and how loaded pages are kept. */
@RunWith(RobolectricTestRunner.class)
public class BrowseRulesTest {

    @Before
    public void setUp() {
        Host.begin();
    }

    private static GSAppInfo app(String id, String fatherId, String groupPath) {
        GSAppInfo app = new GSAppInfo();
        app.setAppId(id);
        app.setFatherId(fatherId);
        app.groupPath = groupPath;
        return app;
    }

    private static GSResponseObject page(int fatherId) {
        GSResponseObject page = new GSResponseObject();
        page.objectId = fatherId;
        return page;
    }

    @Test
    public void theParentIsTheIdAtThePagesDepthInItsGroupPath() {
        GSAppInfo teaHouse = app("111", "11", "0|1|11");
        assertEquals(11, (int) teaHouse.queryIdAtPathIndex(2));
        assertEquals(1, (int) teaHouse.queryIdAtPathIndex(1));
        assertEquals(0, (int) teaHouse.queryIdAtPathIndex(3));
        assertEquals(11, (int) app("111", "11", "|1|11").queryIdAtPathIndex(2));
        assertEquals(0, (int) app("1", "0", null).queryIdAtPathIndex(1));

        // from a page opened out of order (search results, favorites): its father, or the one above it
        assertEquals(11, (int) teaHouse.queryIdAtPathIndexFromFavoriteParentWherePopToCoverflow(false));
        assertEquals(1, (int) teaHouse.queryIdAtPathIndexFromFavoriteParentWherePopToCoverflow(true));
        assertEquals(0, (int) app("111", "99", "0|1|11").queryIdAtPathIndexFromFavoriteParentWherePopToCoverflow(false));
    }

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

        GSAppInfo shopsApp = app("11", "1", "0|1"), galleryApp = app("12", "1", "0|1"), newShopsApp = app("11", "1", "0|1");
        GSResponseObjects.addObject(shopsApp);
        GSResponseObjects.addObject(galleryApp);
        GSResponseObjects.addObject(newShopsApp);
        GSResponseObjects.addObject("neither");
        assertEquals(asList(galleryApp, newShopsApp), store.responseAppInfos);
    }
}
