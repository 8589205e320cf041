/*
 * Stores GrillTimer state (Uid, state, current, total) in the Timer table through the shared
 * database helper. A writable database is opened once in the constructor and used by every method.
 * insert writes with replace, and the two readers map each cursor row onto a new GrillTimer.
 */
package com.bellarex.thermometer.bean.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.bellarex.thermometer.bean.db.DataBaseHelper;
import com.bellarex.thermometer.entities.GrillTimer;

import java.util.ArrayList;

public class TimerImpl {
	SQLiteOpenHelper mSQLiteOpenHelper;
	private SQLiteDatabase db = null;
	private Context mContext;
	public TimerImpl(Context context){
		mContext =context;
		mSQLiteOpenHelper = DataBaseHelper.getInstance(context);
		db = mSQLiteOpenHelper.getWritableDatabase();
	}
	
	public long insert(GrillTimer timer){
		ContentValues mContentValues = new ContentValues();
        long r=-1;
        try {
            mContentValues.put("Uid", timer.Uid);
            mContentValues.put("state", timer.state);
            mContentValues.put("current", timer.current);
            mContentValues.put("total", timer.total);
            // A row that conflicts on a unique key is replaced, so saving the same timer again
            // overwrites it; the result is the row id, or -1 on error.
            r= db.replace("Timer", null, mContentValues);
        } catch (SQLiteException e) {
    		e.printStackTrace();
        }
        return r;
	}
	
	
	
	public GrillTimer getTimerByUUID(String uid) {
		String sql = "SELECT * FROM Timer WHERE Uid=?";
		Cursor cursor = null;
		GrillTimer timer = null;
		try {
			cursor = db.rawQuery(sql, new String[] {uid});
			// With several matching rows, the last one wins; with none, timer stays null.
			while (cursor.moveToNext()) {
				timer = new GrillTimer();
				timer.Uid = cursor.getString(cursor.getColumnIndex("Uid"));
				timer.state = cursor.getInt(cursor.getColumnIndex("state"));
				timer.current = cursor.getInt(cursor.getColumnIndex("current"));
				timer.total = cursor.getInt(cursor.getColumnIndex("total"));
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			// An SQLite error during the lookup also returns null, so callers cannot tell it from
			// a missing timer.
			timer = null;
		}
		return timer ;
	}
	
	public ArrayList<GrillTimer> getTimers() {
		ArrayList<GrillTimer> timers = new ArrayList<GrillTimer>();
		String sql = "SELECT * FROM Timer";
		// This query is outside the try, so an exception from it propagates to the caller.
		Cursor cursor = db.rawQuery(sql, null);
		try {
			GrillTimer timer = null;
			while (cursor.moveToNext()) {
				timer = new GrillTimer();
				timer.Uid = cursor.getString(cursor.getColumnIndex("Uid"));
				timer.state = cursor.getInt(cursor.getColumnIndex("state"));
				timer.current = cursor.getInt(cursor.getColumnIndex("current"));
				timer.total = cursor.getInt(cursor.getColumnIndex("total"));
				timers.add(timer);
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		// On an error while reading, the timers read so far are still returned.
		return timers;
	}
	
	public void delete(String timerId) {
		String sql = "delete from Timer WHERE Uid=? ";
		// Removes the row with this Uid; an unknown id changes nothing.
		db.execSQL(sql, new String[] {timerId});
	}
}
