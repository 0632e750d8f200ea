package com.selsavan.libreporting;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Counts the app's events in SQLite and sends the counts to the reporting server.
 */
public class ReportingManager extends SQLiteOpenHelper {

	private static final String TAG = "Reporting";
	private static final String TABLE = "globallog";

	private static ReportingManager sInstance = null;

	String m_strUrl = null;
	String m_strAppId = null;
	Thread m_SendThread = null;

	public static synchronized ReportingManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ReportingManager(context.getApplicationContext());
		}
		return sInstance;
	}

	private ReportingManager(Context context) {
		super(context, "reporting.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (`name` TEXT PRIMARY KEY, `value` INTEGER NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// Stores the event's count: added to the stored one when increment is true, else set
	public synchronized void AddGlobalLog(String name, int value, boolean increment) {
		InsertUpdateQuery query = new InsertUpdateQuery(TABLE);
		query.AddColumnValue("name", name, true, false);
		query.AddColumnValue("value", value, false, increment);
		query.Perform(getWritableDatabase());
	}

	// Sends the stored counts in the background
	public synchronized void Start(String url, String appId) {
		m_strUrl = url;
		m_strAppId = appId;
		m_SendThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Send();
			}
		});
		m_SendThread.start();
	}

	void Send() {
		List<String> names = new ArrayList<String>();
		List<Long> values = new ArrayList<Long>();
		StringBuilder post = new StringBuilder();
		try {
			synchronized (this) {
				Cursor c = getReadableDatabase().rawQuery("SELECT `name`, `value` FROM " + TABLE, null);
				while (c.moveToNext()) {
					names.add(c.getString(0));
					values.add(c.getLong(1));
				}
				c.close();
			}
			if (names.isEmpty()) {
				return;
			}
			post.append("appid=").append(URLEncoder.encode(m_strAppId, "UTF-8"));
			for (int i = 0; i < names.size(); i++) {
				post.append("&name=").append(URLEncoder.encode(names.get(i), "UTF-8"));
				post.append("&count=").append(values.get(i));
			}

			HttpURLConnection connection = (HttpURLConnection) new URL(m_strUrl).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(post.toString().getBytes("UTF-8"));
			out.close();
			int status = connection.getResponseCode();
			connection.disconnect();
			if (status != HttpURLConnection.HTTP_OK) {
				Log.d(TAG, "Reporting refused : " + status);
				return;
			}

			// Takes off what was sent, keeping what was counted meanwhile
			synchronized (this) {
				SQLiteDatabase db = getWritableDatabase();
				for (int i = 0; i < names.size(); i++) {
					db.execSQL("UPDATE " + TABLE + " SET `value` = `value` - ? WHERE `name` = ?",
							new Object[] { values.get(i), names.get(i) });
				}
				db.execSQL("DELETE FROM " + TABLE + " WHERE `value` <= 0");
			}
		} catch (Exception e) {
			Log.d(TAG, "Reporting failed : " + e.toString());
		}
	}
}
