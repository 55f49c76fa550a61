/*
 * Keeps app-wide strings, ints and booleans in the private SharedPreferences file "app", fetched
 * through BaseApp on every call. String and boolean getters come in pairs: one falls back to a
 * fixed default ("" or false), the other to a default the caller passes. getInt has only the form
 * with a caller default. Writes go through apply, so a later read sees them at once even before
 * they reach disk.
 */
package com.norvino.baselib.utils

import android.content.Context
import com.norvino.baselib.BaseApp

object SharePreUtils {

    const val TAG = "app"

    fun saveString(key: String, content: String) {
        BaseApp.getInstance().getSharedPreferences(TAG, Context.MODE_PRIVATE).edit()
            .putString(key, content)
            .apply()
    }

    fun getString(key: String): String {
        return BaseApp.getInstance().getSharedPreferences(TAG, Context.MODE_PRIVATE)
            .getString(key, "") ?: ""
    }

    fun saveInt(key: String, content: Int) {
        BaseApp.getInstance().getSharedPreferences(TAG, Context.MODE_PRIVATE).edit()
            .putInt(key, content)
            .apply()
    }

    /**
     * For a key never saved, getInt("x", 7) returns 7; reading as int a key stored with another
     * type throws ClassCastException.
     */
    fun getInt(key: String, def: Int): Int {
        return BaseApp.getInstance().getSharedPreferences(TAG, Context.MODE_PRIVATE)
            .getInt(key, def)

    }

    fun getString(key: String, def: String): String {
        return BaseApp.getInstance().getSharedPreferences(TAG, Context.MODE_PRIVATE)
            .getString(key, def) ?: ""
    }

    fun saveBool(key: String, content: Boolean) {
        BaseApp.getInstance().getSharedPreferences(TAG, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(key, content)
            .apply()
    }

    fun getBool(key: String): Boolean {
        return BaseApp.getInstance().getSharedPreferences(TAG, Context.MODE_PRIVATE)
            .getBoolean(key, false)
    }

    fun getBool(key: String, def: Boolean): Boolean {
        return BaseApp.getInstance().getSharedPreferences(TAG, Context.MODE_PRIVATE)
            .getBoolean(key, def)
    }


    /**
     * Removes only this key; other "app" entries and the "user" file stay as they are.
     */
    fun clear(key: String) {
        BaseApp.getInstance().getSharedPreferences(TAG, Context.MODE_PRIVATE)
            .edit()
            .remove(key)
            .apply()
    }
}
