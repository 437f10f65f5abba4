/*
 * Persists the SDK's gate state in shared preferences: the enabled flag, one last-refresh stamp
 * per kind under KEY_LAST_UPDATE_ plus the kind's name, and the last call's session id, time and
 * duration.
 */
package com.tm.p.prefs

import com.tm.config.Config
import com.tm.system.TimeUtils

/**
 * Remembers whether the config is enabled and when each kind of data was last refreshed, and the
 * call values carried over to the next start.
 */
object ConfigGate : PrefsBase() {

    @JvmStatic
    fun isEnabled(): Boolean = getInt("KEY_CONFIG_ENABLED", 0) == 1

    /** Stores the enabled flag and stamps now for every kind the config answered due since the last update. */
    @JvmStatic
    fun update(config: Config) {
        val now = TimeUtils.now()
        // Only kinds the config reports as answered due get a new stamp; all other kinds keep
        // theirs.
        for (kind in config.takeAnsweredDue()) putLong("KEY_LAST_UPDATE_$kind", now)
        putInt("KEY_CONFIG_ENABLED", if (config.isEnabled()) 1 else 0)
    }

    /** Sets every kind's stamp; 0 makes all kinds due. */
    @JvmStatic
    fun setLastUpdate(timestamp: Long) {
        for (kind in Config.KINDS) putLong("KEY_LAST_UPDATE_$kind", timestamp)
    }

    @JvmStatic
    fun getLastUpdate(kind: String): Long = getLong("KEY_LAST_UPDATE_$kind", 0L)

    @JvmStatic
    fun getLastTimestamp(): Long = getLong("KEY_LAST_CALL_TS", -1L)

    @JvmStatic
    fun getLastSessionId(): String? = getString("KEY_LAST_SESSION_ID", null)

    @JvmStatic
    fun getLastCallDuration(): Int = getInt("KEY_LAST_SIGNAL", 0)

    @JvmStatic
    fun saveLastCallDuration(duration: Int) = putInt("KEY_LAST_SIGNAL", duration)

    /** Keeps the last persisted call's session id and timestamp for the next start. */
    @JvmStatic
    fun saveLastCall(sessionId: String?, timestamp: Long) {
        putString("KEY_LAST_SESSION_ID", sessionId)
        putLong("KEY_LAST_CALL_TS", timestamp)
    }
}
