/*
 * Tests RealM_DBOperations on the Realm store: lookups by type and by the mobile number held in
 * preferences, case-blind text search, deletes, the age cutoff of deleteHistory, and migration of
 * SQLite rows through Database.sqlLiteToRealM. Inserts take the mobile number current in
 * SharedPref, so insertSamples switches it briefly to place one row under another number. The
 * store lasts for the whole process, so setUp clears types 1, 2 and 4 before each test.
 */
package com.bridafen.sf.RealmDB;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.database.Database;
import com.bridafen.sf.dateutil.DateUtil;
import com.bridafen.sf.lib.DBHelper;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.SharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import io.realm.RealmResults;

/** Stored messages through RealM_DBOperations (MyApplication sets up preferences and Realm). */
@RunWith(RobolectricTestRunner.class)
public class RealM_DBOperationsTest {

    private static final String MOBILE = "9876543210";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The number inserts and lookups use unless a test switches it.
        ObjectHolder.sharedPref.storeData(SharedPref.MOBILE_NO, MOBILE);
        // The store lives as long as the process, so rows of earlier tests are removed.
        for (int type : new int[]{1, 2, 4})
            RealM_DBOperations.deleteAll(type, MOBILE, 0);
    }

    private void insert(String message, long mtime, int type, int id) {
        // The last argument is "M" plus the id.
        RealM_DBOperations.doInsert(message, mtime, type, id, context, 0, "M" + id);
    }

    private static List<String> messages(RealmResults<Notification> rows) {
        List<String> list = new ArrayList<>();
        for (Notification n : rows)
            list.add(n.getMessage());
        return list;
    }

    private void insertSamples() {
        // Type-2 rows at times 100 and 300 and a type-4 row at 200 under MOBILE.
        insert("Bought INFY 10", 100, 2, 1);
        insert("Sold TCS 5", 300, 2, 2);
        insert("Order placed", 200, 4, 3);
        // This row goes in under another number, then MOBILE is restored for the rest of the test.
        ObjectHolder.sharedPref.storeData(SharedPref.MOBILE_NO, "9000000001");
        insert("Sold WIPRO 7", 400, 2, 4);
        ObjectHolder.sharedPref.storeData(SharedPref.MOBILE_NO, MOBILE);
    }

    @Test
    public void findsByTypeAndNumberNewestFirst() {
        insertSamples();

        // Only MOBILE's type-2 rows, highest mtime first: TCS at 300 before INFY at 100.
        assertEquals(Arrays.asList("Sold TCS 5", "Bought INFY 10"), messages(RealM_DBOperations.getAllNotification(2, 0)));
        assertEquals(Arrays.asList("Order placed"), messages(RealM_DBOperations.getAllNotification(4, 0)));
        // Rows keep the mobile number that was current when inserted.
        assertEquals("9876543210", RealM_DBOperations.getAllNotification(2, 0).get(0).getMobileno());
    }

    @Test
    public void searchesMessageTextIgnoringCase() {
        insertSamples();

        assertEquals(Arrays.asList("Bought INFY 10"), messages(RealM_DBOperations.getAllNotification(2, MOBILE, "infy")));
        // searchMsg looks across every number.
        assertEquals(Arrays.asList("Sold WIPRO 7", "Sold TCS 5"), messages(RealM_DBOperations.searchMsg(2, "SOLD")));
        // Type 4 holds no row containing "sold", so the search is empty.
        assertEquals(Collections.emptyList(), messages(RealM_DBOperations.searchMsg(4, "sold")));
    }

    @Test
    public void deletesOneThenAllOfAType() {
        insertSamples();

        // delete removes "Sold TCS 5", leaving only the older type-2 row.
        RealM_DBOperations.delete(2, MOBILE);
        assertEquals(Arrays.asList("Bought INFY 10"), messages(RealM_DBOperations.getAllNotification(2, 0)));

        RealM_DBOperations.deleteAll(2, MOBILE, 0);
        assertEquals(Collections.emptyList(), messages(RealM_DBOperations.getAllNotification(2, 0)));
        // After deleteAll with MOBILE, the search across numbers also finds no type-2 row,
        // including the one stored under the other number.
        assertEquals(Collections.emptyList(), messages(RealM_DBOperations.searchMsg(2, "sold")));
        assertEquals(Arrays.asList("Order placed"), messages(RealM_DBOperations.getAllNotification(4, 0)));
    }

    @Test
    public void deleteHistoryRemovesType1RowsOlderThanTheKeptDays() {
        // Stands in for the app database the app opens at start: its fixed /data/data path does
        // not exist on the test host.
        DBHelper.myDataBase = SQLiteDatabase.create(null);
        // Keep 15 days: a type-1 row 20 days old goes, one 5 days old stays.
        ObjectHolder.sharedPref.storeData(GlobalClass.DeleteHistory, 15);
        insert("old alert", daysAgo(20), 1, 1);
        insert("recent alert", daysAgo(5), 1, 2);
        insert("old trade", daysAgo(20), 2, 3);

        RealM_DBOperations.deleteHistory();

        assertEquals(Arrays.asList("recent alert"), messages(RealM_DBOperations.getAllNotification(1, 0)));
        // The 20-day-old type-2 row survives, so the cutoff applies to type 1 only.
        assertEquals(Arrays.asList("old trade"), messages(RealM_DBOperations.getAllNotification(2, 0)));
    }

    /** An sqlite notificationDB holding the given rows (mobileno, ccode, type, id, message, mtime, tag). */
    private static void oldTable(Object[]... rows) {
        DBHelper.myDataBase = SQLiteDatabase.create(null);
        DBHelper.myDataBase.execSQL("create table notificationDB(mobileno TEXT,ccode TEXT,type int,id int,message TEXT,mtime BIGINT,tag int);");
        for (Object[] row : rows)
            DBHelper.myDataBase.execSQL("insert into notificationDB values(?,?,?,?,?,?,?)", row);
    }

    @Test
    public void migrationCopiesSqliteRowsIntoRealm() {
        // One type-2 row with tag 0 in the SQLite table, found after migration by a lower-case
        // search.
        oldTable(new Object[]{MOBILE, "ab1234", 2, 7, "Bought SBIN 3", 100, 0});

        Database.sqlLiteToRealM(context);

        assertEquals(Arrays.asList("Bought SBIN 3"), messages(RealM_DBOperations.searchMsg(2, "sbin")));
    }

    @Test
    public void codeRewriteKeepsRowsSharingAnIdWithTheirOwnClient() {
        // Both rows share id 7; the first has a padded, upper-case code and the second another
        // client's code.
        oldTable(new Object[]{MOBILE, " AB1 ", 2, 7, "For AB1", 100, 0}, new Object[]{MOBILE, "CD2", 2, 7, "For CD2", 200, 0});

        // Looking up with the lower-case "ab1" must return only the padded " AB1 " row, not the
        // one for CD2.
        Cursor ab1 = Database.getAllNotification(2, "ab1");
        assertEquals(1, ab1.getCount());
        ab1.moveToFirst();
        assertEquals("For AB1", ab1.getString(0));
    }

    private static long daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -days);
        // Converted with DateUtil.toDateNumber so the value has the form deleteHistory compares
        // against.
        return DateUtil.toDateNumber(c.getTime());
    }
}
