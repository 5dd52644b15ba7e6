package com.renvanex.woa.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地保存的 LoginConfig，按保存顺序取用
 */
public class LoginConfigStore extends SQLiteOpenHelper {

	/**
	 * Rows are taken oldest first; callers remove a row after using it.
	 */
	private static final String TABLE = "login_config";

	private static final String SCHEMA = "CREATE TABLE login_config ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, guid TEXT, guid_time INTEGER, encrypt_key TEXT, "
			+ "country TEXT, is_dual_card INTEGER, is_registered INTEGER, strong_login INTEGER, "
			+ "timeout_to_exp INTEGER, fast_call_back TEXT, timestamp INTEGER)";

	public LoginConfigStore(Context context) {
		super(context, "woa_login_config.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SCHEMA);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * All methods lock the same store instance, so reads and removals from different threads do
	 * not interleave.
	 */
	public synchronized LoginConfig getFirst() {
		// Ordered by the autoincrement id with limit "1", so this returns the oldest saved config.
		Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, "id", "1");
		try {
			// An empty table gives null.
			if (!c.moveToFirst()) {
				return null;
			}
			LoginConfig config = new LoginConfig();
			config.id = c.getLong(c.getColumnIndexOrThrow("id"));
			config.guid = c.getString(c.getColumnIndexOrThrow("guid"));
			config.guidTime = c.getLong(c.getColumnIndexOrThrow("guid_time"));
			config.encryptKey = c.getString(c.getColumnIndexOrThrow("encrypt_key"));
			config.country = c.getString(c.getColumnIndexOrThrow("country"));
			config.isDualCard = c.getInt(c.getColumnIndexOrThrow("is_dual_card"));
			config.isRegistered = c.getInt(c.getColumnIndexOrThrow("is_registered"));
			config.strongLogin = c.getInt(c.getColumnIndexOrThrow("strong_login"));
			config.timeoutToExp = c.getLong(c.getColumnIndexOrThrow("timeout_to_exp"));
			config.fastCallBack = c.getString(c.getColumnIndexOrThrow("fast_call_back"));
			config.timestamp = c.getLong(c.getColumnIndexOrThrow("timestamp"));
			return config;
		} finally {
			c.close();
		}
	}

	/**
	 * True only when a row was deleted, so removing the same id twice returns false the second
	 * time.
	 */
	public synchronized boolean remove(String id) {
		return getWritableDatabase().delete(TABLE, "id = ?", new String[] { id }) > 0;
	}

	public synchronized void clear() {
		// Empties the table but keeps it. AUTOINCREMENT ids keep rising and are not reused after a
		// clear.
		getWritableDatabase().delete(TABLE, null, null);
	}

	/**
	 * 保存并记下保存时间与 id
	 */
	public synchronized void save(LoginConfig config) {
		// The save time is written into the caller's object as well as the row. The new row id is
		// stored back into config.id below.
		config.timestamp = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put("guid", config.guid);
		values.put("guid_time", config.guidTime);
		values.put("encrypt_key", config.encryptKey);
		values.put("country", config.country);
		values.put("is_dual_card", config.isDualCard);
		values.put("is_registered", config.isRegistered);
		values.put("strong_login", config.strongLogin);
		values.put("timeout_to_exp", config.timeoutToExp);
		values.put("fast_call_back", config.fastCallBack);
		values.put("timestamp", config.timestamp);
		config.id = getWritableDatabase().insert(TABLE, null, values);
	}
}
