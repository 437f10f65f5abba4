/*
 * Describes one configured task from its JSON and derives its timing states by comparing
 * TimeUtils.now() with startTime and endTime. The only mutable part is state, which callers set
 * and which reset clears.
 */
package com.tm.y.config

import com.tm.system.TimeUtils
import org.json.JSONObject

/**
 * A task with a time window [startTime, endTime) and a transmission interval in ms; state 1 marks
 * it as scheduled.
 */
data class EventTaskConfig(override val jsonConfig: JSONObject? = null,
                           override val taskType: TaskConfig.TaskType? = null,
                           override val name: String? = null,
                           override val configId: String? = null,
                           override val configType: String? = null,
                           override val startTime: Long = 0,
                           val endTime: Long = 0,
                           val txInterval: Long = 0,
                           val geoFencing: GeoFencingElement = GeoFencingElement(),
                           override val rule: RuleElement? = null,
                           val action: ActionElement? = null) : TaskConfig {

    /**
     * State is declared in the class body, not in the constructor. It is therefore left out of
     * equals, hashCode and copy, and a copy starts again at 0.
     */
    override var state: Int = 0

    override val intervalSec: Long
        get() = txInterval / 1000

    override val actionElement: ActionElement?
        get() = action

    override val geoFence: GeoFencingElement
        get() = geoFencing

    override val eventCount: Int
        get() = rule?.numOfEvents ?: 0

    override val isActive: Boolean
        get() = !isFinished

    override val isRepeating: Boolean
        get() = intervalSec > 0

    override val isScheduled: Boolean
        get() = state == 1

    override val isPending: Boolean
        get() = TimeUtils.now() < startTime

    override val isExecutable: Boolean
        get() = TimeUtils.now().let { it >= startTime && it < endTime }

    override val isFinished: Boolean
        get() = TimeUtils.now() >= endTime

    override fun reset() {
        state = 0
    }
}
