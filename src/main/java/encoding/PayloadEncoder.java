/*
 * Turns text payloads into single-line Base64 strings, with no padding changes and no line breaks.
 */
package encoding;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class PayloadEncoder {

    private PayloadEncoder() {
    }

    /** Base64 of the payload's UTF-8 bytes, on one line. */
    public static String encode(String payload) {
        return Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
