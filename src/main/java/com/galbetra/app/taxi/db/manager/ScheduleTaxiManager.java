/*
 * Reads scheduled taxi stations from the scheduletaxi table. Building a manager builds a
 * ScheduleTaxiDBHelper, whose constructor checks the bundled database file first, so the file is
 * in place before any query here opens it. Only lookups are offered: by name, all names, or all
 * stations as CustomTaxiStation rows, each closing the database after reading.
 */
package com.galbetra.app.taxi.db.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galbetra.app.taxi.db.ScheduleTaxiDBHelper;
import com.galbetra.app.taxi.model.CustomTaxiStation;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ScheduleTaxiManager {

    private ScheduleTaxiDBHelper dbInstance;
    /**
     * A new helper, and so a new file check, is made for every manager instance.
     */
    public ScheduleTaxiManager(Context context) {
        this.dbInstance = new ScheduleTaxiDBHelper(context);
    }

    /**
     * Yields the first matching row or null; the name passes through a default-charset encode and
     * a UTF-8 decode before being bound as the query argument.
     */
    public CustomTaxiStation findScheduleTaxiByName(String name) throws UnsupportedEncodingException {
        CustomTaxiStation scheduleTaxi = null;
        SQLiteDatabase db = dbInstance.getReadableDatabase();
        Cursor cursor = db.query("scheduletaxi",
                new String[]{"_id", "_lon", "_lat", "_name"},
                "_name=?",
                new String[]{new String(name.getBytes(), "UTF-8")}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                scheduleTaxi = new CustomTaxiStation();
                scheduleTaxi.setName(cursor.getString(cursor.getColumnIndex("_name")));
                scheduleTaxi.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                scheduleTaxi.setLat(cursor.getDouble(cursor.getColumnIndex("_lat")));
                scheduleTaxi.setLon(cursor.getDouble(cursor.getColumnIndex("_lon")));
            }
            cursor.close();
            db.close();
        }
        return scheduleTaxi;
    }

    public List<String> findAllScheduleTaxiName() {
        List<String> names = new ArrayList<String>();
        SQLiteDatabase db = dbInstance.getReadableDatabase();

        // Unlike the other managers' name lists, this selects all rows without DISTINCT, so a name
        // stored in two rows is returned twice.
        String sql = "select * from scheduletaxi";
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String prov = cursor.getString(cursor.getColumnIndex("_name"));
                names.add(prov);
            }
            cursor.close();
            db.close();
            return names;
        }

        return names;
    }

    /**
     * Every station in the table is returned; with no ORDER BY, callers should not rely on the
     * order.
     */
    public List<CustomTaxiStation> findAllScheduleTaxi() throws UnsupportedEncodingException{
        List<CustomTaxiStation> list=new ArrayList<CustomTaxiStation>();
        SQLiteDatabase db = dbInstance.getReadableDatabase();
        Cursor cursor = db.query("scheduletaxi",
                new String[]{"_id", "_lat", "_lon", "_name"},
                null, null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                CustomTaxiStation customTaxi=new CustomTaxiStation();
                customTaxi.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                customTaxi.setName(cursor.getString(cursor.getColumnIndex("_name")));
                customTaxi.setLat(cursor.getDouble(cursor.getColumnIndex("_lat")));
                customTaxi.setLon(cursor.getDouble(cursor.getColumnIndex("_lon")));
                list.add(customTaxi);
            }
            cursor.close();
            db.close();
            return list;
        }
        return list;
    }
}
