/*
 * Opens the SQLite database named DB_NAME at DB_VERSION through SQLiteOpenHelper and holds table
 * and column name constants. Its create and upgrade callbacks run no SQL, so the helper builds no
 * tables itself.
 */
package com.mirazo.callog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper calls onUpgrade only when this number exceeds the version stored in the
     * database file.
     */
    static final int DB_VERSION = 1;

    static final String DB_NAME = "calories-db";

    public static final String TABLE_NAME = "calories_table";
    public static final String CALORIES = "CALORIES";
    public static final String GRAMS = "GRAMS";
    public static final String CAL_PER_100G = "CAL_PER_100G";
    public static final String KJ_PER_100G = "KJ_PER_100G";
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final String DATE = "DATE";
    public static final String TIME = "TIME";
    public static final String CALS = "CALS";

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);

    }

    /**
     * Called once, when the database file is first created; with no statements, the new file holds
     * no tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
