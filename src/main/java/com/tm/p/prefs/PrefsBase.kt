/*
 * Gives preference objects typed getters and setters on the SDK's shared preferences. Each setter
 * opens its own editor and applies it, so the write to disk happens in the background.
 */
package com.tm.p.prefs

import com.tm.persistence.prefs.PrefsStore

open class PrefsBase {

    protected fun putInt(key: String, value: Int) = PrefsStore.preferences.edit().putInt(key, value).apply()

    protected fun getInt(key: String, default: Int) = PrefsStore.preferences.getInt(key, default)

    protected fun putLong(key: String, value: Long) = PrefsStore.preferences.edit().putLong(key, value).apply()

    protected fun getLong(key: String, default: Long) = PrefsStore.preferences.getLong(key, default)

    /**
     * A null value removes the key, as SharedPreferences.Editor does.
     */
    protected fun putString(key: String, value: String?) = PrefsStore.preferences.edit().putString(key, value).apply()

    protected fun getString(key: String, default: String?) = PrefsStore.preferences.getString(key, default)
}
