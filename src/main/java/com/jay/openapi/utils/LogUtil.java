/*
 * Writes tagged debug lines to logcat and can also append them to a file on external storage. Each
 * of v, i, d, w and e first checks the DEBUG_MODE switch and a rank threshold. It then reads the
 * caller's class, method and line from a fresh stack trace. It passes a timestamped copy to
 * SaveLog and an untimestamped copy to the matching android.util.Log call under one tag. SaveLog
 * adds its own DEBUG_MODE_FILE check, so file output needs both switches on. debugNativeHeap uses
 * the same caller lookup to print native heap figures to logcat only.
 */
package com.jay.openapi.utils;

import android.os.Debug;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LogUtil {
	/**
	 * Tag passed to every android.util.Log call in this class.
	 */
	private static final String APP_NAME = "LTEALiveCuration";
	
	/**
	 * Rank constants passed as the first argument of the log methods; each is one above the
	 * previous, giving 0, 1, 2 and 3.
	 */
	public static int DEBUG_LEVEL_0 = 0;
	public static int DEBUG_LEVEL_1 = DEBUG_LEVEL_0 + 1;
	public static int DEBUG_LEVEL_2 = DEBUG_LEVEL_1 + 1;
	public static int DEBUG_LEVEL_3 = DEBUG_LEVEL_2 + 1;

	/**
	 * Threshold compared against each call's rank; a message is kept only when its rank is
	 * strictly greater.
	 */
	private static int DEBUG_LEVEL;
	/**
	 * Master switch for all logging here; while it is false, the log methods and debugNativeHeap
	 * return before building any stack trace. It is private, and this class only ever sets it to
	 * false.
	 */
	private static boolean DEBUG_MODE = false;
	/**
	 * Second switch, read only by SaveLog; file output also needs DEBUG_MODE, because SaveLog is
	 * reached only from inside the DEBUG_MODE branch.
	 */
	public static boolean DEBUG_MODE_FILE = false;
	
	static {
		// With the threshold at DEBUG_LEVEL_1 (1), a call ranked DEBUG_LEVEL_2 or DEBUG_LEVEL_3 is
		// logged, while DEBUG_LEVEL_0 or DEBUG_LEVEL_1 is dropped.
		DEBUG_LEVEL = DEBUG_LEVEL_1;
	}

	private static String mLogFileName = "/storage/emulated/legacy/ltelog.txt";
	/**
	 * Verbose entry point; i, d, w and e follow the same steps and differ only in the Log method
	 * they call.
	 */
	public static void v(int rank, String s) {
		if (DEBUG_MODE) {
			if (rank > DEBUG_LEVEL) {
				// Index 0 of a new Throwable's stack trace is this method itself, so index 1 is
				// the caller whose class, method and line are reported.
				String className = new Throwable().getStackTrace()[1].getClassName();
				if (className != null) {
					// Keeps only the simple name, so 'com.a.Foo' becomes 'Foo'; a name with no dot
					// gives lastIndexOf -1, and substring(0) keeps it whole.
					className = className.substring(className.lastIndexOf(".") + 1);
				} else {
					className = "";
				}
				String methodName = new Throwable().getStackTrace()[1].getMethodName();
				int	lineNumber = new Throwable().getStackTrace()[1].getLineNumber();
				// The file line puts the 14-digit yyyyMMddHHmmss stamp directly before the bracket
				// and ends with a newline, because the file is appended one line at a time.
				SaveLog(TimeUtil.millToTimeFormatFull(System.currentTimeMillis()) + "[" + className + "] " + methodName + "()[" + lineNumber + "] >> " + s + "\n");
				Log.v(APP_NAME, "[" + className + "] " + methodName + "()[" + lineNumber + "] >> " + s);
			}
		}
	}

	public static void i(int rank, String s) {
		if (DEBUG_MODE) {
			if (rank > DEBUG_LEVEL) {
				String className = new Throwable().getStackTrace()[1].getClassName();
				if (className != null) {
					className = className.substring(className.lastIndexOf(".") + 1);
				} else {
					className = "";
				}
				String methodName = new Throwable().getStackTrace()[1].getMethodName();
				int	lineNumber = new Throwable().getStackTrace()[1].getLineNumber();
				SaveLog(TimeUtil.millToTimeFormatFull(System.currentTimeMillis()) + "[" + className + "] " + methodName + "()[" + lineNumber + "] >> " + s + "\n");
				Log.i(APP_NAME, "[" + className + "] " + methodName + "()[" + lineNumber + "] >> " + s);
			}
		}
	}

	public static void d(int rank, String s) {
		if (DEBUG_MODE) {
			if (rank > DEBUG_LEVEL) {
				String className = new Throwable().getStackTrace()[1].getClassName();
				if (className != null) {
					className = className.substring(className.lastIndexOf(".") + 1);
				} else {
					className = "";
				}
				String methodName = new Throwable().getStackTrace()[1].getMethodName();
				int	lineNumber = new Throwable().getStackTrace()[1].getLineNumber();
				SaveLog(TimeUtil.millToTimeFormatFull(System.currentTimeMillis()) + "[" + className + "] " + methodName + "()[" + lineNumber + "] >> " + s + "\n");
				Log.d(APP_NAME, "[" + className + "] " + methodName + "()[" + lineNumber + "] >> " + s);
			}
		}
	}

	public static void w(int rank, String s) {
		if (DEBUG_MODE) {
			if (rank > DEBUG_LEVEL) {
				String className = new Throwable().getStackTrace()[1].getClassName();
				if (className != null) {
					className = className.substring(className.lastIndexOf(".") + 1);
				} else {
					className = "";
				}
				String methodName = new Throwable().getStackTrace()[1].getMethodName();
				int	lineNumber = new Throwable().getStackTrace()[1].getLineNumber();
				// Unlike the other levels, this file line puts ' - ' between the timestamp and the
				// class name.
				SaveLog(TimeUtil.millToTimeFormatFull(System.currentTimeMillis()) + " - [" + className + "] " + methodName + "()[" + lineNumber + "] >> " + s + "\n");
				Log.w(APP_NAME, "[" + className + "] " + methodName + "()[" + lineNumber + "] >> " + s);
			}
		}
	}

	public static void e(int rank, String s) {
		if (DEBUG_MODE) {

			if (rank > DEBUG_LEVEL) {
				String className = new Throwable().getStackTrace()[1].getClassName();
				if (className != null) {
					className = className.substring(className.lastIndexOf(".") + 1);
				} else {
					className = "";
				}
				String methodName = new Throwable().getStackTrace()[1].getMethodName();
				int	lineNumber = new Throwable().getStackTrace()[1].getLineNumber();
				SaveLog(TimeUtil.millToTimeFormatFull(System.currentTimeMillis()) + "[" + className + "] " + methodName + "()[" + lineNumber + "] >> " + s + "\n");
				Log.e(APP_NAME, "[" + className + "] " + methodName + "()[" + lineNumber + "] >> " + s);
			}
		}
	}

	/**
	 * Appends one line to ltealive.log in the external storage root, creating the file first if it
	 * is absent.
	 */
	private static void SaveLog(String data) {
		if(!DEBUG_MODE_FILE){
    		return;
    	}
		String	path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ltealive.log";
		try {
			File file = new File(path);
			// If createNewFile throws, the error is printed, and the isFile check below then skips
			// the write.
			if (!file.exists()) {
				try {
					file.createNewFile();
					file.setExecutable(true);
					file.setReadable(true);
					file.setWritable(true);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (file.isFile() && file.exists()) {
				// The second argument opens the stream in append mode, so earlier lines are kept;
				// a new stream is opened for each line.
				FileOutputStream fos = new FileOutputStream(path, true);
				fos.write(data.getBytes());
				fos.flush();
				fos.close();
			}

		} catch (Exception e) {
			// Any other failure while writing is caught here and discarded, so a write failure
			// does not reach the logging caller.
			e.toString();
		}
	}

	/**
	 * Prints the native heap's total, free and allocated byte counts from android.os.Debug to
	 * logcat at info level for the calling location; it ignores the rank threshold and does not
	 * write to the file.
	 */
	public static void debugNativeHeap(){
		if (DEBUG_MODE) {
			String className = new Throwable().getStackTrace()[1].getClassName();
			if (className != null) {
				className = className.substring(className.lastIndexOf(".") + 1);
			} else {
				className = "";
			}
			String methodName = new Throwable().getStackTrace()[1].getMethodName();
			int	lineNumber = new Throwable().getStackTrace()[1].getLineNumber();

			long nativeHeapSize = Debug.getNativeHeapSize();
			long nativeHeapFreeSize = Debug.getNativeHeapFreeSize();
			long nativeHeapAllocatedSize = Debug.getNativeHeapAllocatedSize();

			Log.i(APP_NAME, "[" + className + "] " + methodName + "()[" + lineNumber + "] >> "
					+ "NativeHeapSize=" + nativeHeapSize + " "
					+ "NativeHeapFreeSize=" + nativeHeapFreeSize + " "
					+ "NativeHeapAllocatedSize()=" + nativeHeapAllocatedSize);
		}
	}
}
