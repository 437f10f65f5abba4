/*
 * Opens the tm_prefs file in private mode through the running core's context on every access, so
 * CoreMediator.start must have run first.
 */
package com.tm.persistence.prefs

import android.content.Context
import android.content.SharedPreferences
import com.tm.monitor.CoreMediator

/** Holds the SDK's preferences, in the context of the running SDK. */
object PrefsStore {

    @JvmStatic
    val preferences: SharedPreferences
        get() = CoreMediator.getInstance().context.getSharedPreferences("tm_prefs", Context.MODE_PRIVATE)

    /** Writes the preferences to storage synchronously. */
    @JvmStatic
    fun flush() {
        preferences.edit().commit()
    }
}
