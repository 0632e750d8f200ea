/*
 * Copies the current logcat buffer into a timestamped text file under HotspotLogs on external
 * storage, optionally clears the buffer afterwards, and returns the file's path.
 */
package com.valnetec.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogHelper {

	// Writes the device log to a text file and returns its path; the log is cleared after when asked
	public static String saveAllLogs(boolean clear) throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "HotspotLogs");
		folder.mkdirs();
		// Locale.US keeps the digits in the name ASCII. Two calls within the same second get the
		// same name, and the second call overwrites the first file.
		String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		File file = new File(folder, "logs_" + stamp + ".txt");

		// With "-d" logcat dumps the buffer and exits, so the read loop below reaches end of
		// stream instead of blocking.
		Process process = Runtime.getRuntime().exec(new String[] { "logcat", "-d" });
		InputStream in = process.getInputStream();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			out.close();
			in.close();
		}
		// The process is waited for only after all of its output has been read, so it cannot stall
		// on a full output pipe.
		process.waitFor();

		if (clear) {
			// Clearing runs only after the dump has been copied to the file.
			Runtime.getRuntime().exec(new String[] { "logcat", "-c" }).waitFor();
		}
		Log.d("LogHelper", "Logs saved to " + file.getAbsolutePath());
		return file.getAbsolutePath();
	}
}
