/*
 * Immutable holder of where speed tests may run: Wi-Fi, mobile and roaming switches, plus the
 * mobile network classes and types listed as blocked. The getters return the constructor values
 * unchanged.
 */
package com.tm.speedtest

import com.tm.network.NetworkFilterConfig

class SpeedTestConfiguration(
	private val runInWifi: Boolean,
	private val runInMobile: Boolean,
	private val roamingAllowed: Boolean,
	private val blockedClasses: List<NetworkFilterConfig.NetworkClass>,
	private val blockedTypes: List<Int>) {

	fun canRunInWifi() = runInWifi

	fun canRunInMobile() = runInMobile

	fun isRoamingAllowed() = roamingAllowed

	fun getBlockedMobileNetworkClasses() = blockedClasses

	fun getBlockedMobileNetworkTypes() = blockedTypes
}
