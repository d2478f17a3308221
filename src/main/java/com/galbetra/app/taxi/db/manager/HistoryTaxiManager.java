/*
 * Gives read access to the station history in the historytaxi table of HistoryTaxiDBHelper, and a
 * way to clear it. Rows map to CustomTaxiStation, the same type the saved-station manager uses.
 * Nothing here adds rows. Each query opens the database and closes it once its cursor has been
 * read.
 */
package com.galbetra.app.taxi.db.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galbetra.app.taxi.db.HistoryTaxiDBHelper;
import com.galbetra.app.taxi.model.CustomTaxiStation;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class HistoryTaxiManager {

    private HistoryTaxiDBHelper dbInstance;
    public HistoryTaxiManager(Context context) {
        this.dbInstance = new HistoryTaxiDBHelper(context);
    }


    /**
     * Returns the first station with this name, or null; the name goes through the same
     * default-charset-to-UTF-8 round trip as in the saved-station lookup.
     */
    public CustomTaxiStation findHistoryTaxiByName(String name) throws UnsupportedEncodingException {
        CustomTaxiStation historyTaxi = null;
        SQLiteDatabase db = dbInstance.getReadableDatabase();
        Cursor cursor = db.query("historytaxi",
                new String[]{"_id", "_lon", "_lat", "_name"},
                "_name=?",
                new String[]{new String(name.getBytes(), "UTF-8")}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                historyTaxi = new CustomTaxiStation();
                historyTaxi.setName(cursor.getString(cursor.getColumnIndex("_name")));
                historyTaxi.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                historyTaxi.setLat(cursor.getDouble(cursor.getColumnIndex("_lat")));
                historyTaxi.setLon(cursor.getDouble(cursor.getColumnIndex("_lon")));
            }
            cursor.close();
            db.close();
        }
        return historyTaxi;
    }

    public List<String> findAllHistoryTaxiName() {
        List<String> names = new ArrayList<String>();
        SQLiteDatabase db = dbInstance.getReadableDatabase();

        // DISTINCT keeps one entry per name, so a name stored in several rows appears once.
        String sql = "SELECT DISTINCT _name FROM historytaxi";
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
     * Returns every history row with no sort requested; an empty table gives an empty list, not
     * null.
     */
    public List<CustomTaxiStation> findAllHistoryTaxi() throws UnsupportedEncodingException{
        List<CustomTaxiStation> list=new ArrayList<CustomTaxiStation>();
        SQLiteDatabase db = dbInstance.getReadableDatabase();
        // The projection order differs from the lookup's, which is harmless because every column
        // is fetched by name.
        Cursor cursor = db.query("historytaxi",
                new String[]{"_id", "_lat", "_lon", "_name"},
                null, null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                CustomTaxiStation historyTaxi=new CustomTaxiStation();
                historyTaxi.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                historyTaxi.setName(cursor.getString(cursor.getColumnIndex("_name")));
                historyTaxi.setLat(cursor.getDouble(cursor.getColumnIndex("_lat")));
                historyTaxi.setLon(cursor.getDouble(cursor.getColumnIndex("_lon")));
                list.add(historyTaxi);
            }
            cursor.close();
            db.close();
            return list;
        }
        return list;
    }

    /**
     * Removes all history rows at once; there is no per-row delete here.
     */
    public void deleteAllHistoryTaxi(){
        SQLiteDatabase db = dbInstance.getWritableDatabase();
        String sql="delete from historytaxi ";
        db.execSQL(sql);
        db.close();
    }
}
