/*
 * Handles the UploadData endpoint. Success needs HTTP 200, no io error and a positive length.
 * Tasks are parsed only when a "tasks" key exists, and the task id is always -1.
 */
package com.tm.network.endpoint

import com.tm.tasks.model.TaskConfigParser
import com.tm.y.config.TaskConfig
import com.tm.tasks.TaskParser
import org.json.JSONObject

class UploadDataHandler : EndpointHandler() {

    override val configKey: String
        get() = "configId"

    override fun isSuccessful(ioError: String, httpStatus: Int, length: Int): Boolean {
        return httpStatus == 200 && ioError.isEmpty() && length > 0
    }

    override fun parseTasks(serverResponse: JSONObject): List<TaskConfig> {
        return if (serverResponse.has("tasks")) {
            TaskParser().parseTasks(serverResponse)
        } else {
            listOf()
        }
    }

    override fun getConfigId(serverResponse: JSONObject): Long {
        // The config id is taken from whatever TaskConfigParser builds out of the whole response.
        return TaskConfigParser.parse(serverResponse).id
    }

    // Deprecated within the context of PostPlain
    @Suppress("DEPRECATION")
    override fun getTaskId(serverResponse: JSONObject): Long {
        return -1L
    }

    companion object
}
