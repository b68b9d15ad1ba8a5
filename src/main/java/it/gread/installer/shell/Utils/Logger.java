package it.gread.installer.shell.Utils;

import android.util.Log;

/**
 * Debug trace of the hub connections and of the database errors, written to logcat when
 * ConstantsGlobal._LOG is on. Static, so it also works through a Logger field that is never set.
 */
public class Logger {

    private static final String TAG = "appinstaller";

    public static void addRecordToLog(String message) {
        if (ConstantsGlobal._LOG)
            Log.d(TAG, String.valueOf(message));
    }
}
