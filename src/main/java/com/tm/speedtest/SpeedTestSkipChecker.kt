/*
 * Decides whether a speed test should be skipped and gives the reason. It checks the default
 * server's availability, then the current network state from NetworkAPI against the test
 * configuration. The checks run in a fixed order and the first match wins, so an unavailable
 * server hides every network-based reason. NONE means every check passed.
 */
package com.tm.speedtest

import com.tm.network.NetworkAPI
import com.tm.speedtest.http.target.ServerTarget
import com.vodafone.netperform.speedtest.SpeedTestListener.SkipReason

object SpeedTestSkipChecker {
	
	@JvmStatic
	fun checkSkipReason(defaultTarget: ServerTarget, stConfiguration: SpeedTestConfiguration): SkipReason {
		return when {
			// The order sets priority: on Wi-Fi with Wi-Fi disallowed and the server down,
			// SERVER_NOT_AVAILABLE is reported.
			isServerUnavailable(defaultTarget) -> SkipReason.SERVER_NOT_AVAILABLE
			isCannotRunInWifi(stConfiguration) -> SkipReason.CANNOT_RUN_IN_WIFI
			isCannotRunInMobile(stConfiguration) -> SkipReason.CANNOT_RUN_IN_MOBILE
			isInRoaming(stConfiguration) -> SkipReason.IN_ROAMING
			isMobileNetworkClassBlocked(stConfiguration) -> SkipReason.CANNOT_RUN_ON_MOBILE_NETWORK_CLASS
			isMobileNetworkTypeBlocked(stConfiguration) -> SkipReason.CANNOT_RUN_ON_MOBILE_NETWORK_TYPE
			else -> SkipReason.NONE
		}
	}
	
	// helper functions
	
	private fun isServerUnavailable(stTarget: ServerTarget): Boolean = !stTarget.isAvailable()
	
	private fun isCannotRunInWifi(stConfiguration: SpeedTestConfiguration): Boolean {
		// This check only applies while on Wi-Fi; on any other connection it never blocks.
		return if (NetworkAPI.isWifi()) !stConfiguration.canRunInWifi() else false
	}
	
	private fun isCannotRunInMobile(stConfiguration: SpeedTestConfiguration): Boolean {
		return if (NetworkAPI.isMobile()) !stConfiguration.canRunInMobile() else false
	}
	
	private fun isInRoaming(stConfiguration: SpeedTestConfiguration): Boolean {
		// Roaming only counts on a mobile connection; roaming reported while on Wi-Fi does not
		// block.
		return if (NetworkAPI.isMobile() && NetworkAPI.isRoaming())
			!stConfiguration.isRoamingAllowed() else false
	}
	
	private fun isMobileNetworkClassBlocked(stConfiguration: SpeedTestConfiguration): Boolean {
		// Unlike the earlier checks, the class and type checks do not test isMobile first. They
		// compare the current network class or type against the blocked list whatever the
		// connection is.
		return stConfiguration.getBlockedMobileNetworkClasses()
			.contains(NetworkAPI.getNetworkTypeRO().networkClass)
	}
	
	private fun isMobileNetworkTypeBlocked(stConfiguration: SpeedTestConfiguration): Boolean {
		return stConfiguration.getBlockedMobileNetworkTypes()
			.contains(NetworkAPI.getNetworkTypeRO().networkType)
	}
}
