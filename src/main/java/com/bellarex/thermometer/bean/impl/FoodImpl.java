/*
 * Reads and writes rows of the Food table through the shared database helper. It opens a writable
 * database once in the constructor and reuses it in every call. insert uses replace, so a row that
 * conflicts with a unique key replaces the old one. getFoodByUUID and getFoods map cursor columns
 * onto new Food objects and mark each with Default = 0.
 */
package com.bellarex.thermometer.bean.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.bellarex.thermometer.bean.db.DataBaseHelper;
import com.bellarex.thermometer.entities.Food;

import java.util.ArrayList;

public class FoodImpl {
	SQLiteOpenHelper mSQLiteOpenHelper;
	private SQLiteDatabase db = null;
	private Context mContext;
	public FoodImpl(Context context){
		mContext =context;
		mSQLiteOpenHelper = DataBaseHelper.getInstance(context);
		db = mSQLiteOpenHelper.getWritableDatabase();
	}
	
	public long insert(Food food){
		ContentValues mContentValues = new ContentValues();
        long r=-1;
        try {
            mContentValues.put("Uid", food.Uid);
            mContentValues.put("Display", food.Display);
            mContentValues.put("Rare", food.Rare);
            mContentValues.put("MedRare", food.MedRare);
            mContentValues.put("Medium", food.Medium);
            mContentValues.put("WellDone", food.WellDone);
            mContentValues.put("ResourceId", food.ResourceId);
            // replace deletes any row that conflicts on a unique key before inserting; the result
            // is the new row id, or -1 on error.
            r= db.replace("Food", null, mContentValues);
        } catch (SQLiteException e) {
    		e.printStackTrace();
        }
        return r;
	}
	
	
	
	public Food getFoodByUUID(String uid) {
		String sql = "SELECT * FROM Food WHERE Uid=?";
		Cursor cursor = null;
		Food food = null;
		try {
			cursor = db.rawQuery(sql, new String[] {uid});
			// If several rows match, the last one is returned; with no match, food stays null.
			while (cursor.moveToNext()) {
				food = new Food();
				food.Uid = cursor.getString(cursor.getColumnIndex("Uid"));
				food.Display = cursor.getString(cursor.getColumnIndex("Display"));
				food.Rare = cursor.getInt(cursor.getColumnIndex("Rare"));
				food.MedRare = cursor.getInt(cursor.getColumnIndex("MedRare"));
				food.Medium = cursor.getInt(cursor.getColumnIndex("Medium"));
				food.WellDone = cursor.getInt(cursor.getColumnIndex("WellDone"));
				food.Default = 0;
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			// Any SQLite error during the lookup yields null, the same as no match.
			food = null;
		}
		return food ;
	}
	
	public ArrayList<Food> getFoods() {
		ArrayList<Food> foods = new ArrayList<Food>();
		String sql = "SELECT * FROM Food";
		// The query runs outside the try, so an SQLiteException from it reaches the caller instead
		// of being logged.
		Cursor cursor = db.rawQuery(sql, null);
		try {
			Food food = null;
			while (cursor.moveToNext()) {
				food = new Food();
				food.Uid = cursor.getString(cursor.getColumnIndex("Uid"));
				food.Display = cursor.getString(cursor.getColumnIndex("Display"));
				food.Rare = cursor.getInt(cursor.getColumnIndex("Rare"));
				food.MedRare = cursor.getInt(cursor.getColumnIndex("MedRare"));
				food.Medium = cursor.getInt(cursor.getColumnIndex("Medium"));
				food.WellDone = cursor.getInt(cursor.getColumnIndex("WellDone"));
				food.ResourceId = cursor.getInt(cursor.getColumnIndex("ResourceId"));
				food.Default = 0;
				foods.add(food);
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		// On an error while reading rows, the foods read before it are still returned.
		return foods;
	}
	
	public void delete(String foodId) {
		String sql = "delete from Food WHERE Uid=? ";
		// Deleting an id that has no row changes nothing.
		db.execSQL(sql, new String[] {foodId});
	}
}
