package com.cymevel.gmobile.ipcamera.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The phone's own copy of the camera list, so the list shows before the server replies. One row a
 * camera, keyed by its UID (did, compared without case as the rest of the app does).
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "ipcamera.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_CAMERA = "camera";

	public static final String KEY_ID = "_id";
	public static final String KEY_DATAID = "dataid";
	public static final String KEY_NAME = "name";
	public static final String KEY_DID = "did";
	public static final String KEY_USER = "user";
	public static final String KEY_PWD = "pwd";

	private static DataBaseHelper instance = null;

	/**
	 * Built on the application context, so no activity is kept alive by the singleton. All writes
	 * go through this one helper, whose synchronized methods run them one at a time.
	 */
	public static synchronized DataBaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DataBaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	private DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// did has no unique constraint. createCamera's update-first keeps one row per did, and
		// NOCASE makes every did=? match regardless of case.
		db.execSQL("CREATE TABLE " + TABLE_CAMERA + " (" + KEY_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_DATAID + " INTEGER, "
				+ KEY_NAME + " TEXT, " + KEY_DID + " TEXT COLLATE NOCASE, " + KEY_USER
				+ " TEXT, " + KEY_PWD + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops every stored camera.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CAMERA);
		onCreate(db);
	}

	/**
	 * All cameras; the columns are _id, dataid, name, did, user, pwd in that order.
	 */
	public Cursor fetchAllCameras() {
		// Ordered by _id, i.e. insertion order. The caller owns the cursor and must close it.
		return getReadableDatabase().query(TABLE_CAMERA,
				new String[] { KEY_ID, KEY_DATAID, KEY_NAME, KEY_DID, KEY_USER, KEY_PWD },
				null, null, null, null, KEY_ID);
	}

	/**
	 * Stores a camera; a camera whose did is already stored gets its row updated instead of a
	 * second row.
	 */
	public synchronized boolean createCamera(int dataId, String name, String did,
			String user, String pwd) {
		ContentValues values = new ContentValues();
		values.put(KEY_DATAID, dataId);
		values.put(KEY_NAME, name);
		values.put(KEY_DID, did);
		values.put(KEY_USER, user);
		values.put(KEY_PWD, pwd);
		SQLiteDatabase db = getWritableDatabase();
		// With case ignored, "abc" updates the row stored as "ABC" and also stores the new
		// spelling.
		if (db.update(TABLE_CAMERA, values, KEY_DID + "=?", new String[] { did }) > 0) {
			return true;
		}
		// insert returns -1 on failure, so false means no row was written.
		return db.insert(TABLE_CAMERA, null, values) != -1;
	}

	/**
	 * Changes the stored camera oldDid (its did too, when that changed).
	 */
	public synchronized boolean updateCamera(String oldDid, String did, String name,
			String user, String pwd) {
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, name);
		values.put(KEY_DID, did);
		values.put(KEY_USER, user);
		values.put(KEY_PWD, pwd);
		// Returns false when no row has oldDid; nothing is inserted in that case.
		return getWritableDatabase().update(TABLE_CAMERA, values, KEY_DID + "=?",
				new String[] { oldDid }) > 0;
	}

	public synchronized boolean updateCameraUser(String did, String user, String pwd) {
		ContentValues values = new ContentValues();
		values.put(KEY_USER, user);
		values.put(KEY_PWD, pwd);
		return getWritableDatabase().update(TABLE_CAMERA, values, KEY_DID + "=?",
				new String[] { did }) > 0;
	}

	/**
	 * Returns false when no stored camera has this did.
	 */
	public synchronized boolean deleteCamera(String did) {
		return getWritableDatabase().delete(TABLE_CAMERA, KEY_DID + "=?",
				new String[] { did }) > 0;
	}
}
