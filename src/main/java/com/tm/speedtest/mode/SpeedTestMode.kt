/*
 * Sets the speed-test counts stored in SpeedTestPrefs back to zero.
 */
package com.tm.speedtest.mode

import com.tm.p.prefs.SpeedTestPrefs

object SpeedTestMode {

	/** Zeroes the counts of speed tests run on mobile and on Wi-Fi. */
	@JvmStatic
	fun reset() {
		SpeedTestPrefs.setMobileSpeedTestNum(0)
		SpeedTestPrefs.setWifiSpeedTestNum(0)
	}
}
