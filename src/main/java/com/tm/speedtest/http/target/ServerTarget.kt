/*
 * Probes host and port by opening a TCP socket and closing it again. use closes the socket in
 * every case, and a refused or timed-out connect returns false. The probe blocks the calling
 * thread for up to two seconds.
 */
package com.tm.speedtest.http.target

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

class ServerTarget(val host: String, val port: Int) {

	/** True when a TCP connection to host and port opens within the timeout. */
	fun isAvailable(): Boolean = try {
		Socket().use { it.connect(InetSocketAddress(host, port), TIMEOUT_MS) }
		true
	} catch (e: IOException) {
		false
	}

	private companion object {
		const val TIMEOUT_MS = 2000
	}
}
