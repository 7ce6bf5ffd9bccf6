/*
 * Appends timestamped log lines to a dated file in a fixed directory, one line per call, each
 * tagged with a single-letter level. All the level methods funnel into writeLog. It is static
 * synchronized, so concurrent callers write whole lines one after another and never use the shared
 * SimpleDateFormat instances at the same time. init must run first; until then every write is
 * skipped and only a logcat error is emitted.
 */
package com.renmeza.qcylibrary.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileLogger {
    private static final char LEVEL_VERBOSE = 'v';
    private static final char LEVEL_DEBUG = 'd';
    private static final char LEVEL_INFO = 'i';
    private static final char LEVEL_WARN = 'w';
    private static final char LEVEL_ERROR = 'e';
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * Captured once when the class loads, so the file name keeps that day's date for the whole
     * process; only the line timestamps use the current time.
     */
    private static Date today = new Date();
    private static String tag = "LogToFile";
    private static String logDir;

    private static synchronized void writeLog(char level, String logTag, String msg) {
        if (logDir == null) {
            Log.e(tag, "logPath == null ，未初始化LogToFile");
        } else {
            // With logDir ending in /Logs this yields .../Logs/log_yyyy-MM-dd.log, and a line
            // reads "yyyy-MM-dd HH:mm:ss d MyTag text".
            String logFile = logDir + "/log_" + dateFormat.format(today) + ".log";
            String line = dateTimeFormat.format(new Date()) + " " + level + " " + logTag + " " + msg + "\n";
            File dir = new File(logDir);
            if (!dir.exists()) {
                // The result of mkdirs is not checked; if the directory still can't be made,
                // opening the file throws FileNotFoundException, which is printed, and the line is
                // lost.
                dir.mkdirs();
            }

            BufferedWriter writer = null;

            try {
                // Append mode keeps earlier lines; the stream is opened and closed on every call,
                // and close also flushes the buffered line.
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile, true)));
                writer.write(line);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

        }
    }

    public static void init(Context context) {
        logDir = defaultLogDir(context) + "/Logs";
    }

    private static String defaultLogDir(Context context) {
        // Ignores the context and returns a fixed external-storage path.
        return "/sdcard/QCYLibraryLog";
    }

    public static void verbose(String logTag, String msg) {
        writeLog(LEVEL_VERBOSE, logTag, msg);
    }

    public static void debug(String logTag, String msg) {
        writeLog(LEVEL_DEBUG, logTag, msg);
    }

    public static void info(String logTag, String msg) {
        writeLog(LEVEL_INFO, logTag, msg);
    }

    public static void warn(String logTag, String msg) {
        writeLog(LEVEL_WARN, logTag, msg);
    }

    public static void error(String logTag, String msg) {
        writeLog(LEVEL_ERROR, logTag, msg);
    }
}
