package com.tm.y.config

/**
 * TaskConfig members delegate to config; a negative interval also counts as disabled.
 */
data class ConnTestTaskConfig(val connTestInterval: Long,
                              val isConnTestGpsLocationEnabled: Boolean,
                              val config: EventTaskConfig): TaskConfig by config {

    /**
     * checks whether it's enabled or not based on the set interval
     * > 0 means it's enabled
     * 0 means disabled
     */
    fun isConnTestEnabled() = connTestInterval > 0
}
