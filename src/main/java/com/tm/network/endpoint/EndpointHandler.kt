/*
 * Holds the response handling shared by each server endpoint. create picks a subclass by endpoint
 * name, and parseJson turns the raw text into a JSONObject. checkResponse reads that object's
 * status and length and leaves the success rule to the subclass. Task parsing, the task id, the
 * config id and the config key are left to each subclass.
 */
package com.tm.network.endpoint

import com.tm.y.config.TaskConfig
import org.json.JSONException
import org.json.JSONObject

abstract class EndpointHandler {

    open fun parseJson(serverResponse: String): JSONObject {
        // Empty or malformed text gives an empty JSONObject instead of an exception, so later
        // lookups fall back to their defaults.
        return try {
             if (serverResponse.isNotEmpty()) JSONObject(serverResponse) else JSONObject()
        } catch (e: JSONException) {
            JSONObject()
        }
    }

    /**
     * Passes on the response's "status" and "length" fields. On an empty object httpStatus is -1
     * and length 0, so no handler reports success.
     */
    fun checkResponse(ioError: String, serverResponse: JSONObject): Boolean {
        val httpStatus = getStatus(serverResponse)
        val length = getLength(serverResponse)
        return isSuccessful(ioError, httpStatus, length)
    }

    abstract fun isSuccessful(ioError: String, httpStatus: Int, length: Int): Boolean

    @Deprecated("Deprecated within the context of PostPlain")
    abstract fun getTaskId(serverResponse: JSONObject): Long

    abstract fun parseTasks(serverResponse: JSONObject): List<TaskConfig>

    abstract fun getConfigId(serverResponse: JSONObject): Long

    abstract val configKey: String

    private fun getStatus(json: JSONObject): Int {
        return json.optInt("status", -1)
    }

    private fun getLength(json: JSONObject): Int {
        // A missing length reads as 0.
        return json.optInt("length")
    }

    companion object {

        /**
         * Any other name, including a different letter case, throws.
         */
        @JvmStatic
        fun create(serviceEndpoint: String): EndpointHandler = when (serviceEndpoint) {
            "PostPlain" -> PostPlainHandler()
            "UploadData" -> UploadDataHandler()
            else -> throw Exception("Unknown service endpoint used!")
        }
    }
}
