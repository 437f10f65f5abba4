/*
 * A single slot holding the configuration, written by applyConfig and read by getConfig.
 */
package com.tm.autotest

/** Holds the auto-test configuration currently in force. */
class AutoTestInspector {

    /**
     * Volatile, so other threads see the latest apply; it is null until then.
     */
    @Volatile
    private var config: AutoTestConfig? = null

    fun applyConfig(config: AutoTestConfig) {
        this.config = config
    }

    fun getConfig(): AutoTestConfig? = config
}
