/*
 * Keeps system notices in a local SQLite table of four text columns: id, title, content and time.
 * insert writes a batch of notices one row at a time, and selectAll reads every row back
 * newest-first. Both open the database and close it again before returning, so the calls do not
 * share an open handle.
 */
package com.galbetra.app.taxi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galbetra.app.taxi.model.Notice;

import java.util.ArrayList;
import java.util.List;

public class SystemNoticeDBHelper extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME = "notice_db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "table_notice";

	public static final String FIELD_ID = "_id";
	public static final String FIELD_TITLE = "title";
	public static final String FIELD_CONTENT = "content";
	public static final String FIELD_TIME = "time";
	

	public SystemNoticeDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql ="Create table "+TABLE_NAME+"("+FIELD_ID+" varchar(25),"+
                                     FIELD_TITLE+" varchar(10),"+
                                     FIELD_CONTENT+" varchar(100),"+
                                     FIELD_TIME+" varchar(25)"+");";
		
		db.execSQL(sql);
	}

	/**
	 * Any version change discards all stored notices, since the table is dropped and rebuilt
	 * empty.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		  String sql = " DROP TABLE IF EXISTS "+ TABLE_NAME;
		  db.execSQL(sql);
		  onCreate(db);
	}
	
	public List<Notice> selectAll(){
		List<Notice> list =new ArrayList<Notice>();
		SQLiteDatabase db = this.getWritableDatabase();
		// Time is a varchar, so DESC sorts text, not dates; newest-first holds only when time
		// strings are fixed-width and sortable.
		String sql ="select * from "+TABLE_NAME+" ORDER BY "+FIELD_TIME +" DESC";
		Cursor cursor = db.rawQuery(sql, null);
		if(cursor != null){
			while(cursor.moveToNext()){
				Notice notice =new Notice(cursor.getString(0), cursor.getString(1), cursor.getString(2),cursor.getString(3));
				list.add(notice);
			}
		}
		cursor.close();
		db.close();
		return list;
	}
	
	public void insert(List<Notice> list){
		SQLiteDatabase db = this.getWritableDatabase();
		// One ContentValues is reused, and each pass overwrites all four keys, so no value carries
		// over from the previous notice.
		ContentValues cv = new ContentValues();
		for(Notice noc :list){
			cv.put(FIELD_ID, noc.getId());
			cv.put(FIELD_TITLE, noc.getTitle());
			cv.put(FIELD_CONTENT, noc.getContent());
			cv.put(FIELD_TIME, noc.getTime());
			db.insert(TABLE_NAME, null, cv);
		}
		db.close();
	}
}
