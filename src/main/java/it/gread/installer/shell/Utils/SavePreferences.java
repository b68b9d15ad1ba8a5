package it.gread.installer.shell.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Private SharedPreferences file of the app, opened by name. A key that was never saved reads as
 * "" (getString), false (getBoolean) or 0 (getInt).
 */
public class SavePreferences {

    private final SharedPreferences prefs;

    public SavePreferences(Context context, String prefsName) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    // A null value removes the key, so it reads as "" again.
    public void save(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void save(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void save(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public String getString(String key) {
        String value = prefs.getString(key, "");
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }
}
