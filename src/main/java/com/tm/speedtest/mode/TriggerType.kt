/*
 * Maps speed-test trigger kinds to numeric ids and configuration strings.
 */
package com.tm.speedtest.mode

enum class TriggerType(val id: Int, val configValue: String) {
	USER_INITIATED(0, "manual"),
	AUTOMATIC(1, "automatic");
	
	companion object {
		/**
		 * Both lookups fall back to USER_INITIATED for an unknown code or config value.
		 */
		@JvmStatic
		fun fromCode(code: Int): TriggerType =
			TriggerType.values().firstOrNull { it.id == code } ?: USER_INITIATED
		
		@JvmStatic
		fun fromConfigValue(configValue: String): TriggerType =
			TriggerType.values().firstOrNull { it.configValue == configValue } ?: USER_INITIATED
	}
}
