/*
 * Stores speed-test bookkeeping through the put and get helpers inherited from PrefsBase. It keeps
 * separate run counts for mobile and Wi-Fi, a speed-test timestamp, and the last download result
 * with its own timestamp. Every getter passes 0 as the default for an unwritten key.
 */
package com.tm.p.prefs

object SpeedTestPrefs : PrefsBase() {
	
    @JvmStatic
    fun setMobileSpeedTestNum(num: Int) {
        putInt("KEY_SPEEDTEST_NUM_MOBILE", num)
    }

    @JvmStatic
    fun getMobileSpeedTestNum(): Int {
        return getInt("KEY_SPEEDTEST_NUM_MOBILE", 0)
    }

    @JvmStatic
    fun setWifiSpeedTestNum(num: Int) {
        putInt("KEY_SPEEDTEST_NUM_WIFI", num)
    }

    @JvmStatic
    fun getWifiSpeedTestNum(): Int {
        return getInt("KEY_SPEEDTEST_NUM_WIFI", 0)
    }
    
    @JvmStatic
    fun setSpeedTestTs(value: Long) {
        putLong("KEY_SPEEDTEST_TS", value)
    }

    @JvmStatic
    fun getSpeedTestTs(): Long {
        return getLong("KEY_SPEEDTEST_TS", 0L)
    }

    @JvmStatic
    fun getLastSpeedTestDl(): Long {
        return getLong("KEY_LAST_ST_DL", 0L)
    }

    /**
     * The download result and its timestamp live under separate keys, and nothing here writes them
     * together. Setting one leaves the other unchanged.
     */
    @JvmStatic
    fun setLastSpeedTestDl(lastSpeedTestDl: Long) {
        putLong("KEY_LAST_ST_DL", lastSpeedTestDl)
    }

    @JvmStatic
    fun getLastSpeedTestDlTs(): Long {
        return getLong("KEY_LAST_ST_DL_TS", 0L)
    }

    @JvmStatic
    fun setLastSpeedTestDlTs(lastSpeedTestDlTs: Long) {
        putLong("KEY_LAST_ST_DL_TS", lastSpeedTestDlTs)
    }
}
