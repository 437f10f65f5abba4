/*
 * Parses the text of an HTTP message. The first line yields the status code, and the following
 * lines up to the first empty line are split into headers. Call parse before reading getStatusCode
 * or getHeaders. Repeated parse calls reuse the same HttpHeaders, so earlier headers stay unless a
 * new one has the same name.
 */
package com.tm.speedtest.http

import java.io.BufferedReader
import java.io.IOException
import java.io.StringReader

class HttpRequestParser {
	
	private var statusCode: Int = -1
	private val headers = HttpHeaders()
	
	fun getStatusCode(): Int {
		return statusCode
	}
	
	fun getHeaders(): HttpHeaders {
		return headers
	}
	
	@Throws(IOException::class)
	fun parse(request: String) {
		val reader = BufferedReader(StringReader(request))
		parseStatusLine(reader)
		parseHeaders(reader)
	}
	
	@Throws(IOException::class)
	private fun parseStatusLine(reader: BufferedReader) {
		val requestLine = reader.readLine()
		parseStatusCode(requestLine)
	}
	
	@Throws(IOException::class)
	private fun parseHeaders(reader: BufferedReader) {
		var line = reader.readLine()
		
		// A blank line ends the header block, so any body after it is never read.
		while (line != null && line.length > 0) {
			parseHeaderLine(line)
			line = reader.readLine()
		}
	}
	
	private fun parseStatusCode(statusLine: String) {
		var statusCode = -1
		try {
			val values = statusLine.split(" ").toTypedArray()
			// Takes the second space-separated token, so "HTTP/1.1 200 OK" gives 200. A missing or
			// non-numeric token leaves -1.
			statusCode = Integer.parseInt(values[1])
		} catch (ignore: Exception) {
		}
		
		this.statusCode = statusCode
	}
	
	@Throws(IOException::class)
	private fun parseHeaderLine(headerLine: String) {
		// Splits at the first colon only, so "Host: a:80" gives the name Host and the value a:80.
		// A line without a colon aborts parsing with an IOException.
		val splitPosition = headerLine.indexOf(":")
		if (splitPosition == -1) {
			throw IOException("Invalid Header Parameter: $headerLine")
		}
		
		val name = headerLine.substring(0, splitPosition).trim()
		val value = headerLine.substring(splitPosition + 1).trim()
		
		headers.putHeader(name, value)
	}
}
