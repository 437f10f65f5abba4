package com.tm.tasks

/** Abstraction over where a task's binary payload is loaded from. */
interface TaskSource {
    /**
     * TaskManager treats a null or empty result as a failed load and processes nothing.
     */
    fun loadTaskBytes(taskId: Long): ByteArray?
}
