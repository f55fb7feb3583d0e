/*
 * Gates Android logcat output behind a global on/off switch and a minimum level, both held in
 * static fields shared by every caller. Each logging method checks the gate and the level, then
 * passes the text through buildMessage, which prepends the caller's file, method and line taken
 * from the stack. The one-argument methods tag output with this class's simple name plus a level
 * suffix. The two-argument methods tag it with LogPrefix plus the caller's own tag.
 */
package com.ixlalor.tv.common;

import android.util.Log;

public class Logger {

    private static final String TAG = Logger.class.getSimpleName();
    /**
     * Threshold for output: a message is logged when its level's ordinal is at or above this one,
     * so VERBOSE, the lowest level, lets everything through.
     */
    private static Logger.Level logLevel = Logger.Level.VERBOSE;
    private static boolean logGate = true;
    public static final String LogPrefix = "OnePlusAlexa::";

    public static void setLogLevel(Logger.Level level) {
        logLevel = level;
    }

    public static void openGate(boolean on) {
        logGate = on;
    }

    public static void i(String msg) {
        // compareTo subtracts ordinals. With logLevel WARN, INFO gives 2 - 3 = -1 and is dropped,
        // while ERROR gives 4 - 3 = 1 and is logged.
        if (logGate && Logger.Level.INFO.compareTo(logLevel) >= 0) {
            Log.i(TAG + "info", buildMessage(msg));
        }

    }

    public static void d(String msg) {
        if (logGate && Logger.Level.DEBUG.compareTo(logLevel) >= 0) {
            Log.d(TAG + "debug", buildMessage(msg));
        }

    }

    public static void e(String msg) {
        if (logGate && Logger.Level.ERROR.compareTo(logLevel) >= 0) {
            Log.e(TAG + "errer", buildMessage(msg));
        }

    }

    public static void v(String msg) {
        if (logGate && Logger.Level.VERBOSE.compareTo(logLevel) >= 0) {
            Log.v(TAG + "verbose", buildMessage(msg));
        }

    }

    public static void w(String msg) {
        if (logGate && Logger.Level.WARN.compareTo(logLevel) >= 0) {
            Log.w(TAG + "warn", buildMessage(msg));
        }

    }

    public static void i(String TAG, String msg) {
        if (logGate && Logger.Level.INFO.compareTo(logLevel) >= 0) {
            Log.i(LogPrefix + TAG, buildMessage(msg));
        }

    }

    public static void d(String TAG, String msg) {
        if (logGate && Logger.Level.DEBUG.compareTo(logLevel) >= 0) {
            Log.d(LogPrefix + TAG, buildMessage(msg));
        }

    }


    public static void e(String TAG, String msg) {
        if (logGate && Logger.Level.ERROR.compareTo(logLevel) >= 0) {
            Log.e(LogPrefix + TAG, buildMessage(msg));
        }

    }

    public static void v(String TAG, String msg) {
        if (logGate && Logger.Level.VERBOSE.compareTo(logLevel) >= 0) {
            Log.v(LogPrefix + TAG, buildMessage(msg));
        }

    }

    public static void w(String TAG, String msg) {
        if (logGate && Logger.Level.WARN.compareTo(logLevel) >= 0) {
            Log.w(LogPrefix + TAG, buildMessage(msg));
        }

    }

    public static String buildMessage(String msgToBePrinted) {
        Throwable t = new Throwable();
        // Index 0 is buildMessage, 1 is the Logger method that called it and 2 is that method's
        // caller. The result is therefore the real call site only when this is reached through
        // exactly one Logger method.
        StackTraceElement stackTraceElement = t.fillInStackTrace().getStackTrace()[2];
        String className = stackTraceElement.getFileName();
        String methodName = stackTraceElement.getMethodName();
        String lineNumber = stackTraceElement.getLineNumber() + "]";
        // Produces text like " [Foo.java.run#42]", because getFileName returns the source file
        // name with its extension. The message follows with no separator.
        String methodPosition = " [" + className + "." + methodName + "#" + lineNumber;
        return methodPosition + msgToBePrinted;
    }

    public static enum Level {
        VERBOSE,
        DEBUG,
        INFO,
        WARN,
        ERROR,
        ASSERT;

        private Level() {
        }
    }
}
