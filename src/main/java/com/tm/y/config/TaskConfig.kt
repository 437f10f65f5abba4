/*
 * Defines the members every task configuration exposes: id, type, state, timing, rule, action,
 * geofence, metadata and status flags. TaskType maps string values to task kinds, and
 * TaskConfigHelper checks single conditions and hands configs to the task manager obtained from
 * CoreMediator.
 */
package com.tm.y.config

import com.tm.monitor.CoreMediator
import org.json.JSONObject

interface TaskConfig {

    val configId: String?

    val taskType: TaskType?

    enum class TaskType(val value: String){
        Unknown(""),
        DeleteTask ("delete_tasks"),
        EventTask ("event_task"),
        AutoTestTask ("autotest_task"),
        ConnectionTestTask ("conn_test");

        // Returns the string value, so DeleteTask prints as "delete_tasks".
        override fun toString(): String = value

        companion object TaskTypeLookup {

            /**
             * Matching is exact and case-sensitive; anything else, e.g. "Event_Task", yields
             * Unknown.
             */
            fun fromValue(value: String): TaskType =
                    when (value) {
                        "delete_tasks" -> DeleteTask
                        "event_task" -> EventTask
                        "autotest_task" -> AutoTestTask
                        "conn_test" -> ConnectionTestTask
                        else -> Unknown
                    }

        }
    }

    /**
     * valid task configs are task configs that have a rule, valid action type,
     * proper geofencing element and at least one event/trigger type
     */
    object TaskConfigHelper {

        // state 1 marks a task as ready
        fun isReady(taskConfig: TaskConfig) = taskConfig.state == 1

        fun hasEvents(taskConfig: TaskConfig) = taskConfig.eventCount > 0

        fun hasRule(taskConfig: TaskConfig) = taskConfig.rule != null

        /**
         * Both must be positive; a zero or negative start time or interval fails.
         */
        fun isTimeValid(taskConfig: TaskConfig) =
                taskConfig.startTime > 0 && taskConfig.intervalSec > 0

        fun hasValidGeoFence(taskConfig: TaskConfig) = taskConfig.geoFence.isValid

        fun hasAction(taskConfig: TaskConfig) = taskConfig.actionElement != null

        /**
         * Sets state to 1 first, so isReady is true for the config when the task manager receives
         * it.
         */
        fun schedule(taskConfig: TaskConfig) {
            taskConfig.state = 1
            CoreMediator.getInstance().getTaskManager().scheduleTask(taskConfig)
        }
    }

    companion object

    /**
     * The only var here; schedule writes 1 to it.
     */
    var state: Int

    val startTime: Long

    val intervalSec: Long

    val rule: RuleElement?

    val actionElement: ActionElement?

    val geoFence: GeoFencingElement

    val name: String?

    val jsonConfig: JSONObject?

    val eventCount: Int

    val configType: String?

    val isActive: Boolean

    val isRepeating: Boolean

    val isScheduled: Boolean

    val isPending: Boolean

    val isExecutable: Boolean

    val isFinished: Boolean

    fun reset()
}
