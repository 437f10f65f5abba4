/*
 * Handles the PostPlain endpoint. Its success rule accepts status 10 or 100, and it reads task and
 * config ids from the top-level "task_id", "taskdef" and "config" fields. It never yields tasks.
 */
package com.tm.network.endpoint

import com.tm.util.FileUtils
import com.tm.y.config.TaskConfig
import org.json.JSONObject

/**
 * Handler for the PostPlain endpoint. Some landing zone endpoints do not return valid JSON,
 * so the response is repaired before it is parsed.
 */
@Deprecated("Unless all landingzone endpoint services are not enabled to return valid JSON content we need to take care of this handler - should be removed if the new lz endpoints are available")
class PostPlainHandler : EndpointHandler() {

    override val configKey: String
        get() = "config"

    override fun parseJson(serverResponse: String): JSONObject {
        // The text goes through FileUtils.repairJson before the base parser, which still turns
        // unparseable results into an empty object.
        return super.parseJson(FileUtils.repairJson(serverResponse))
    }

    override fun isSuccessful(ioError: String, httpStatus: Int, length: Int): Boolean {
        // Example: status 100, no io error and length 12 succeed; status 200 fails here.
        return (10 == httpStatus || 100 == httpStatus) && ioError.isEmpty() && length > 0
    }

    // Deprecated within the context of PostPlain
    @Suppress("DEPRECATION")
    override fun getTaskId(serverResponse: JSONObject): Long {
        return when {
            // task_id is chosen when both keys are present, and a value that is not a number gives
            // -1.
            serverResponse.has("task_id") -> serverResponse.optLong("task_id", -1L)
            serverResponse.has("taskdef") -> serverResponse.optLong("taskdef", -1L)
            else -> -1L
        }
    }

    override fun parseTasks(serverResponse: JSONObject): List<TaskConfig> {
        return ArrayList()
    }

    override fun getConfigId(serverResponse: JSONObject): Long {
        return if (serverResponse.has("config")) {
            serverResponse.optLong("config", -1L)
        } else {
            -1L
        }
    }

    companion object
}
