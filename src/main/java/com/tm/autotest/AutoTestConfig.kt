/*
 * An immutable auto-test configuration that is built in steps. The builder keeps the raw JSON, its
 * setters can be called in any order, and build copies the current values into a new instance. Any
 * field that is never set stays at -1, and the area stays at a fresh BoundingArea.
 */
package com.tm.autotest

import com.tm.geo.BoundingArea
import org.json.JSONObject

/**
 * An auto-test configuration: the task's "auto_cfg" object with the task's id, start time (ms),
 * duration (minutes) and area.
 */
class AutoTestConfig private constructor(val json: JSONObject,
                                         val id: Long,
                                         val startTime: Long,
                                         val duration: Long,
                                         val area: BoundingArea) {

    /**
     * Each setter returns the builder through apply, so calls can be chained. build can be called
     * more than once, and each call gives a separate instance.
     */
    class AutoTestConfigBuilder(private val json: JSONObject) {
        private var id = -1L
        private var startTime = -1L
        private var duration = -1L
        private var area = BoundingArea()

        fun setId(id: Long) = apply { this.id = id }

        fun setStartTime(startTime: Long) = apply { this.startTime = startTime }

        fun setDuration(duration: Long) = apply { this.duration = duration }

        fun setArea(area: BoundingArea) = apply { this.area = area }

        fun build() = AutoTestConfig(json, id, startTime, duration, area)
    }
}
