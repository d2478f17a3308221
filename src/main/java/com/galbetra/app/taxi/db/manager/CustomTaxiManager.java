/*
 * Reads and edits the saved taxi stations in the customtaxi table held by CustomTaxiDBHelper,
 * mapping each row to a CustomTaxiStation with id, name, latitude and longitude. Stations can be
 * looked up by name, listed whole or by distinct name, added, and removed by name, by id or all at
 * once. Most methods close the database before returning, so the helper reopens it on the next
 * call.
 */
package com.galbetra.app.taxi.db.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galbetra.app.taxi.db.CustomTaxiDBHelper;
import com.galbetra.app.taxi.model.CustomTaxiStation;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class CustomTaxiManager {

    private CustomTaxiDBHelper dbInstance;

    public CustomTaxiManager(Context context) {
        this.dbInstance = new CustomTaxiDBHelper(context);
    }


    /**
     * Returns the first row whose name matches, or null when none does. Columns are looked up by
     * name, so the projection order does not matter.
     */
    public CustomTaxiStation findCustomTaxiByName(String name) throws UnsupportedEncodingException {
        CustomTaxiStation customTaxi = null;
        SQLiteDatabase db = dbInstance.getReadableDatabase();
        // The name is encoded with the platform default charset and decoded as UTF-8, and on
        // Android, where the default is UTF-8, the text comes out unchanged. In this method that
        // conversion is the only source of the declared UnsupportedEncodingException.
        Cursor cursor = db.query("customtaxi",
                new String[]{"_id", "_lon", "_lat", "_name"},
                "_name=?",
                new String[]{new String(name.getBytes(), "UTF-8")}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                customTaxi = new CustomTaxiStation();
                customTaxi.setName(cursor.getString(cursor.getColumnIndex("_name")));
                customTaxi.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                customTaxi.setLat(cursor.getDouble(cursor.getColumnIndex("_lat")));
                customTaxi.setLon(cursor.getDouble(cursor.getColumnIndex("_lon")));
            }
            cursor.close();
            db.close();
        }
        return customTaxi;
    }

    public List<String> findAllCustomTaxNamei() {
        List<String> names = new ArrayList<String>();
        SQLiteDatabase db = dbInstance.getReadableDatabase();

        // DISTINCT collapses stations that share a name, so each name is listed once even if it
        // was saved twice.
        String sql = "SELECT DISTINCT _name FROM customtaxi";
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

    public List<CustomTaxiStation> findAllCustomTaxi() {
        List<CustomTaxiStation> list = new ArrayList<CustomTaxiStation>();
        SQLiteDatabase db = dbInstance.getReadableDatabase();
        try {

            Cursor cursor = db.query("customtaxi",
                    new String[]{"_id",
                            "_lat",
                            "_lon",
                            "_name"},
                    null, null, null, null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CustomTaxiStation customTaxi = new CustomTaxiStation();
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
        } catch (Exception e) {
            // A failure while querying or reading ends the loop, and the list returned then holds
            // the rows read so far, possibly none.
            e.printStackTrace();
            Log.v("taxi", "list<>--finallcustomtaxi--error");
        }
        return list;
    }

    /**
     * Removes every row with this exact name, not only the first.
     */
    public void deleteItem(String name) throws UnsupportedEncodingException {
        SQLiteDatabase db = dbInstance.getWritableDatabase();
        String sql = "delete from customtaxi where _name =?";
        db.execSQL(sql, new String[]{name});
        db.close();
    }

    public void deleteItem(int id) throws UnsupportedEncodingException {
        SQLiteDatabase db = dbInstance.getWritableDatabase();
        String sql = "delete from customtaxi where _id = ?";
        db.execSQL(sql, new Object[]{id});
        db.close();
    }

    public void deleteAll() throws UnsupportedEncodingException {
        SQLiteDatabase db = dbInstance.getWritableDatabase();
        String sql = "delete from customtaxi";
        db.execSQL(sql, new Object[0]);
        db.close();
    }

    public void saveCustomTaxi(CustomTaxiStation customTaxi) {
        SQLiteDatabase db = dbInstance.getWritableDatabase();

        // _id is not supplied, so its value is left to the table definition; the name is stored as
        // given, without the UTF-8 round trip used by the lookup.
        db.execSQL("insert into customtaxi( _lat, _lon, _name) values( ?, ?, ?);",
                new Object[]{customTaxi.getLat(),
                        customTaxi.getLon(),
                        customTaxi.getName()});
    }
}
