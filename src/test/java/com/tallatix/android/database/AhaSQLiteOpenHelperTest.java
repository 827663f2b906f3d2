/*
 * Tests work on the schema and DAOs that AhaSQLiteOpenHelper sets up, with no app start-up. They
 * check that each listed DAO's table holds the columns the DAO reads, that a station list's
 * stations are found and deleted by the list's id, that content-update instructions touch only
 * their own station's rows, and that recent searches keep their counts and are capped by the
 * insert trigger. The schema check reads the raw database from the helper; the other tests go
 * through the DAO and manager singletons.
 */
package com.tallatix.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tallatix.java.sdk.model.impl.ContentUpdateModelImpl;
import com.tallatix.model.ContentModel;
import com.tallatix.model.SearchRecentValuesModel;
import com.tallatix.model.StationListItem;
import com.tallatix.model.StationModel;
import com.tallatix.model.manager.ContentModelManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AhaSQLiteOpenHelperTest {
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        AhaSQLiteOpenHelper.initialize(RuntimeEnvironment.getApplication());
        db = AhaSQLiteOpenHelper.Instance.getDb();
    }

    /** Every DAO's table exists, created by its own CREATE statement, with the columns the DAO reads. */
    @Test
    public void everyDaoTableHoldsTheDaosColumns() {
        IBaseDao<?>[] daos = {CategoryListDao.Instance, CategoryListItemDao.Instance, StationDetailDao.Instance,
                StationListDao.Instance, StationListItemDao.Instance, ContentModelDao.Instance, StationModelDao.Instance,
                WidgetListModelDao.Instance, WidgetListItemDao.Instance, TwoByOneListDao.Instance,
                BannerListItemDao.Instance, FeatureListDao.Instance, HorizontalListDao.Instance,
                HorizontalListItemDao.Instance, SearchRecentSearchDao.Instance, DownloadContentModelDao.Instance,
                WidgetGroupsModelDao.Instance, WidgetGroupItemDao.Instance, WidgetsPageModelDao.Instance,
                WidgetsPageListItemDao.Instance, TabListDao.Instance, TabListItemDao.Instance,
                WidgetListItemForGroupDao.Instance};
        for (IBaseDao<?> dao : daos) {
            Set<String> columns = new HashSet<>();
            try (Cursor c = db.rawQuery("PRAGMA table_info(" + dao.getTableName() + ")", null)) {
                while (c.moveToNext()) {
                    columns.add(c.getString(c.getColumnIndexOrThrow("name")));
                }
            }
            for (String column : dao.getColumnNameArray()) {
                assertTrue(dao.getTableName() + "." + column, columns.contains(column));
            }
        }
    }

    /** A station list's stations are the stored stations its items name, found and deleted by the list's id. */
    @Test
    public void stationsOfAStationListAreFoundAndDeletedByItsId() {
        for (String smId : Arrays.asList("n-1", "n-2")) {
            StationModel station = new StationModel();
            station.setSmId(smId);
            StationModelDao.Instance.create(station);
        }
        StationListItem item = new StationListItem();
        // The item links list 7 to n-2 by its SmId, and n-1 is in no list, so the lookup returns
        // n-2 alone and the delete leaves n-1 in place.
        item.setStationListId(7);
        item.setStationId("n-2");
        StationListItemDao.Instance.create(item);

        List<StationModel> listed = StationModelDao.Instance.getAllByStationListId(7);
        assertEquals(1, listed.size());
        assertEquals("n-2", listed.get(0).getSmId());
        assertTrue(StationModelDao.Instance.deleteByStationListId(7));
        assertNull(StationModelDao.Instance.getBySmId("n-2"));
        assertNotNull(StationModelDao.Instance.getBySmId("n-1"));
    }

    /** A station's delete and reorder instructions mark only its own rows, not the same content under another station. */
    @Test
    public void contentUpdatesOfOneStationKeepTheSameContentOfAnother() throws Exception {
        // Both stations hold the same content ids, c1 and c2, so any instruction that matched by
        // content id alone would also change s2.
        for (String stationId : Arrays.asList("s1", "s2")) {
            for (String contentId : Arrays.asList("c1", "c2")) {
                ContentModel content = new ContentModel();
                content.setUsrStationId(stationId);
                content.setContentId(contentId);
                ContentModelDao.Instance.create(content);
            }
        }
        StationModel station = new StationModel();
        station.setUsrStationId("s1");
        // The JSON has unquoted keys and values, which org.json's parser accepts. It deletes c1
        // and orders only c1.
        station.setContentUpdate(ContentUpdateModelImpl.fromJSONObject(
                new JSONObject("{instructions: [{delete: [c1]}, {order: [c1]}]}")));
        ContentModelManager.Instance.contentUpdateInstructionDeleteContentIds(station);
        ContentModelManager.Instance.contentUpdateInstructionsReorder(station); // c2 is not in the order
        // Neither s1 row is left, since c1 is deleted and c2 is dropped by the reorder, while both
        // s2 rows remain.
        assertEquals(0, ContentModelDao.Instance.getContentCountByUsrStationId("s1"));
        assertEquals(2, ContentModelDao.Instance.getContentCountByUsrStationId("s2"));
    }

    /** LinkedServicesActivity counts each search; the list comes back most searched first. */
    @Test
    public void recentSearchesKeepCountOrderAndDropTheOldestPastTheLimit() {
        SearchRecentSearchDao dao = SearchRecentSearchDao.Instance;
        dao.add(new SearchRecentValuesModel("Jazz", 1));
        dao.add(new SearchRecentValuesModel("Rock", 1));
        // The new count is the stored count plus one, so Rock goes from 1 to 2 and sorts ahead of
        // Jazz.
        dao.update(new SearchRecentValuesModel("Rock", dao.getNumberOfTimesDataAlreadyInDB("Rock") + 1));
        List<SearchRecentValuesModel> all = dao.getRecentSearchAllvalues();
        assertEquals("Rock", all.get(0).getValue());
        assertEquals(2, all.get(0).getNumber());

        // the insert trigger keeps the 19 newest rows before each insert
        dao.truncate();
        for (int i = 0; i < 1001; i++) {
            SearchRecentValuesModel model = new SearchRecentValuesModel("term" + i, 1);
            // Each i becomes hours, minutes and seconds of one day; for example, i = 1000 gives
            // 00:16:40. Later inserts therefore always carry a later time, and the strings sort in
            // insert order.
            model.setDateTime(String.format("2020-01-01 %02d:%02d:%02d", i / 3600, i / 60 % 60, i % 60));
            dao.add(model);
        }
        // With 19 rows kept before the last insert, the table ends at 20 rows, so the first term
        // is gone and the last one is counted once.
        assertEquals(20, dao.getRowCount());
        assertEquals(0, dao.getNumberOfTimesDataAlreadyInDB("term0"));
        assertEquals(1, dao.getNumberOfTimesDataAlreadyInDB("term1000"));
    }
}
