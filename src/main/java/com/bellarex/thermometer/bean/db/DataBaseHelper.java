/*
 * Opens the SQLite file grill.db at schema version 1 and creates the Food and Timer tables the
 * first time it is opened. getInstance keeps one helper, built on the application context, so
 * callers share one helper.
 */
package com.bellarex.thermometer.bean.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database: the custom foods and the timer. Uid is unique so that replace()
 * updates a row instead of adding one.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
    private static DataBaseHelper instance;
    private final Context mContext;

    private DataBaseHelper(Context context) {
        super(context, "grill.db", null, 1);
        mContext = context;
    }

    public static synchronized DataBaseHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        // The argument is normalised to the application context, so a new helper is built only on
        // the first call or when that context differs from the one held.
        if (instance == null || instance.mContext != app) {
            instance = new DataBaseHelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Food (Uid TEXT UNIQUE, Display TEXT, Rare INTEGER, MedRare INTEGER,"
                + " Medium INTEGER, WellDone INTEGER, ResourceId INTEGER)");
        db.execSQL("CREATE TABLE Timer (Uid TEXT UNIQUE, state INTEGER, current INTEGER, total INTEGER)");
    }

    /**
     * Left empty, so raising the version number would open the database without changing any
     * table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
