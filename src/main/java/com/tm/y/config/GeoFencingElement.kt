/*
 * Holds a fence center and per-axis radii; -1.0, the default, marks an unset value.
 */
package com.tm.y.config

import com.tm.geo.BoundingArea

data class GeoFencingElement(val centerLat: Double = -1.0,
                             val centerLon: Double = -1.0,
                             val radiusLat: Double = -1.0,
                             val radiusLon: Double = -1.0) {

    /**
     * Any field left at -1.0 makes this false.
     */
    val isValid: Boolean
        get() = centerLat != -1.0 && centerLon != -1.0 && radiusLat != -1.0 && radiusLon != -1.0

    fun toFence() = BoundingArea(centerLat, centerLon, radiusLat, radiusLon)
}
