/*
 * Feeds single JSON tasks to TaskParser and checks the typed config each one yields, including the
 * defaults for absent fields. It also covers NotificationAction parceling and the TaskConfigHelper
 * checks.
 */
package com.tm.tasks

import android.os.Parcel
import com.tm.geo.BoundingArea
import com.tm.y.config.*
import com.tm.y.config.NotificationAction.NotificationTypes
import com.tm.y.config.TaskConfig.TaskConfigHelper
import com.tm.y.config.TaskConfig.TaskType
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TaskParserTest {
    /**
     * Fence fields shared by several tasks: center 5/6 with radii 1 and 2.
     */
    private val fence = """"center_lat":5,"center_lon":6,"radius_lat":1,"radius_lon":2"""
    /**
     * A connection test task with every optional part: time window, intervals, GPS flag, fence,
     * rule and notification action.
     */
    private val full = """{"type":"conn_test","id":"c1","name":"n","rattype":"4g","start_long":1000,"dur_min":30,
        "tx_interval_min":40000,"conntest_interval_min":5,"conntest_location_gps":1,$fence,
        "task_rule":{"type":"2","hour_of_day_start":8,"hour_of_day_end":20,"num_of_events":3,"interval_sec":60},
        "task_action":{"type":"notif","notif_title":"t","notif_tone":1,"notif_action":{"type":"URL","action":"http://x"}}}"""

    /**
     * Wraps one task in a tasks array; single fails unless exactly one config comes back.
     */
    private fun parse(json: String) = TaskParser().parseTasks(JSONObject("""{"tasks":[$json]}""")).single()

    @Test fun parsesEveryTaskType() {
        val conn = parse(full) as ConnTestTaskConfig
        assertEquals(TaskType.ConnectionTestTask, conn.taskType)
        // conntest_interval_min 5 becomes 5 × 60000 = 300000 ms.
        assertEquals(300000L, conn.connTestInterval)
        assertTrue(conn.isConnTestGpsLocationEnabled && conn.isConnTestEnabled())
        assertEquals(listOf("c1", "n", "4g"), listOf(conn.configId, conn.name, conn.configType))
        // start_long 1000 plus dur_min 30 × 60000 gives the end 1801000.
        assertEquals(1801000L, conn.config.endTime)
        // tx_interval_min 40000 × 60000 = 2400000000, which is beyond Int range.
        assertEquals(2400000000L, conn.config.txInterval) // no Int overflow
        assertEquals(RuleElement(8, 20, 0, 60, 3, 0, 0, 0, 0, "2"), conn.rule)
        assertEquals(3, conn.eventCount)
        assertEquals(GeoFencingElement(5.0, 6.0, 1.0, 2.0), conn.geoFence)
        val action = conn.actionElement!!
        assertTrue(action.isNotificationToneEnabled)
        assertEquals(NotificationTypes.OPEN_URL, action.notificationAction!!.actionType)

        val del = parse("""{"type":"delete_tasks","type_del":"calls","start_long_del":5,"state_del":2}""") as DeleteTaskConfig
        // An unset name and id read as empty text, an unset end reads 0, and state_del is kept as
        // given.
        assertEquals(listOf("calls", "", "", 5L, 0L, 2), listOf(del.typeToDelete, del.nameToDelete, del.idToDelete,
            del.startTsToDelete, del.endTsToDelete, del.statesToDelete))
        // Without state_del the states read -1.
        assertEquals(-1, (parse("""{"type":"delete_tasks"}""") as DeleteTaskConfig).statesToDelete)

        val auto = (parse("""{"type":"autotest_task","id":7,"start_long":9,"dur_min":2,$fence,"auto_cfg":{}}""")
                as AutoTestTaskConfig).autoTestConfig!!
        // The autotest config takes id, start and duration from the task and its area from the
        // fence fields; without auto_cfg it is null.
        assertEquals(listOf(7L, 9L, 2L), listOf(auto.id, auto.startTime, auto.duration))
        assertEquals(BoundingArea(5.0, 6.0, 1.0, 2.0), auto.area)
        assertNull((parse("""{"type":"autotest_task"}""") as AutoTestTaskConfig).autoTestConfig)

        val plain = parse("""{"type":"other","start_long":1000}""") as EventTaskConfig
        // An unknown type still yields an EventTaskConfig. With no dur_min the end equals the
        // start, and rule, fence and action take empty defaults.
        assertEquals(TaskType.Unknown, plain.taskType)
        assertEquals(1000L, plain.endTime)
        assertEquals("", plain.rule!!.type)
        assertEquals(0, plain.eventCount)
        assertFalse(plain.geoFence.isValid)
        assertNull(plain.actionElement!!.notificationAction)
        // Unknown notification keys map to NONE.
        assertEquals(NotificationTypes.NONE, NotificationTypes.fromKey("fax"))
    }

    @Test fun notificationActionSurvivesParcel() {
        val parcel = Parcel.obtain()
        NotificationAction(NotificationTypes.SEND_MAIL, "a@b").writeToParcel(parcel, 0)
        // Writing leaves the parcel at its end, so it is rewound to 0 before reading back.
        parcel.setDataPosition(0)
        val copy = NotificationAction.CREATOR.createFromParcel(parcel)
        assertEquals(NotificationTypes.SEND_MAIL to "a@b", copy.actionType to copy.action)
    }

    @Test fun helperChecks() {
        val task = parse(full)
        val empty = EventTaskConfig()
        for (check in listOf<(TaskConfig) -> Boolean>(TaskConfigHelper::hasEvents, TaskConfigHelper::hasRule,
                TaskConfigHelper::isTimeValid, TaskConfigHelper::hasValidGeoFence, TaskConfigHelper::hasAction)) {
            // Every helper check holds for the full task and fails for a default EventTaskConfig.
            assertTrue(check(task))
            assertFalse(check(empty))
        }
        assertFalse(TaskConfigHelper.isReady(task))
    }
}
