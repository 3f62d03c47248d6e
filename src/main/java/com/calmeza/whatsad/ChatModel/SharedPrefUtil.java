/*
 * Thin wrapper over one private SharedPreferences file for chat values. Writes use apply, which
 * updates the in-memory value at once and saves to disk in the background, so a getInt right after
 * saveInt already sees the new value.
 */
package com.calmeza.whatsad.ChatModel;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Chat values kept across starts: the push token and the unread message count.
 */
public class SharedPrefUtil {

    private static final String NAME = "chat_prefs";
    private final SharedPreferences preferences;

    public SharedPrefUtil(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void saveString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void saveInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }
}
