/*
 * Robolectric tests of SQLiteDBManager on the g_radars table, plus RadarsList reading the same
 * store. setUp opens a new manager before each test; tests that hand over to RadarsList close it
 * first. Helpers insert rows from JSON and join ids into one string to check their order.
 */
package ge.getgocha.com.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import ge.getgocha.com.TestHost;
import ge.getgocha.com.lib.MyConfig;
import ge.getgocha.com.radar.RadarsList;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    private Application app;
    private DatabaseManager db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Opened in setUp, so each test starts with an open database.
        db = new SQLiteDBManager(app, MyConfig.DB_NAME, MyConfig.DB_VERSION);
        db.openDatabase();
    }

    private void insertRadars(int count) {
        // Ids run from 1 to count, and each latitude is 41 followed by the id as decimals, e.g. id
        // 3 gets 41.3; every row shares lon 44.8 and maxspeed 60.
        for (int id = 1; id <= count; id++)
            db.insertFromJson("g_radars", "{\"id\":" + id + ",\"address\":\"radar " + id + "\",\"lat\":41." + id
                    + ",\"lon\":44.8,\"maxspeed\":60,\"course\":90}");
    }

    /**
     * Joins ids with no separator, e.g. rows 4, 3, 2, 1 give "4321"; this stays readable only for
     * single-digit ids.
     */
    private String ids(JSONArray rows) throws Exception {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < rows.length(); i++)
            ids.append(rows.getJSONObject(i).getString("id"));
        return ids.toString();
    }

    @Test
    public void openCopiesTheAssetOnceAndReopensTheCopy() {
        assertTrue(new File(app.getFilesDir(), "1.radar.db").exists());
        insertRadars(1);
        db.closeDatabase();

        // The row must survive the close and reopen, showing that the reopened database is the
        // existing copy.
        db.openDatabase();
        assertEquals(1, db.selectAsJsonArray("g_radars").length());
    }

    @Test
    public void updateOrInsertInsertsThenUpdatesTheSameIdAndSkipsUnknownKeys() throws Exception {
        // Inserts id 7 and drops the key that matches no column; the second call updates only
        // address, so lat stays 41.7.
        assertTrue(db.updateOrInsertFromJson("g_radars", "{\"id\":7,\"address\":\"old\",\"lat\":41.7,\"unknown\":1}", "id"));
        assertTrue(db.updateOrInsertFromJson("g_radars", "{\"id\":7,\"address\":\"new\"}", "id"));
        // Returns false for an unknown id and inserts nothing, so only one row remains.
        assertFalse(db.updateFromJson("g_radars", "{\"id\":8,\"address\":\"none\"}", "id"));

        JSONArray rows = db.selectAsJsonArray("g_radars");
        assertEquals(1, rows.length());
        assertEquals("new", rows.getJSONObject(0).getString("address"));
        assertEquals(41.7, rows.getJSONObject(0).getDouble("lat"), 0);
        // Course was never set, so a null column is left out of the returned object.
        assertFalse(rows.getJSONObject(0).has("course"));
    }

    @Test
    public void sortingLimitAndOffsetPickTheRows() throws Exception {
        insertRadars(4);
        // Sorts by id descending; the one-element pair is expected to be skipped.
        String[][] byIdDown = {{"id", "desc"}, {"ignored"}};

        assertEquals("4321", ids(db.selectAsJsonArray("g_radars", byIdDown, -1, -1)));
        assertEquals("4321", ids(db.selectAsJsonArray("g_radars", byIdDown, 10, 0)));
        // Limit 2 and offset 1 skip id 4 and take 3 and 2.
        assertEquals("32", ids(db.selectAsJsonArray("g_radars", byIdDown, 2, 1)));
        // Sorting by lat ascending gives ids 1 to 4; offset 1 with limit 1 leaves id 2.
        assertEquals("2", ids(db.selectAsJsonArray("select * from g_radars where maxspeed = ?", new String[]{"60"},
                new String[][]{{"lat", "asc"}}, 1, 1)));
    }

    @Test
    public void rawQueriesAndClearTable() {
        db.execSQL("insert into g_radars (id, address) values (5, 'raw')");
        Cursor cursor = db.rawQuery("select address from g_radars where id = ?", new String[]{"5"});
        assertTrue(cursor.moveToFirst());
        assertEquals("raw", cursor.getString(0));
        cursor.close();

        db.clearTable("g_radars");
        assertEquals(0, db.selectAsJsonArray("g_radars").length());
    }

    @Test
    public void radarsListLoadsTheStoreAndFindsTheNearestRadar() throws Exception {
        insertRadars(3);
        // The test's connection is closed before RadarsList reads the store.
        db.closeDatabase();
        RadarsList radars = new RadarsList(app);
        assertNull("nothing before loading", radars.getNearestRadar(41.3, 44.8));

        radars.loadFromDB();
        // Loading finishes later, so the test waits on areRadarsLoaded.
        TestHost.idleUntil(radars::areRadarsLoaded);

        assertEquals(3, radars.getRadars().size());
        // From lat 41.22, radar 2 at 41.2 is 0.02 away and radar 3 at 41.3 is 0.08 away, so id 2
        // is nearest.
        assertEquals(2, (int) radars.getNearestRadar(41.22, 44.8).getId());
    }
}
