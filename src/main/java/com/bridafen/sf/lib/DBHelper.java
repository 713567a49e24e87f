/*
 * Keeps one SQLite connection in the static myDataBase, opened read-write from the app's database
 * folder. openDB is the entry point: it reopens only when the handle is null or closed, and first
 * creates the database file through SQLiteOpenHelper if it is missing. The helper's onCreate and
 * onUpgrade are empty, so a newly created file has no tables.
 */
package com.bridafen.sf.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    // The context's database folder, where getReadableDatabase creates the file.
    private static String DB_PATH = "/data/data/com.bridafen.sf/databases/";

    private static String DB_NAME = "sushilfinance.db";

    public static SQLiteDatabase myDataBase;

    private final Context myContext;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, 1);
        this.myContext = context;
        // Overwrites the static path with the context's actual folder, so every later open by any
        // instance uses it.
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
    }

    public void createDataBase() {
        boolean dbExist = checkDataBase();

        if (!dbExist) {
            // Makes SQLiteOpenHelper create the file at version 1.
            this.getReadableDatabase();
        }
    }

    /**
     * Existence is tested by a read-only open; any SQLiteException counts as absent, and a
     * successful probe handle is closed right away.
     */
    public boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        try {
            String myPath = DB_PATH + DB_NAME;
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

        } catch (SQLiteException e) {
            // database doesn't exist yet.

        }

        if (checkDB != null) {
            checkDB.close();
        }

        return checkDB != null ? true : false;
    }


    public SQLiteDatabase openDataBase() {
        //Open the database
        String myPath = DB_PATH + DB_NAME;
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

        return myDataBase;
    }

    @Override
    public synchronized void close() {
        // Closes the shared static handle as well as the helper's own connection.
        if (myDataBase != null) {
            myDataBase.close();
        }
        super.close();
    }

    public static void openDB(Context context) {
        if (myDataBase == null || !myDataBase.isOpen()) {

            DBHelper myDbHelper = new DBHelper(context);
            if (!myDbHelper.checkDataBase()) {
                myDbHelper.createDataBase();
            }
            //Open the database
            myDataBase = myDbHelper.openDataBase();

        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
