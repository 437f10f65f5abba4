/*
 * Classifies the current connection as a location type and tags every network-stats sample with
 * the type in force when it was taken. getSnapshots then keeps only the deltas whose tag matches.
 * The listener set in init writes to the shared map on whatever thread the stats source calls it
 * from, so both sides lock the map.
 */
package com.tm.geo

import com.tm.network.NetworkAPI
import com.tm.traffic.TrafficCounters
import com.tm.traffic.summary.NetworkStatsSource
import java.util.TreeMap

/**
 * Tells where the device is by its connection, and learns it at each traffic sample the network
 * stats take, so their deltas can be told apart by location type.
 */
class LocationClassifier(private val networkStats: NetworkStatsSource) {

	enum class LocationType { ROAMING, WORK, HOME, SPENT_OUT }

	/**
	 * Maps a sample timestamp to its type; a delta whose timestamp was never tagged matches no
	 * type.
	 */
	private val types = TreeMap<Long, LocationType>()

	init {
		networkStats.setSampleListener { timestamp -> synchronized(types) { types[timestamp] = getType() } }
	}

	/** ROAMING when roaming, HOME on Wi-Fi, else SPENT_OUT. */
	fun getType(): LocationType = when {
		// Roaming is checked first, so roaming over Wi-Fi still counts as ROAMING.
		NetworkAPI.isRoaming() -> LocationType.ROAMING
		NetworkAPI.isWifi() -> LocationType.HOME
		else -> LocationType.SPENT_OUT
	}

	/** The network stats deltas in [start, end] that were taken while classified as type. */
	fun getSnapshots(type: LocationType, start: Long, end: Long): TreeMap<Long, TrafficCounters> {
		val snapshots = networkStats.querySnapshots(start, end)
		// Filters the returned map in place while holding the lock the listener writes under.
		synchronized(types) { snapshots.keys.retainAll { types[it] == type } }
		return snapshots
	}
}
