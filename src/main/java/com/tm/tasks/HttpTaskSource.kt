package com.tm.tasks

import com.tm.config.Config
import com.tm.util.FileUtils

/** [TaskSource] that downloads task bytes from the configured remote server URL. */
class HttpTaskSource(private val config: Config) : TaskSource {

    override fun loadTaskBytes(taskId: Long): ByteArray? = config.run {
        // For taskId 42 this requests serverUrl() + "/mobile_clients/tasks/android/42.task".
        FileUtils.download(serverUrl() + "/mobile_clients/tasks/android/" + taskId + ".task")
    }
}
