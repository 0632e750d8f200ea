/*
 * Keeps one row per event name with a running count. AddGlobalLog merges counts into it through
 * InsertUpdateQuery. Start launches a thread whose Send takes a snapshot of all rows, posts them
 * as a form and, only if the post succeeds, subtracts what it sent. The singleton and the
 * synchronized blocks keep database access by callers and by the sender in turn, while the HTTP
 * request runs outside the lock so counting can go on during it.
 */
package com.selsavan.libreporting;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.selsavan.libcommon.network.HTTPRequestHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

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
			// The application context is kept so that the process-wide instance does not hold on
			// to the activity that first asked for it.
			sInstance = new ReportingManager(context.getApplicationContext());
		}
		return sInstance;
	}

	private ReportingManager(Context context) {
		super(context, "reporting.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// name is the primary key, so each event has exactly one row, which the merge in
		// AddGlobalLog and the per-name subtraction in Send both rely on.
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
		try {
			synchronized (this) {
				// The counts are copied into lists under the lock so the database is not held
				// during the network request.
				Cursor c = getReadableDatabase().rawQuery("SELECT `name`, `value` FROM " + TABLE, null);
				while (c.moveToNext()) {
					names.add(c.getString(0));
					values.add(c.getLong(1));
				}
				c.close();
			}
			// With an empty table no request is made.
			if (names.isEmpty()) {
				return;
			}
			List<NameValuePair> postArgs = new ArrayList<NameValuePair>();
			// appid comes first, then one name and one count field per row in the order read, so
			// the server pairs the i-th name with the i-th count.
			postArgs.add(new BasicNameValuePair("appid", m_strAppId));
			for (int i = 0; i < names.size(); i++) {
				postArgs.add(new BasicNameValuePair("name", names.get(i)));
				postArgs.add(new BasicNameValuePair("count", String.valueOf(values.get(i))));
			}
			// Throws unless the server accepts the counts
			HTTPRequestHelper.ExecuteRequest(m_strUrl, new UrlEncodedFormEntity(postArgs, "UTF-8"));

			// Takes off what was sent, keeping what was counted meanwhile
			synchronized (this) {
				SQLiteDatabase db = getWritableDatabase();
				for (int i = 0; i < names.size(); i++) {
					// Example: 5 was sent for an event, and it was incremented to 7 while the post
					// ran; subtracting the sent 5 leaves 2 for the next send instead of losing
					// those 2.
					db.execSQL("UPDATE " + TABLE + " SET `value` = `value` - ? WHERE `name` = ?",
							new Object[] { values.get(i), names.get(i) });
				}
				db.execSQL("DELETE FROM " + TABLE + " WHERE `value` <= 0");
			}
		} catch (Exception e) {
			// Any failure, including a refused post, lands here before the subtraction, so the
			// counts stay stored and go out again on the next Start.
			Log.d(TAG, "Reporting failed : " + e.toString());
		}
	}
}
