/*
 * Stores and reads user-scoped strings and booleans in the private SharedPreferences file named
 * "user", kept apart from the "app" file used by SharePreUtils. Each call gets the preferences
 * through the BaseApp instance, so that instance must exist before any call. Writes use apply, so
 * they are visible to later reads at once and saved to disk asynchronously.
 */
package com.norvino.baselib.utils

import android.content.Context
import com.norvino.baselib.BaseApp

object SharePreUser {


    /**
     * Used as the preferences file name; changing it leaves values already stored under the old
     * name unread.
     */
    const val TAG = "user"

    fun saveString(key: String, content: String) {
        BaseApp.getInstance().getSharedPreferences(TAG, Context.MODE_PRIVATE).edit()
            .putString(key, content)
            .apply()
    }

    /**
     * A missing key reads back as an empty string, so callers cannot tell an unset value from an
     * empty one.
     */
    fun getString(key: String): String {
        return BaseApp.getInstance().getSharedPreferences(TAG, Context.MODE_PRIVATE)
            .getString(key, "") ?: ""
    }


    fun saveBool(key: String, content: Boolean) {
        BaseApp.getInstance().getSharedPreferences(TAG, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(key, content)
            .apply()
    }

    /**
     * A missing key reads as false.
     */
    fun getBool(key: String): Boolean {
        return BaseApp.getInstance().getSharedPreferences(TAG, Context.MODE_PRIVATE)
            .getBoolean(key, false)
    }

    fun clear(key: String) {
        BaseApp.getInstance().getSharedPreferences(TAG, Context.MODE_PRIVATE)
            .edit()
            .remove(key)
            .apply()
    }

    /**
     * Wipes every key in the "user" file but leaves the "app" file untouched.
     */
    fun clearAll() {
        BaseApp.getInstance().getSharedPreferences(TAG, Context.MODE_PRIVATE)
            .edit()
            .clear()
            .apply()
    }
}
