/*
 * Turns UTF-8 bytes into a JSONObject by decoding them to text and parsing that text.
 */
package com.tm.config

import org.json.JSONObject

object JsonCodec {

    /** Decodes UTF-8 JSON bytes; throws JSONException when they are not a JSON object. */
    @JvmStatic
    fun decode(bytes: ByteArray): JSONObject = JSONObject(String(bytes, Charsets.UTF_8))
}
