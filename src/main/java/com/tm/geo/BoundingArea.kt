package com.tm.geo

data class BoundingArea(
	val centerLat: Double = -1.0,
	val centerLon: Double = -1.0,
	val radiusLat: Double = -1.0,
	val radiusLon: Double = -1.0) {

	/**
	 * @return true if the bounding area data does not have the default values set anymore
	 */
	val isSet
		get() = centerLat != -1.0 && centerLon != -1.0 && radiusLat != -1.0 && radiusLon != -1.0

	fun serialize(): String {
		return "ba{clat{$centerLat}clon{$centerLon}rlat{$radiusLat}rlon{$radiusLon}}"
	}

	companion object
}
