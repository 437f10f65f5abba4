/*
 * Maps a server response to a TaskSetConfig that holds only its configId, with -1 as the value
 * when there is none.
 */
package com.tm.tasks.model

import org.json.JSONObject

/** Reads the task-set configuration of a server response. */
object TaskConfigParser {

    /** The response's "configId", -1 when absent or not a number. */
    @JvmStatic
    fun parse(json: JSONObject) = TaskSetConfig(json.optLong("configId", -1L))

    data class TaskSetConfig(val id: Long)
}
