/*
 * Logs at info level; a null message is written as "null".
 */
package com.melroria.nyjmall.base;

/**
 * The app's log, written to Android's.
 */
public class Log {

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }
}
