/*
 * Wraps one daemon scheduled thread, shared through a single instance created eagerly. Immediate
 * and delayed work both run one at a time on that thread, so a long task delays everything queued
 * behind it. The ScheduledTask that schedule returns cancels without interrupting a task that is
 * already running.
 */
package com.tm.tasks

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/** The SDK's background thread: runs work now or after a delay. */
class BackgroundExecutor private constructor() {

    private val executor = Executors.newSingleThreadScheduledExecutor { runnable ->
        Thread(runnable, "tm-background").apply { isDaemon = true }
    }

    fun execute(runnable: Runnable) {
        executor.execute(runnable)
    }

    fun schedule(runnable: Runnable, delay: Long, unit: TimeUnit): ScheduledTask =
        ScheduledTask(executor.schedule(runnable, delay, unit))

    companion object {
        private val instance = BackgroundExecutor()

        @JvmStatic
        fun getInstance() = instance
    }
}

class ScheduledTask(private val future: ScheduledFuture<*>) {

    fun cancel() {
        future.cancel(false)
    }
}
