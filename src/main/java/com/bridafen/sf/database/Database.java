/*
 * Stores notification messages in a SQLite table on the shared DBHelper connection, keyed by
 * message id and a trimmed, lowercased client code. doInsert and msgExists open the connection
 * first; the other methods use DBHelper.myDataBase as already opened. Reads and inserts add a tag
 * column to tables created without one, and getAllNotification normalizes stored codes first so
 * that mixed-case rows still match. sqlLiteToRealM moves every row into Realm and then empties the
 * table.
 */
package com.bridafen.sf.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bridafen.sf.RealmDB.Notification;
import com.bridafen.sf.lib.DBHelper;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.SharedPref;
import com.bridafen.sf.www.WebLog;

import io.realm.Realm;

/**
 * Manage all notification entry
 *
 */

public class Database {
    private static String dbName = "notificationDB";

    /**
     * Adds one row, taking the mobile number from shared preferences with an empty default. A null
     * clientCode throws out of the method, because nothing here catches it.
     */
    public static void doInsert(String data, long mtime, int type, int id, Context c, int tag, String clientCode) {
        DBHelper.openDB(c);
        // If the connection did not open, the call stores nothing and reports nothing.
        if (DBHelper.myDataBase.isOpen()) {
            //Create table
            DBHelper.myDataBase.execSQL("create table if not exists " + dbName + "(mobileno TEXT,ccode TEXT,type int,id int,message TEXT,mtime BIGINT);");
            String mobile = ObjectHolder.sharedPref.getValue(SharedPref.MOBILE_NO, "");
            // Codes are stored trimmed and lowercased, e.g. " AB7 " becomes "ab7", which is how
            // every query binds its code.
            clientCode = clientCode.trim().toLowerCase();
            SQLiteStatement insert;
            try {
                // Compiling a select on a missing column throws, and that is how an old table
                // without tag is detected.
                DBHelper.myDataBase.rawQuery("select tag from " + dbName + ";", null);
            } catch (Exception e1) {
                //Means have old table

                DBHelper.myDataBase.execSQL("ALTER TABLE " + dbName + " ADD COLUMN tag int NOT NULL DEFAULT 0;");
            }
            // The seven positional values follow the column order, with tag last because ALTER
            // TABLE appends it after mtime.
            insert = DBHelper.myDataBase.compileStatement("insert into " + dbName + " values(?,?,?,?,?,?,?) ");
            insert.bindString(1, mobile);
            insert.bindString(2, clientCode);
            insert.bindLong(3, type);
            insert.bindLong(4, id);
            insert.bindString(5, data);
            insert.bindLong(6, mtime);
            insert.bindLong(7, tag);
            insert.executeInsert();
        }
    }

    /**
     * Returns one type's rows for a client code, newest mtime first, or null on any exception; the
     * caller owns the cursor. distinct collapses rows that are identical in all five selected
     * columns.
     */
    public static Cursor getAllNotification(int type, String ccode) {
        try {
            // Normalizing first lets rows stored before lowercasing match the lowercased code
            // bound below.
            updateClientCodeDatabase();

            Cursor cur;
            try {
                DBHelper.myDataBase.rawQuery("select tag from " + dbName + ";", null);
            } catch (Exception e) {
                DBHelper.myDataBase.execSQL("ALTER TABLE " + dbName + " ADD COLUMN tag int NOT NULL DEFAULT 0;");
            }
            cur = DBHelper.myDataBase.rawQuery("select distinct message,mtime,tag,id,ccode from " + dbName + " where type=" + type + " and ccode=? ORDER BY mtime  DESC ;", new String[]{ccode.trim().toLowerCase()});
            return cur;
        } catch (Exception e) {
            return null;
        }
    }

    public static void updateClientCodeDatabase() {

        try {
            // Each row's ccode is trimmed and lowercased and written back by id and its old code. A
            // null ccode throws and ends the pass in the catch.
            Cursor cur = DBHelper.myDataBase.rawQuery("select id,ccode from " + dbName + ";", null);
            if (cur != null) {
                while (cur.moveToNext()) {
                    String ccode = cur.getString(1);
                    ccode = ccode.trim().toLowerCase();
                    int id = cur.getInt(0);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("ccode", ccode);
                    // The old value from the cursor is bound so that only that row's original code
                    // is rewritten, e.g. id 3 with "AB7" becomes "ab7".
                    DBHelper.myDataBase.update(dbName, contentValues, "id=" + id + " and ccode=?", new String[]{cur.getString(1)});
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every row with this id and client code, whatever its type; errors are only printed.
     */
    public static void delete(int id, String ccode) {
        try {
            DBHelper.myDataBase.execSQL("delete from " + dbName + " where id=" + id + " and ccode=?;", new Object[]{ccode.trim().toLowerCase()});

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears all rows of one type for a client code.
     */
    public static void deleteAll(int type, String ccode) {
        try {
            DBHelper.myDataBase.execSQL("delete from " + dbName + " where type=" + type + " and ccode=?;", new Object[]{ccode.trim().toLowerCase()});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * True when at least one row has this id and client code; a closed connection or any exception
     * gives false.
     */
    public static boolean msgExists(Context c, int mid, String ccode) {
        try {
            DBHelper.openDB(c);
            if (DBHelper.myDataBase.isOpen()) {
                Cursor cur = DBHelper.myDataBase.rawQuery("select count(*) from " + dbName + " where id = " + mid + " and ccode=?;", new String[]{ccode.trim().toLowerCase()});
                if (cur != null) {
                    while (cur.moveToNext()) {
                        // count(*) yields a single row, so the loop tests one value.
                        if (cur.getInt(0) != 0)
                            return true;
                    }
                }
            }
        } catch (Exception e) {
            WebLog.log(e);
        }
        return false;

    }

    public static void sqlLiteToRealM(Context mContext) {
        try {
            DBHelper.openDB(mContext);
            if (DBHelper.myDataBase.isOpen()) {
                //copy every stored row into Realm, then clear the sqlite table.
                Cursor cur;
                // There is no filter, so rows for all mobile numbers, codes and types move;
                // distinct turns exact duplicate rows into one Realm object.
                cur = DBHelper.myDataBase.rawQuery("select distinct message,mtime,tag,id,ccode,mobileno,type from " + dbName + " ORDER BY mtime  DESC ;", null);
                if (cur != null) {
                    // All copies share one transaction, so the commit stores them together.
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    while (cur.moveToNext()) {
                        String mMessage = cur.getString(0);
                        long mtime = cur.getLong(1);
                        int tag = cur.getInt(2);
                        int id = cur.getInt(3);
                        String ccode = cur.getString(4);
                        String mobileNo = cur.getString(5);
                        int mType = cur.getInt(6);
                        Notification data = new Notification();
                        data.setcCode(ccode);
                        data.setMobileno(mobileNo);
                        data.setId(id);
                        data.setMtime(mtime);
                        data.setTag(tag);
                        data.setType(mType);
                        data.setMessage(mMessage);
                        realm.copyToRealm(data);
                    }
                    realm.commitTransaction();
                    // The delete runs only after every row has been copied. An exception while
                    // reading skips it and leaves the table as it was.
                    DBHelper.myDataBase.execSQL("delete from " + dbName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
