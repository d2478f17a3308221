/*
 * Opens the bundled taxi database kept under StaticParams.DATABASE_PATH instead of building a
 * schema in code. The constructor runs the raw-resource check before SQLiteOpenHelper ever opens
 * the file, so the first getReadableDatabase call sees the checked file.
 */
package com.galbetra.app.taxi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galbetra.app.taxi.R;
import com.galbetra.app.taxi.utils.StaticParams;
import com.galbetra.app.taxi.utils.Utils;
import com.galbetra.app.taxi.utils.db.DBUtils;

import java.io.InputStream;

public class ScheduleTaxiDBHelper extends SQLiteOpenHelper{

	public static final String DATABASE_NAME = "taxi.db";
	public static final int DATABASE_VERSON = 1;
	
    private Context mContext;
    
    public ScheduleTaxiDBHelper(Context context) {
		super(context, StaticParams.DATABASE_PATH + DATABASE_NAME, null, DATABASE_VERSON);
		this.mContext = context;
        checkDBExists();
	}

	/**
	 * Left empty because no tables are created here; the schema is expected to come from the
	 * raw-resource file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

    // Makes sure the bundled database file from res/raw is present at the database path
    private void checkDBExists() {
        Utils.printDebugInfo("检测数据库文件是否存在");
    	InputStream is = mContext.getResources().openRawResource(R.raw.taxi);
    	String DBFileName = StaticParams.DATABASE_PATH + DATABASE_NAME;
		DBUtils.DBCheck(mContext,DBFileName,is);
    }
}
