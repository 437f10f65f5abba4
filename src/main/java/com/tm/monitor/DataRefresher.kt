/*
 * Refreshes monitoring sources either on demand or when the config says they are due, calling
 * Monitor and DataHelper for each source in a fixed order. When target is null, the Monitor calls
 * are skipped but the DataHelper calls still run. A forced pass refreshes the main sources
 * unconditionally and ends there. An unforced pass also handles the billing, meta and wifi sources
 * and then saves state.
 */
package com.tm.monitor

import com.tm.util.DataHelper
import com.tm.p.prefs.ConfigGate
import com.tm.persistence.prefs.PrefsStore
import com.tm.speedtest.mode.SpeedTestMode

class DataRefresher(private val target: Monitor?, private val dataHelper: DataHelper) {

	fun refreshAll() {
		refresh(true)
	}

	/**
	 * Refreshes all sources that are due. When the parameter is true, the main sources are
	 * refreshed regardless of whether they are due, and the billing, meta and wifi sources are skipped.
	 *
	 * @param forceRefresh forces the refresh of the main sources
	 */
	fun refresh(forceRefresh: Boolean) {
		// When getConfig() returns null, nothing runs and nothing is logged.
		CoreMediator.getConfig()?.also { config ->
			try {
				if (forceRefresh || config.isSettingsDue()) refreshSettings()
				if (forceRefresh || config.isLocationDue()) refreshLocation()
				if (forceRefresh || config.isNetworkDue()) refreshNetwork()
				if (forceRefresh || config.isSensorsDue()) refreshSensors()
				if (forceRefresh || config.isSpeedTestDue()) SpeedTestMode.reset()
				if (forceRefresh || config.isServicesDue()) refreshServices()
				if (forceRefresh || config.isCountersDue()) refreshCounters()

				if (!forceRefresh) {
					if (config.isBillingDue()) refreshBilling()
					if (config.isMetaDue()) refreshMeta()
					if (config.isWifiDue()) refreshWifi()
				}

				// Only unforced passes record the new state in ConfigGate and flush PrefsStore.
				if (!forceRefresh) {
					ConfigGate.update(config)
					PrefsStore.flush()
				}
			} catch (exception: Exception) {
				// Any exception ends the pass, so every step after the failing one, including the
				// ConfigGate update and flush, is skipped until the next call.
				CoreMediator.logException(exception)
			}
		}
	}

	fun refreshSettings() {
		target?.updateSettings()
		dataHelper.refreshSettingsCache()
		dataHelper.refreshSettingsState()
	}

	fun refreshLocation() {
		target?.callStateMonitor?.clearPendingCalls()
		dataHelper.refreshLocationData()
		target?.updateLocation()
	}

	fun refreshCounters() {
		target?.updateCounters()
		dataHelper.refreshCountersData()
	}

	fun refreshNetwork() {
		target?.updateNetwork()
		dataHelper.refreshNetworkData()
	}

	fun refreshSensors() {
		dataHelper.refreshSensorData()
	}

	private fun refreshServices() {
		target?.updateServices()
		dataHelper.refreshServicesData()
	}

	private fun refreshBilling() {
		// Clears the data store and sets ConfigGate's last update to 0 before the billing data is
		// reset.
		CoreMediator.getInstance().dataStore.reset()
		ConfigGate.setLastUpdate(0L)
		dataHelper.resetBillingData()
	}

	private fun refreshWifi() {
		target?.wifiScanner?.session?.finish()
		target?.billingTracker?.reset()

		dataHelper.refreshBillingData()
	}

	private fun refreshMeta() {
		dataHelper.refreshMetaData()
	}
}
