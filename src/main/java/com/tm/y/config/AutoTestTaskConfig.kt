/*
 * Adds an optional autotest setup; all TaskConfig members delegate to config.
 */
package com.tm.y.config

import com.tm.autotest.AutoTestConfig

data class AutoTestTaskConfig(val autoTestConfig: AutoTestConfig?,
                         val config: EventTaskConfig): TaskConfig by config
