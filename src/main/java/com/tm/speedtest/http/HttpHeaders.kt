/*
 * Holds HTTP header name/value pairs in a map with exact-case keys. Absent and empty headers both
 * read as an empty string, so callers never get null.
 */
package com.tm.speedtest.http

class HttpHeaders {
	
	companion object
	
	private val headerMap: MutableMap<String, String> = HashMap()
	val headers: Map<String, String>
		get() {
			return headerMap
		}
	val contentType: String
		get() {
			return getHeader("Content-Type")
		}
	val contentLength: Int
		get() {
			// The result is 0 when Content-Length is missing or cannot be parsed as an integer, so
			// "abc" yields 0.
			val contentLength = getHeader("Content-Length")
			
			var length = 0
			if (contentLength.length > 0) {
				try {
					length = Integer.parseInt(contentLength)
				} catch (ignore: Exception) {
				}
				
			}
			
			return length
		}
	
	fun putHeader(key: String, value: String) {
		// A repeated name replaces the earlier value.
		headerMap[key] = value
	}
	
	fun getHeader(key: String): String {
		val value = headerMap[key]
		return nullOrEmpty(value)
	}
	
	private fun nullOrEmpty(value: String?): String {
		return if (value == null || value.length == 0) "" else value
	}
}
