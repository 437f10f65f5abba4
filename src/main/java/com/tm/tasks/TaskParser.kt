/*
 * Turns a decoded JSON document into task configuration objects, one for each element of its
 * "tasks" array, and picks a subtype from each element's "type" field. The connection-test and
 * delete builders reuse parseEventTask for the shared fields (times, rule, action and geofence)
 * and then wrap that result with their own fields. The auto-test builder does the same only when
 * "auto_cfg" is present. Missing fields are read through the opt accessors and become empty
 * strings, zeros or -1 defaults instead of errors. Only structural mismatches throw, such as a
 * non-array "tasks" value or a non-object "auto_cfg".
 */
package com.tm.tasks

import com.tm.autotest.AutoTestConfig
import com.tm.geo.BoundingArea
import com.tm.y.config.ActionElement
import com.tm.y.config.AutoTestTaskConfig
import com.tm.y.config.ConnTestTaskConfig
import com.tm.y.config.DeleteTaskConfig
import com.tm.y.config.EventTaskConfig
import com.tm.y.config.GeoFencingElement
import com.tm.y.config.NotificationAction
import com.tm.y.config.RuleElement
import com.tm.y.config.TaskConfig
import com.tm.y.config.TaskConfig.TaskType
import org.json.JSONArray
import org.json.JSONObject

/**
 * Parses a raw JSON document into a list of [TaskConfig] objects.
 */
class TaskParser {

    /**
     * A null document or one without a "tasks" key yields an empty list, and element order is
     * kept. An array element that is not an object makes getJSONObject throw JSONException, which
     * aborts the whole parse.
     */
    fun parseTasks(jsonObject: JSONObject?): List<TaskConfig> {
        val tasks = ArrayList<TaskConfig>()

        if (jsonObject != null && jsonObject.has(TASKS)) {
            val taskArray: JSONArray = jsonObject.getJSONArray(TASKS)
            for (i in 0 until taskArray.length()) {
                val task = taskArray.getJSONObject(i)
                if (task != null) {
                    tasks.add(parseTask(task))
                }
            }
        }

        return tasks
    }

    /**
     * A type that resolves to Unknown is parsed as a plain event task, so unrecognised types still
     * produce a config.
     */
    fun parseTask(jsonTask: JSONObject): TaskConfig {
        val typeVal = jsonTask.optString("type", "")
        return when (TaskType.fromValue(typeVal)) {
            TaskType.ConnectionTestTask -> parseConnectionTestTask(jsonTask)
            TaskType.AutoTestTask -> parseAutoTestTask(jsonTask)
            TaskType.DeleteTask -> parseDeleteTask(jsonTask)
            TaskType.EventTask -> parseEventTask(jsonTask)
            TaskType.Unknown -> parseEventTask(jsonTask)
        }
    }

    /**
     * When auto_cfg is present, the id, start and duration default to -1 and the area coordinates
     * to -1.0, whereas parseEventTask defaults its times to 0. Without auto_cfg, the result
     * carries a null auto-test config with an empty EventTaskConfig, and applyAutoTestTask then
     * does nothing.
     */
    fun parseAutoTestTask(jsonTask: JSONObject): AutoTestTaskConfig {
        return if (jsonTask.has("auto_cfg")) {
            val jsonConfig = jsonTask.getJSONObject("auto_cfg")
            val configBuilder = AutoTestConfig.AutoTestConfigBuilder(jsonConfig)
            configBuilder.setId(jsonTask.optLong("id", -1))
            configBuilder.setStartTime(jsonTask.optLong("start_long", -1))
            configBuilder.setDuration(jsonTask.optLong("dur_min", -1))
                .setArea(BoundingArea(
                    jsonTask.optDouble(CENTER_LAT, -1.0),
                    jsonTask.optDouble(CENTER_LON, -1.0),
                    jsonTask.optDouble(RADIUS_LAT, -1.0),
                    jsonTask.optDouble(RADIUS_LON, -1.0)
                ))
            val autoTestConfig = configBuilder.build()
            val eventTask = parseEventTask(jsonTask)
            AutoTestTaskConfig(autoTestConfig, eventTask)
        } else {
            val eventTask = EventTaskConfig()
            AutoTestTaskConfig(null, eventTask)
        }
    }

    /**
     * Missing numeric fields read as 0, so a task without dur_min gets an endTime equal to its
     * startTime. Absent rule or action objects are replaced by empty ones, so the nested parsers
     * build all-default elements instead of receiving null.
     */
    fun parseEventTask(jsonObject: JSONObject): EventTaskConfig {
        // This is Long arithmetic, so 15 minutes gives 900000 ms and values above 35791 minutes
        // do not overflow.
        val txIntervalMillis = jsonObject.optInt("tx_interval_min") * (1000L * 60)
        val startTime = jsonObject.optLong("start_long")
        // optLong makes the product Long even though 1000 * 60 is Int. For example, start_long
        // 1000 with dur_min 15 gives 1000 + 900000 = 901000.
        val endTime = startTime + jsonObject.optLong("dur_min") * (1000 * 60)
        val rat = jsonObject.optString("rattype")
        val name = jsonObject.optString("name")
        val taskType = TaskType
            .fromValue(jsonObject.optString("type"))
        val taskId = jsonObject.optString("id")

        // optJSONObject returns null both when the key is missing and when its value is not an
        // object, and either case falls back to an empty object.
        val ruleJson = jsonObject.optJSONObject(TIME_TASK_RULE) ?: JSONObject()
        val rule = parseRule(ruleJson)

        val actionJson = jsonObject.optJSONObject(TIME_TASK_ACTION) ?: JSONObject()
        val action = parseActionConfig(actionJson)

        // The geofence is read from the task's top-level fields, with the same keys that
        // parseAutoTestTask uses for its area.
        val geoFencing = parseLocation(jsonObject)

        return EventTaskConfig(jsonObject, taskType, name, taskId, rat,
            startTime, endTime, txIntervalMillis, geoFencing = geoFencing, rule = rule, action = action)
    }

    fun parseConnectionTestTask(jsonObject: JSONObject): ConnTestTaskConfig {
        // Like tx_interval_min, this multiplies in Long and cannot overflow for Int inputs.
        val interval = jsonObject.optInt("conntest_interval_min") * (1000L * 60)
        // Only the value 1 enables this, and a missing field reads as 0, which gives false. An
        // interval of 5 minutes becomes 300000 ms.
        val forceServiceIfLocationEnabled = jsonObject.optInt("conntest_location_gps") == 1

        val taskConfig = parseEventTask(jsonObject)

        return ConnTestTaskConfig(interval, forceServiceIfLocationEnabled, taskConfig)
    }

    fun parseDeleteTask(jsonObject: JSONObject): DeleteTaskConfig {
        val typeToDelete = jsonObject.optString("type_del")
        val nameToDelete = jsonObject.optString("name_del")
        val idToDelete = jsonObject.optString("id_del")
        val startTsToDelete = jsonObject.optLong("start_long_del")
        val endTsToDelete = jsonObject.optLong("end_long_del")
        // -1 is used when state_del is absent, while the other numeric filters default to 0 and
        // the strings to empty.
        val statesToDelete = jsonObject.optInt("state_del", -1)

        val config = parseEventTask(jsonObject)
        return DeleteTaskConfig(typeToDelete, nameToDelete, idToDelete, startTsToDelete, endTsToDelete, statesToDelete, config)
    }

    /**
     * withTone is true only for notif_tone equal to 1. notif_action is parsed only when the key
     * exists, and getJSONObject throws if its value is not an object.
     */
    fun parseActionConfig(actionJson: JSONObject): ActionElement {
        val type = actionJson.optString("type")
        val notifTickerText = actionJson.optString("notif_ticker_text")
        val title = actionJson.optString("notif_title")
        val summary = actionJson.optString("notif_summary")
        val content = actionJson.optString("content")
        val url = actionJson.optString("url")
        val withTone = actionJson.optInt("notif_tone", 0) == 1
        val notifAction = if (actionJson.has("notif_action")) {
            val jsonAction = actionJson.getJSONObject("notif_action")
            parseNotificationAction(jsonAction)
        } else {
            null
        }
        return ActionElement(notifTickerText, title, summary, content, url, withTone, notifAction, type)
    }

    fun parseNotificationAction(jsonAction: JSONObject): NotificationAction {
        val actionType = NotificationAction.NotificationTypes
            .fromKey(jsonAction.optString("type"))
        return NotificationAction(actionType, jsonAction.optString("action"))
    }

    /**
     * Each missing or non-numeric coordinate becomes -1.0 on its own, so a partly specified
     * geofence is possible.
     */
    fun parseLocation(jsonObject: JSONObject): GeoFencingElement {
        val centerLatitude = jsonObject.optDouble(CENTER_LAT, -1.0)
        val centerLongitude = jsonObject.optDouble(CENTER_LON, -1.0)
        val radiusLatitude = jsonObject.optDouble(RADIUS_LAT, -1.0)
        val radiusLongitude = jsonObject.optDouble(RADIUS_LON, -1.0)
        return GeoFencingElement(centerLatitude, centerLongitude, radiusLatitude, radiusLongitude)
    }

    /**
     * Every integer field defaults to 0 and the type to an empty string. handleEventTask compares
     * this type string to decide whether to fire a time event.
     */
    fun parseRule(ruleJson: JSONObject): RuleElement {
        val type = ruleJson.optString("type")
        val hourOfDayStart = ruleJson.optInt("hour_of_day_start")
        val hourOfDayEnd = ruleJson.optInt("hour_of_day_end")
        val recurrency = ruleJson.optInt("recurrency")
        val recurrencyIntervalSec = ruleJson.optInt("interval_sec")
        val numOfEvents = ruleJson.optInt("num_of_events")
        val delayMinutes = ruleJson.optInt("time_delay_min")
        val redialCallMinDurSec = ruleJson.optInt("redial_call_min_dur_sec")
        val redialCallMaxDurSec = ruleJson.optInt("redial_call_max_dur_sec")
        val redialCallTimeSpanSec = ruleJson.optInt("redial_call_timespan_sec")
        return RuleElement(
            hourOfDayStart, hourOfDayEnd, recurrency, recurrencyIntervalSec,
            numOfEvents, delayMinutes, redialCallMinDurSec, redialCallMaxDurSec,
            redialCallTimeSpanSec, type
        )
    }

    /**
     * The four geofence keys are shared by parseAutoTestTask and parseLocation, so both read the
     * same fields.
     */
    private companion object {
        private const val CENTER_LAT = "center_lat"
        private const val CENTER_LON = "center_lon"
        private const val RADIUS_LAT = "radius_lat"
        private const val RADIUS_LON = "radius_lon"
        private const val TIME_TASK_RULE = "task_rule"
        private const val TIME_TASK_ACTION = "task_action"
        private const val TASKS = "tasks"
    }
}
