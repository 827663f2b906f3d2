package com.tallatix.android.logger;

import android.content.Context;
import android.util.Log;

import com.tallatix.java.sdk.log.ILog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's ILog: messages at or above the level given to the constructor go to logcat and, while
 * logging to storage is on, are appended to the current log file in the app's external files
 * folder, which startNewLog begins with the header.
 */
public class Logger implements ILog {

	private static final String LOG_FOLDER = "logs";

	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

	private static boolean sLogToSDCard;
	private static File sLogFolder;
	private static File sLogFile;
	private static String sHeader = "";

	private final int mLevel;

	/**
	 * @param level lowest android.util.Log priority written, e.g. 4 = Log.INFO
	 * @param header text written at the top of every new log file
	 */
	public Logger(int level, String header) {
		mLevel = level;
		sHeader = (header == null) ? "" : header;
	}

	public static synchronized void setLogToSDCard(Context context, boolean enabled) {
		sLogToSDCard = enabled;
		if (enabled && sLogFolder == null) {
			File root = context.getExternalFilesDir(null);
			if (root == null) {
				root = context.getFilesDir();
			}
			sLogFolder = new File(root, LOG_FOLDER);
		}
	}

	/**
	 * Starts a new file named by the current time; later lines go there.
	 */
	public static synchronized void startNewLog() {
		if (sLogToSDCard && sLogFolder != null) {
			sLogFolder.mkdirs();
			sLogFile = new File(sLogFolder, "log_" + System.currentTimeMillis() + ".txt");
			append(sHeader);
		}
	}

	/**
	 * Records in the log file when the network comes and goes.
	 */
	public static void networkState(boolean connected) {
		write("I", "Network", connected ? "connected" : "disconnected", null);
	}

	/**
	 * Records in the log file the debug host the user set.
	 */
	public static void setHostAddress(String hostAddress) {
		write("I", "Host", "debug host address: " + hostAddress, null);
	}

	private static synchronized void append(String text) {
		if (!sLogToSDCard || sLogFile == null) {
			return;
		}
		PrintWriter out = null;
		try {
			out = new PrintWriter(new FileWriter(sLogFile, true));
			out.print(text);
		} catch (IOException e) {
			Log.e("Logger", "cannot write " + sLogFile, e);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	private static void write(String level, String tag, Object o, Throwable e) {
		StringBuilder line = new StringBuilder();
		synchronized (TIME_FORMAT) {
			line.append(TIME_FORMAT.format(new Date()));
		}
		line.append(' ').append(level).append('/').append(tag).append(": ").append(o).append('\n');
		if (e != null) {
			line.append(Log.getStackTraceString(e)).append('\n');
		}
		append(line.toString());
	}

	private void log(int priority, String level, String tag, Object o, Throwable e) {
		if (priority < mLevel) {
			return;
		}
		Log.println(priority, tag, (e == null) ? String.valueOf(o) : o + "\n" + Log.getStackTraceString(e));
		write(level, tag, o, e);
	}

	@Override
	public void t(String tag, Object o) { log(Log.VERBOSE, "T", tag, o, null); }

	@Override
	public void t(String tag, Object o, Throwable e) { log(Log.VERBOSE, "T", tag, o, e); }

	@Override
	public void data(String tag, Object data, Object o) { log(Log.DEBUG, "D", tag, data + "\n" + o, null); }

	@Override
	public void data(String tag, Object data, Object o, Throwable e) { log(Log.DEBUG, "D", tag, data + "\n" + o, e); }

	@Override
	public void d(String tag, Object o) { log(Log.DEBUG, "D", tag, o, null); }

	@Override
	public void d(String tag, Object o, Throwable e) { log(Log.DEBUG, "D", tag, o, e); }

	@Override
	public void i(String tag, Object o) { log(Log.INFO, "I", tag, o, null); }

	@Override
	public void i(String tag, Object o, Throwable e) { log(Log.INFO, "I", tag, o, e); }

	@Override
	public void w(String tag, Object o) { log(Log.WARN, "W", tag, o, null); }

	@Override
	public void w(String tag, Object o, Throwable e) { log(Log.WARN, "W", tag, o, e); }

	@Override
	public void e(String tag, Object o) { log(Log.ERROR, "E", tag, o, null); }

	@Override
	public void e(String tag, Object o, Throwable e) { log(Log.ERROR, "E", tag, o, e); }

	@Override
	public void f(String tag, Object o) { log(Log.ASSERT, "F", tag, o, null); }

	@Override
	public void f(String tag, Object o, Throwable e) { log(Log.ASSERT, "F", tag, o, e); }

	@Override
	public void v(String tag, Object o) { log(Log.VERBOSE, "V", tag, o, null); }

	@Override
	public void v(String tag, Object o, Throwable e) { log(Log.VERBOSE, "V", tag, o, e); }

	@Override
	public void o(String tag, Object o) { log(Log.DEBUG, "O", tag, o, null); }

	@Override
	public void o(String tag, Object o, Throwable e) { log(Log.DEBUG, "O", tag, o, e); }
}
