/*
 * Walks TaskScheduler's saved tasks on each refresh. Finished tasks are removed from the scheduler
 * and forgotten, and executable tasks go to the task manager at most once. Refresh is
 * synchronized, so two concurrent calls never dispatch the same task twice.
 */
package com.tm.scheduler

import com.tm.monitor.CoreMediator
import com.tm.y.config.TaskConfig
import java.util.Collections
import java.util.IdentityHashMap

/** Runs the saved tasks: each one once, when its window is open. */
class TaskHandler {

    /**
     * Keyed by object identity, so a replacement config with the same id is a new entry and runs
     * again.
     */
    private val done: MutableSet<TaskConfig> = Collections.newSetFromMap(IdentityHashMap())

    /** Drops finished saved tasks and runs each executable one that has not run yet. */
    @Synchronized
    fun refresh() {
        val taskManager = CoreMediator.getInstance().getTaskManager()
        for (task in TaskScheduler.getTasks()) {
            if (task.isFinished) {
                TaskScheduler.remove(task)
                done.remove(task)
            } else if (task.isExecutable && done.add(task)) {
                try {
                    taskManager.dispatchTask(task)
                } catch (e: Exception) {
                    CoreMediator.logException(e)
                }
            }
        }
    }
}
