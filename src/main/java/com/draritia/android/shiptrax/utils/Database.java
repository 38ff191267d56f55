/*
 * Stores favourite map views (name, latitude, longitude and zoom) in one SQLite table on the
 * device. Each method asks the helper for the database afresh, and onCreate makes the table only
 * when the file is first created. Ids come from AUTOINCREMENT, and deleteProfile takes the id that
 * loadFavourites read back.
 */
package com.draritia.android.shiptrax.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.draritia.android.shiptrax.entity.FavouriteEntity;

import java.util.ArrayList;

/**
 * Favourites saved on the device. The database is opened on each call, so it can be used again
 * after close().
 */
public class Database extends SQLiteOpenHelper {

	private static final String DB_NAME = "favourites.db";
	private static final int DB_VERSION = 1;

	private static final String TABLE_FAVOURITES = "favourites";
	private static final String COL_ID = "id", COL_NAME = "name", COL_LAT = "lat", COL_LON = "lon", COL_ZOOM = "zoom";

	public Database(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT keeps the ids of deleted rows from being handed out again.
		db.execSQL("CREATE TABLE " + TABLE_FAVOURITES + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COL_NAME + " TEXT, " + COL_LAT + " REAL, " + COL_LON + " REAL, " + COL_ZOOM + " REAL)");
	}

	/**
	 * While DB_VERSION is 1 there is nothing to migrate; raising it without adding steps here
	 * leaves existing tables as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only one version so far.
	}

	public void insertProfile(String name, Double lat, Double lon, Float zoom) {
		ContentValues values = new ContentValues();
		values.put(COL_NAME, name);
		values.put(COL_LAT, lat);
		values.put(COL_LON, lon);
		values.put(COL_ZOOM, zoom);
		// insert returns the new row id, or -1 if it fails; either way the result is only logged.
		long id = getWritableDatabase().insert(TABLE_FAVOURITES, null, values);
		Logger.debug("FAV", "Favourite " + name + " saved as " + id);
	}

	/**
	 * In the order they were saved; each of them can be deleted.
	 */
	public ArrayList<FavouriteEntity> loadFavourites() {
		ArrayList<FavouriteEntity> list = new ArrayList<FavouriteEntity>();
		// Rows are ordered by id, which is the save order. Columns are read back by position, so
		// this array's order must match the getters below.
		Cursor cursor = getReadableDatabase().query(TABLE_FAVOURITES,
				new String[] { COL_ID, COL_NAME, COL_LAT, COL_LON, COL_ZOOM }, null, null, null, null, COL_ID);
		try {
			while (cursor.moveToNext()) {
				list.add(new FavouriteEntity(cursor.getInt(0), cursor.getString(1), cursor.getDouble(2),
						cursor.getDouble(3), cursor.getFloat(4)));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public void deleteProfile(Integer id) {
		// The count is 0 when no row has that id.
		int count = getWritableDatabase().delete(TABLE_FAVOURITES, COL_ID + " = ?", new String[] { String.valueOf(id) });
		Logger.debug("FAV", "Favourite " + id + " deleted: " + count);
	}
}
