/*
 * Loads a remote task document on a background executor, turns it into task configurations and
 * routes them. Inactive tasks are acted on at once, while active ones are handed to the scheduler
 * together in one batch. requestTaskLoad fetches bytes through the injected TaskSource, decodes
 * them with JsonCodec and parses them with TaskParser, and any exception along that path is logged
 * rather than thrown. Saving and syncing each run as their own background job, and both end by
 * asking the core mediator's task handler to refresh.
 */
package com.tm.tasks

import com.tm.config.JsonCodec
import com.tm.monitor.CoreMediator
import com.tm.monitor.TMEvent
import com.tm.monitor.TMEvent.EventType
import com.tm.scheduler.TaskScheduler
import com.tm.p.prefs.ConfigGate
import com.tm.y.config.AutoTestTaskConfig
import com.tm.y.config.DeleteTaskConfig
import com.tm.y.config.TaskConfig
import com.tm.y.config.TaskConfig.TaskType

/**
 * Orchestrates complete task set operations: sync, load, parse, persist, and dispatch.
 *
 * Parsing is delegated to [TaskParser]; source access is delegated to [TaskSource].
 */
class TaskManager(private val source: TaskSource) {

    /**
     * Returns at once, and the refresh runs later on the shared background executor without
     * scheduling any tasks.
     */
    fun requestSync() {
        BackgroundExecutor.getInstance().execute(SyncRunnable)
    }

    fun requestTaskLoad(requestId: Long) {
        BackgroundExecutor.getInstance().execute(object : Runnable {
            override fun run() {
                loadTask(requestId)
            }
        })
    }

    /**
     * Runs on the background executor. A null payload and a zero-length payload are both reported
     * as a load failure that names the id. Errors from decoding, parsing or dispatching, including
     * a failed cast in dispatchTask, are caught and only logged. When one is thrown, the remaining
     * tasks are not processed and no save is scheduled.
     */
    private fun loadTask(requestId: Long) {
        val jsonBytes = source.loadTaskBytes(requestId)
        if (jsonBytes != null && jsonBytes.isNotEmpty()) {
            try {
                val data = JsonCodec.decode(jsonBytes)
                val parser = TaskParser()
                val taskList = parser.parseTasks(data)

                processTasks(taskList)
            } catch (e: Exception) {
                CoreMediator.logException(e)
            }
        } else {
            CoreMediator.logException(Exception("Could not load task from remote server. [id=$requestId]"))
        }
    }

    /**
     * Inactive tasks are dispatched first, on the current thread, and the active ones are then
     * saved in a single background job, which is skipped when no task is active. For example, [A
     * active, B inactive, C active] dispatches B and then queues one save job for [A, C].
     */
    private fun processTasks(taskList: List<TaskConfig>) {
        for (taskConfig in filterInactive(taskList)) {
            dispatchTask(taskConfig)
        }

        val activeTasks = filterActive(taskList)
        if (activeTasks.isNotEmpty()) {
            scheduleSave(activeTasks)
        }
    }

    /**
     * Keeps the input order, as filterInactive does, so the scheduler receives the active tasks in
     * document order.
     */
    private fun filterActive(taskList: List<TaskConfig>): List<TaskConfig> {
        val activeList = ArrayList<TaskConfig>()
        for (taskConfig in taskList) {
            if (taskConfig.isActive) {
                activeList.add(taskConfig)
            }
        }
        return activeList
    }

    private fun filterInactive(taskList: List<TaskConfig>): List<TaskConfig> {
        val inactiveList = ArrayList<TaskConfig>()
        for (taskConfig in taskList) {
            if (!taskConfig.isActive) {
                inactiveList.add(taskConfig)
            }
        }
        return inactiveList
    }

    /**
     * Task types other than these three are ignored. The casts assume that the parser built the
     * matching subclass; a mismatch throws ClassCastException, which is caught only when the call
     * comes through loadTask.
     */
    fun dispatchTask(taskConfig: TaskConfig) {
        when (taskConfig.taskType) {
            TaskType.DeleteTask -> storeDeleteTask(taskConfig as DeleteTaskConfig)
            TaskType.EventTask -> handleEventTask(taskConfig)
            TaskType.AutoTestTask -> applyAutoTestTask(taskConfig as AutoTestTaskConfig)
            else -> Unit
        }
    }

    fun scheduleTask(taskConfig: TaskConfig) {
        scheduleSave(listOf(taskConfig))
    }

    private fun scheduleSave(taskList: List<TaskConfig>) {
        BackgroundExecutor.getInstance().execute(SaveTasksRunnable(taskList))
    }

    /**
     * A null config does nothing. The filter values are passed through unchanged; statesToDelete
     * is -1 when the task had no state_del field.
     */
    private fun storeDeleteTask(deleteTaskConfig: DeleteTaskConfig?) {
        if (deleteTaskConfig != null) {
            val trafficStorage = CoreMediator.getTrafficStorage()
            trafficStorage.delete(
                deleteTaskConfig.typeToDelete,
                deleteTaskConfig.nameToDelete,
                deleteTaskConfig.idToDelete,
                deleteTaskConfig.startTsToDelete,
                deleteTaskConfig.endTsToDelete,
                deleteTaskConfig.statesToDelete
            )
        }
    }

    /**
     * Dispatches a TIME_EVENT only when the rule's type string equals TIME_EVENT's numeric id
     * written as text. A null rule, or a rule type that the parser read as an empty string,
     * matches nothing.
     */
    fun handleEventTask(taskConfig: TaskConfig) {
        val rule = taskConfig.rule
        if (rule?.type == EventType.TIME_EVENT.id.toString()) {
            val event = TMEvent(EventType.TIME_EVENT)
            CoreMediator.getInstance().dispatch(event)
        }
    }

    /**
     * The configuration is applied only when it is present, auto tests are enabled in the
     * settings, ConfigGate is enabled, and both a monitor and an inspector exist. If any check
     * fails, the task is skipped silently.
     */
    fun applyAutoTestTask(autoTestTaskConfig: AutoTestTaskConfig) {
        val autoTestConfig = autoTestTaskConfig.autoTestConfig
        if (autoTestConfig != null) {
            val settings = CoreMediator.getSettings()
            if (settings.isAutoTestEnabled() && ConfigGate.isEnabled()) {
                val monitor = CoreMediator.getMonitor()
                if (monitor != null) {
                    val inspector = monitor.getInspector()
                    inspector?.applyConfig(autoTestConfig)
                }
            }
        }
    }

    private object SyncRunnable : Runnable {
        override fun run() {
            val coreMediator = CoreMediator.getInstance()
            coreMediator.getTaskHandler().refresh()
        }
    }

    /**
     * The refresh is issued in the same job after TaskScheduler.schedule returns, so it always
     * follows the scheduling of this list.
     */
    private class SaveTasksRunnable(private val taskList: List<TaskConfig>) : Runnable {
        override fun run() {
            TaskScheduler.schedule(taskList)

            val coreMediator = CoreMediator.getInstance()
            coreMediator.getTaskHandler().refresh()
        }
    }
}
