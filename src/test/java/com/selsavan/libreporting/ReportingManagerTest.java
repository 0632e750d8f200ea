/*
 * Checks that ReportingManager counts events in its globallog SQLite table and sends them to a
 * server, keeping them when the send fails and clearing them once it succeeds. It also checks that
 * InsertUpdateQuery inserts or updates rows on key columns. ActivityMain starts a send thread when
 * it launches, so the tests wait on m_SendThread before checking what reached the OperatorServer.
 * The stored helper reads a column back as one comma-joined string so assertions stay short.
 */
package com.selsavan.libreporting;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.valnetec.ActivityMain;
import com.valnetec.Preferences;
import com.valnetec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.OperatorServer;

@RunWith(RobolectricTestRunner.class)
public class ReportingManagerTest {

	/**
	 * group_concat joins the column over every matching row with commas, so one row reads back as
	 * its value and two rows as a,b; when no row matches, the result is null.
	 */
	static String stored(SQLiteDatabase db, String table, String column, String where) {
		return DatabaseUtils.stringForQuery(db, "SELECT group_concat(`" + column + "`) FROM " + table + " WHERE " + where, null);
	}

	// The singleton outlives Robolectric's per-test application (same sandbox), keeping its database: start empty
	static ReportingManager reporting() {
		ReportingManager reporting = ReportingManager.getInstance(RuntimeEnvironment.getApplication());
		reporting.getWritableDatabase().delete("globallog", null, null);
		return reporting;
	}

	/** Waits for the send that ActivityMain started last. */
	public static void awaitSend() throws InterruptedException {
		// Waits only for the thread the field holds at this moment; join gives up after 20
		// seconds, leaving the assertions that follow to fail.
		Thread send = ReportingManager.getInstance(RuntimeEnvironment.getApplication()).m_SendThread;
		if (send != null) {
			send.join(20000);
		}
	}

	@Test
	public void reloadClicksReachTheServerWhenTheAppStartsAgain() throws Exception {
		OperatorServer server = OperatorServer.start();
		server.reset();
		ReportingManager reporting = reporting();
		// Saved credentials make ActivityMain show the account screen, as ActivityMainTest checks,
		// and the reload buttons clicked below belong to that screen.
		Preferences.SetLogin(RuntimeEnvironment.getApplication(), "0612345678");
		Preferences.SetPassword(RuntimeEnvironment.getApplication(), "secret1");
		ActivityMain main = Robolectric.setupActivity(ActivityMain.class);
		awaitSend();
		main.findViewById(R.id.account_reload).performClick();
		main.findViewById(R.id.account_reloadfree).performClick();
		main.findViewById(R.id.account_reloadfree).performClick();
		// Two clicks on the same button add up in one row with value 2 rather than making two
		// rows.
		assertEquals("2", stored(reporting.getReadableDatabase(), "globallog", "value", "name = 'CLICK_RELOAD_FREE'"));

		// A second launch sends what was stored: each name arrives at the server with its count,
		// and the table is then empty.
		Robolectric.setupActivity(ActivityMain.class);
		awaitSend();
		assertEquals(1, server.reportedCount("REPORTING_APP_ID", "CLICK_RELOAD"));
		assertEquals(2, server.reportedCount("REPORTING_APP_ID", "CLICK_RELOAD_FREE"));
		assertEquals(0, DatabaseUtils.queryNumEntries(reporting.getReadableDatabase(), "globallog"));
	}

	@Test
	public void countsAreKeptWhenTheServerCannotBeReached() throws Exception {
		ReportingManager reporting = reporting();
		reporting.AddGlobalLog("CLICK", 1, true);
		// Port 1 on localhost is expected to have nothing listening, so the send fails and the
		// stored count must survive it.
		reporting.Start("http://localhost:1/sync.php", "APP");
		reporting.m_SendThread.join(20000);
		assertEquals("1", stored(reporting.getReadableDatabase(), "globallog", "value", "name = 'CLICK'"));
	}

	@Test
	public void insertUpdateQueryInsertsOrUpdatesOnTheKeys() {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE t (a TEXT, b INTEGER, n INTEGER, s TEXT)");
		// The first two rows share the keys a=x and b=1, so the second updates the first: n, added
		// with the last flag true, becomes 2+3=5, while s is overwritten with q. The third row has
		// b=2 and is inserted, giving 2 rows.
		String[][] rows = { { "x", "1", "2", "p" }, { "x", "1", "3", "q" }, { "x", "2", "4", "r" } };
		for (String[] row : rows) {
			InsertUpdateQuery query = new InsertUpdateQuery("t");
			query.AddColumnValue("a", row[0], true, false);
			query.AddColumnValue("b", Integer.parseInt(row[1]), true, false);
			query.AddColumnValue("n", Integer.parseInt(row[2]), false, true);
			query.AddColumnValue("s", row[3], false, false);
			query.Perform(db);
		}
		assertEquals(2, DatabaseUtils.queryNumEntries(db, "t"));
		assertEquals("5", stored(db, "t", "n", "a = 'x' AND b = 1"));
		assertEquals("q", stored(db, "t", "s", "a = 'x' AND b = 1"));
		assertEquals("4", stored(db, "t", "n", "a = 'x' AND b = 2"));
	}
}
