/*
 * Opens the historytaxi.db SQLite file and, on first use, creates one table with the same columns
 * as the custom-station table.
 */
package com.galbetra.app.taxi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 历史站点 historytaxi 表。
 */
public class HistoryTaxiDBHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "historytaxi.db";
	/**
	 * Raising this number makes the framework call onUpgrade with the old and new versions.
	 */
	public static final int DATABASE_VERSON = 1;

	public HistoryTaxiDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSON);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE historytaxi(_id INTEGER PRIMARY KEY AUTOINCREMENT, _lat REAL, _lon REAL, _name TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
