package com.tm.speedtest

import com.tm.util.FileUtils
import java.security.SecureRandom

class SpeedTestId {

	companion object {
		
		// random 4-byte prefix followed by the timestamp in seconds as hex
		@JvmStatic
		fun generateId(speedTestTs: Long): String {
			val secure = SecureRandom()
			val ranBytes = ByteArray(4)
			secure.nextBytes(ranBytes)
		
			val random = FileUtils.bytesToString(ranBytes)
			// Milliseconds are truncated to whole seconds and written as unpadded lowercase hex:
			// 255000 ms gives 255 s, "ff".
			val timeHex = java.lang.Long.toHexString(speedTestTs / 1000)
			return random + timeHex
		}
	}
}
