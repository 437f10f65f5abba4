package com.tm.geo

import kotlin.math.abs

object BoundingAreaChecker {

	/**
	 * A quick and simple check on whether the given coordinate is inside the radius for the given location
	 * @param latitude lat
	 * @param longitude lon
	 * @param boundingArea bounding area to compare against
	 * @return true if we are not far away
	 */
	@JvmStatic
	fun isWithin(latitude: Double, longitude: Double, boundingArea: BoundingArea): Boolean {
		return isWithinRange(
			latitude,
			longitude,
			boundingArea.centerLat,
			boundingArea.centerLon,
			boundingArea.radiusLat,
			boundingArea.radiusLon)
	}

	/**
	 * A rectangle check in degrees with inclusive edges. For a center latitude of 48.0 and
	 * radiusLat 0.5, latitudes 47.5 to 48.5 pass. With a default radius of -1.0, no point passes.
	 */
	fun isWithinRange(
		lat: Double,
		lon: Double,
		locationLat: Double,
		locationLon: Double,
		boundingAreaRadiusLat: Double,
		boundingAreaRadiusLon: Double
	): Boolean {
		val latDiff = abs(locationLat - lat)
		val lonDiff = abs(locationLon - lon)
		return latDiff <= boundingAreaRadiusLat && lonDiff <= boundingAreaRadiusLon
	}
}
