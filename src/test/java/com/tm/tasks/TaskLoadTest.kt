/*
 * Loads tasks from a server started on a temporary folder, where the file named after a task id
 * supplies that id's task list. It then checks their effects on TrafficStorage, the monitor and
 * TaskScheduler. Each test first empties TaskScheduler, and drain gives queued background work
 * time to run. Each run of an event task shows up as a TIME_EVENT entry, which events counts.
 */
package com.tm.tasks

import com.tm.monitor.CoreMediator
import com.tm.scheduler.TaskScheduler
import com.tm.system.TimeUtils
import com.tm.y.config.EventTaskConfig
import com.tm.y.config.RuleElement
import com.tm.y.config.TaskConfig.TaskConfigHelper
import com.tm.y.config.TaskConfig.TaskType
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import standin.StandInServer
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TaskLoadTest {
    @get:Rule val folder = TemporaryFolder()
    private lateinit var server: StandInServer
    private lateinit var core: CoreMediator

    @Before fun start() {
        // Emptying the scheduler keeps tasks from an earlier test out of the list comparisons
        // below.
        TaskScheduler.getTasks().forEach { TaskScheduler.remove(it) }
        server = StandInServer(folder.root)
        // server.start() gives the URL used as server_url, and autotest is switched on in the
        // settings.
        core = CoreMediator.start(RuntimeEnvironment.getApplication(), JSONObject()
            .put("server_url", server.start()).put("settings", JSONObject().put("autotest", true)))
    }

    @After fun stop() = server.stop()

    /**
     * Three rounds of a marker task give work queued by earlier tasks time to run; each wait is
     * capped at five seconds, and a timeout is not checked.
     */
    private fun drain() = repeat(3) {
        val latch = CountDownLatch(1)
        BackgroundExecutor.getInstance().execute { latch.countDown() }
        latch.await(5, TimeUnit.SECONDS)
    }

    private fun events() = CoreMediator.getTrafficStorage().entries.count { it.text == "TMEvent{TIME_EVENT{}}" }

    private fun load(id: Long) {
        core.taskManager.requestTaskLoad(id)
        drain()
    }

    @Test fun loadsAppliesAndSchedulesTasks() {
        core.refresh() // a regular refresh opens the config gate
        val storage = CoreMediator.getTrafficStorage()
        // Two call entries, so the delete task can be seen to remove only id 7.
        storage.add("calls", "CaTv2", "7", 5, 1, "a")
        storage.add("calls", "CaTv2", "8", 5, 1, "b")
        // 800 ms ahead, so the task is pending when loaded and becomes due during the three-second
        // wait below.
        val start = TimeUtils.now() + 800
        // A delete task, an immediate event task, an autotest task with id 9, and a one-minute
        // event task whose id embeds its start.
        File(folder.root, "42.task").writeText("""{"tasks":[
            {"type":"delete_tasks","id":"d","type_del":"calls","id_del":"7"},
            {"type":"event_task","id":"e","task_rule":{"type":"1"}},
            {"type":"autotest_task","id":9,"auto_cfg":{"mode":2}},
            {"type":"event_task","id":"act$start","start_long":$start,"dur_min":1,"task_rule":{"type":"1"}}]}""")
        // This file is not JSON, so loading 44 must add nothing.
        File(folder.root, "44.task").writeText("not json")
        load(42)

        // Only call 8 is left, the immediate event ran once, the inspector holds autotest config
        // 9, and the timed task is scheduled.
        assertEquals(listOf("8"), storage.entries.filter { it.type == "calls" }.map { it.id })
        assertEquals(1, events())
        assertEquals(9L, CoreMediator.getMonitor().inspector.getConfig()!!.id)
        assertTrue(TaskScheduler.getTasks().any { it.configId == "act$start" })

        val deadline = System.currentTimeMillis() + 3000
        while (events() < 2 && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals(2, events()) // run when its window opened
        // A sync after the timed task ran must not run it again.
        core.taskManager.requestSync()
        drain()
        assertEquals(2, events()) // and only once

        val before = storage.entries.size
        load(43)
        load(44)
        assertEquals(before, storage.entries.size)
        // Id 43 has no file, and its failed load is logged.
        assertTrue(ShadowLog.getLogs().any { it.msg == "Could not load task from remote server. [id=43]" })
    }

    @Test fun scheduleAndHandlerRules() {
        val now = TimeUtils.now()
        val rule = RuleElement(0, 0, 0, 0, 0, 0, 0, 0, 0, "1")
        fun task(id: String, start: Long, end: Long) =
            EventTaskConfig(null, TaskType.EventTask, "n", id, "", start, end, 0, rule = rule)
        // finished ended a second ago, open runs from a second ago to a minute ahead, and pending
        // starts in a minute; only open is executable.
        val finished = task("f$now", now - 2000, now - 1000)
        val open = task("o$now", now - 1000, now + 60000)
        val pending = task("o$now", now + 60000, now + 120000)
        assertTrue(finished.isFinished && !finished.isActive && !finished.isExecutable)
        assertTrue(open.isActive && open.isExecutable && !open.isPending)
        assertTrue(pending.isActive && pending.isPending && !pending.isExecutable)

        TaskScheduler.schedule(listOf(finished))
        TaskConfigHelper.schedule(open)
        drain()
        assertTrue(open.isScheduled)
        assertEquals(listOf(open), TaskScheduler.getTasks()) // finished one dropped, not run
        assertEquals(1, events())
        // A handler refresh does not run the open task a second time.
        core.taskHandler.refresh()
        assertEquals(1, events())
        TaskScheduler.schedule(listOf(pending)) // same config id replaces
        assertEquals(listOf(pending), TaskScheduler.getTasks())
    }
}
