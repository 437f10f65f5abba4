/*
 * Holds the saved tasks keyed by configId, with every access locked on the map. getTasks hands out
 * a copy, so TaskHandler can remove tasks while it iterates. A pending task also queues a sync
 * request on the background executor for its start time.
 */
package com.tm.scheduler

import com.tm.monitor.CoreMediator
import com.tm.system.TimeUtils
import com.tm.tasks.BackgroundExecutor
import com.tm.y.config.TaskConfig
import java.util.concurrent.TimeUnit

/** Keeps the active tasks by config id and asks for a sync when a saved task's window opens. */
object TaskScheduler {

    private val tasks = LinkedHashMap<String?, TaskConfig>()

    /** Saves the tasks (a task replaces the saved one with its config id). */
    @JvmStatic
    fun schedule(taskList: List<TaskConfig>) {
        for (task in taskList) {
            synchronized(tasks) { tasks[task.configId] = task }
            if (task.isPending) {
                // When the start time has already passed, the delay is negative, and the executor
                // runs the sync at once.
                BackgroundExecutor.getInstance().schedule(
                    Runnable { CoreMediator.getInstance().getTaskManager().requestSync() },
                    task.startTime - TimeUtils.now(), TimeUnit.MILLISECONDS)
            }
        }
    }

    @JvmStatic
    fun getTasks(): List<TaskConfig> = synchronized(tasks) { ArrayList(tasks.values) }

    @JvmStatic
    fun remove(task: TaskConfig) {
        // Removes the task only while it is the saved object, so a task that schedule replaced in
        // the meantime is kept.
        synchronized(tasks) { if (tasks[task.configId] === task) tasks.remove(task.configId) }
    }
}
