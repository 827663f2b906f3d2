/*
 * Tests run the provider against the database AhaSQLiteOpenHelper opens, through the app's
 * ContentResolver, and check insert, query, update and delete for station, content and widget-page
 * rows. They also check that DAOs and managers agree with what the provider stores. The restore
 * tests write station and content rows through the provider, call the API's database restore, and
 * wait for its worker threads before reading StationManagerImpl. The widget tests save groups and
 * pages through WidgetListManager, then read them back by server key or row id. Several tests
 * build their ids from System.nanoTime, so a lookup by id finds only the rows that test wrote.
 */
package com.tallatix.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tallatix.android.database.AhaSQLiteOpenHelper;
import com.tallatix.android.database.ContentModelDao;
import com.tallatix.android.database.StationModelDao;
import com.tallatix.android.database.WidgetListManager;
import com.tallatix.android.database.WidgetsPageListItemDao;
import com.tallatix.android.database.WidgetsPageModelDao;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.impl.BookmarkingManager;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.StationManagerImpl;
import com.tallatix.java.sdk.stationmanager.WidgetGroupsBase;
import com.tallatix.java.sdk.stationmanager.WidgetsPageBase;
import com.tallatix.model.ContentModel;
import com.tallatix.model.StationModel;
import com.tallatix.model.TabList;
import com.tallatix.model.WidgetGroupsModel;
import com.tallatix.model.WidgetListModel;
import com.tallatix.model.WidgetsPageListItem;
import com.tallatix.model.WidgetsPageListModel;
import com.tallatix.model.manager.ContentModelManager;
import com.tallatix.protocol.Api;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The provider declared in the manifest serves the app's tables through their CONTENT_URIs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the data layer alone, without the app's start-up
public class AhaContentProviderTest {
    /**
     * Server key for the widget groups test and for the home list and group inside the page test,
     * whose WIDGETGROUPS item is expected to carry it back as extra01.
     */
    private static final String HOME = "CategoriesPage?categoryPath=home";
    private Context context;
    private ContentResolver cr;

    /**
     * The helper is initialized before each test because every DAO, manager and resolver call
     * below reads and writes the database it opens.
     */
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AhaSQLiteOpenHelper.initialize(context);
        cr = context.getContentResolver();
    }

    /**
     * The projection puts _id first, so the wanted column is at index 1. An empty result gives
     * null, which the delete checks rely on; try-with-resources closes the cursor on every path.
     */
    private String queryOne(Uri uri, String column, String where, String... args) {
        try (Cursor c = cr.query(uri, new String[] {"_id", column}, where, args, null)) {
            return c.moveToFirst() ? c.getString(1) : null;
        }
    }

    @Test
    public void stationAndContentRowsInsertQueryUpdateDelete() {
        StationModel station = new StationModel();
        station.setUsrStationId("u1");
        station.setName("Jazz");
        station.setStationClass("lbs");
        // The returned URI ends in the new row's id, so the item URI built from it makes update
        // and delete touch this row alone.
        Uri stationRow = cr.insert(StationModelCpHelper.CONTENT_URI, StationModelDao.Instance.asContentValues(station));
        Uri stationItem = ContentUris.withAppendedId(StationModelCpHelper.CONTENT_URI, Long.parseLong(stationRow.getLastPathSegment()));
        // The query expects the new row to hold 0 in both IsDeleted and IsExcluded; a row missing
        // either would make queryOne return null.
        assertEquals("Jazz", queryOne(StationModelCpHelper.CONTENT_URI, "Name", "StationClass = 'lbs' and IsDeleted = 0 and IsExcluded = 0"));
        ContentValues rename = new ContentValues();
        rename.put("Name", "Blues");
        // An item URI with no where clause must match exactly the one row.
        assertEquals(1, cr.update(stationItem, rename, null, null));
        assertEquals("Blues", queryOne(stationItem, "Name", null));
        assertEquals(1, cr.delete(stationItem, null, null));
        assertEquals(null, queryOne(stationItem, "Name", null));

        ContentModel content = new ContentModel();
        content.setUsrStationId("u1");
        content.setContentId("c1");
        content.setTitle("News");
        cr.insert(ContentModelCpHelper.CONTENT_URI, ContentModelDao.Instance.asContentValues(content));
        assertEquals("News", queryOne(ContentModelCpHelper.CONTENT_URI, "Title", "UsrStationId = ? and IsDeleted = 0", "u1"));
        ContentValues retitle = new ContentValues();
        retitle.put("Title", "Sports");
        // This update goes through the table URI and narrows by ContentId, and the count of 1
        // shows that only the c1 row matched.
        assertEquals(1, cr.update(ContentModelCpHelper.CONTENT_URI, retitle, "ContentId = ?", new String[] {"c1"}));
        assertEquals("Sports", queryOne(ContentModelCpHelper.CONTENT_URI, "Title", "ContentId = ?", "c1"));
        // The manager is initialized with the context before deleteContent is called.
        ContentModelManager.Instance.initialize(context);
        ContentModelManager.Instance.deleteContent("u1", "c1");
        // After the manager's delete, the row no longer appears through the provider at all, even
        // with no IsDeleted filter in the query.
        assertEquals(null, queryOne(ContentModelCpHelper.CONTENT_URI, "Title", "ContentId = ?", "c1"));
    }

    @Test
    public void storedStationsAreRestoredEachWithItsOwnLastPlayedContent() throws Exception {
        String played = "p" + System.nanoTime(), unplayed = "q" + System.nanoTime();
        // The middle station has a null UsrStationId and sits between the other two, so restoring
        // it must not disturb them.
        for (String id : new String[] {played, null, unplayed}) {
            StationModel station = new StationModel();
            station.setUsrStationId(id);
            // For the null id the SmId is built from the played id with an x in front, for example
            // sm-xp123, so it cannot clash with the other two SmIds.
            station.setSmId("sm-" + (id == null ? "x" + played : id));
            station.setStationStateVer(1L);
            station.setLastPlayedContent(played.equals(id) ? "c1" : null);
            station.setActionDefs(new ArrayList<>());
            cr.insert(StationModelCpHelper.CONTENT_URI, StationModelDao.Instance.asContentValues(station));
        }
        restoreStoredStations();
        // Bookmarks are read back under NEW followed by the UsrStationId. The played station gets
        // c1 and the unplayed one gets none, so one station's last-played content does not leak
        // into another.
        assertEquals("c1", BookmarkingManager.Instance.getLastPlayedContentId("NEW" + played));
        assertNotNull(StationManagerImpl.Instance.getBySmId("sm-" + unplayed));
        assertNull(BookmarkingManager.Instance.getLastPlayedContentId("NEW" + unplayed));
    }

    /** Restores the stored stations and waits until their content is attached. */
    private static void restoreStoredStations() throws InterruptedException {
        // Only threads alive when getAllStackTraces is called are joined; a runner that has
        // already finished needs no wait. Each join waits at most ten seconds, and any thread
        // still running after that is left as it is.
        Api.Instance.getAllStationFromDB();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().endsWith("StationDescriptionRunnable")) {
                t.join(10000);
            }
        }
    }

    @Test
    public void restoredContentOffersTheActionsItsStationDefines() throws Exception {
        String id = "a" + System.nanoTime();
        StationModel station = new StationModel();
        station.setUsrStationId(id);
        station.setSmId("sm-" + id);
        station.setStationStateVer(1L);
        // Here the action definitions go in as a JSON string naming a single PAUSE action, unlike
        // the empty list the earlier test sets.
        station.setActionDefs("[{\"actionId\":\"PAUSE\"}]");
        cr.insert(StationModelCpHelper.CONTENT_URI, StationModelDao.Instance.asContentValues(station));
        ContentModel content = new ContentModel();
        content.setUsrStationId(id);
        content.setContentId("c1");
        cr.insert(ContentModelCpHelper.CONTENT_URI, ContentModelDao.Instance.asContentValues(content));
        restoreStoredStations();
        // Only one content row was inserted for this station, so the first entry in the restored
        // content list is c1.
        ContentImpl restored = (ContentImpl) StationManagerImpl.Instance.getBySmId("sm-" + id).getContentList().get(0);
        assertEquals(Arrays.asList(ContentAction.PAUSE), Arrays.asList(restored.getAvailableActions()));
    }

    /**
     * The tab and widget lists are empty, so the page base URL is the only thing that tells the
     * saved lists apart.
     */
    private static TabList tabList(String pageBaseUrl) {
        TabList tabs = new TabList();
        tabs.setPageBaseUrl(pageBaseUrl);
        tabs.setTabList(new ArrayList<>());
        tabs.setTabWidgetsList(new ArrayList<>());
        return tabs;
    }

    @Test
    public void widgetGroupsReadBackEachOfTheirTabLists() {
        WidgetGroupsModel groups = new WidgetGroupsModel();
        groups.setServerKey(HOME);
        groups.setWidgetGroupsList(Arrays.<WidgetGroupsBase>asList(tabList("news"), tabList("sports")));
        WidgetListManager.saveWidgetGroupsByKey(groups, context);

        // The groups are read back in the order they were saved, news first and then sports.
        List<WidgetGroupsBase> stored = WidgetListManager.readWidgetGroupsListItems(groups).getWidgetGroupsList();
        assertEquals(2, stored.size());
        assertEquals("news", ((TabList) stored.get(0)).getPageBaseUrl());
        assertEquals("sports", ((TabList) stored.get(1)).getPageBaseUrl());
    }

    @Test
    public void widgetsPageRowIsSavedWithItsPagesUpdatedAndDeleted() {
        String key = "CategoriesPage?categoryPath=music";
        WidgetsPageListModel page = new WidgetsPageListModel();
        page.setServerKey(key);
        page.setRestStatus("getting");
        // The page row is stored first with RestStatus getting, and the update further down
        // changes it to atRest.
        cr.insert(WidgetsPageListModelCpHelper.CONTENT_URI, WidgetsPageModelDao.Instance.asContentValues(page));

        // the seeded home list and group rows become the page's two pages
        WidgetListModel list = new WidgetListModel();
        list.setServerKey(HOME);
        list.setWidgetList(new ArrayList<>());
        WidgetGroupsModel groups = new WidgetGroupsModel();
        groups.setServerKey(HOME);
        groups.setWidgetGroupsList(new ArrayList<>());
        page.setWidgetsPageList(Arrays.<WidgetsPageBase>asList(list, groups));
        WidgetListManager.saveWidgetsPageByKey(page, context);

        WidgetsPageListModel stored;
        // The page is found by its server key, and asModel reads the row under the cursor, giving
        // the id its items are filed under.
        try (Cursor c = cr.query(WidgetsPageListModelCpHelper.CONTENT_URI, WidgetsPageListModelCpHelper.sAllColumns,
                "ServerKey = ?", new String[] {key}, null)) {
            assertTrue(c.moveToFirst());
            stored = WidgetsPageModelDao.Instance.asModel(c);
        }
        // There are two items, one per page, in the order the page list held them: the WIDGETS
        // list first, then the WIDGETGROUPS group.
        List<WidgetsPageListItem> items = WidgetsPageListItemDao.Instance.getAllByWidgetListId(stored.getId());
        assertEquals(2, items.size());
        assertEquals("WIDGETS", items.get(0).getWidgetType());
        assertEquals("WIDGETGROUPS", items.get(1).getWidgetType());
        assertEquals(HOME, items.get(1).getExtra01());

        page.setRestStatus("atRest");
        Uri syncUri = WidgetsPageListModelCpHelper.CONTENT_URI.buildUpon().appendQueryParameter("callerIsSyncAdapter", "true").build();
        // The update matches by ServerKey, and the count of 1 shows that only this page's row
        // changed.
        assertEquals(1, cr.update(syncUri, WidgetsPageModelDao.Instance.asContentValues(page), "ServerKey = ?", new String[] {key}));
        assertEquals("atRest", queryOne(syncUri, "RestStatus", "ServerKey = ?", key));

        // The row is deleted by its id, and afterwards the DAO's lookup by the same key finds
        // nothing.
        assertEquals(1, cr.delete(ContentUris.withAppendedId(WidgetsPageListModelCpHelper.CONTENT_URI, stored.getId()), null, null));
        assertEquals(null, WidgetsPageModelDao.Instance.getByKey(key));
    }
}
