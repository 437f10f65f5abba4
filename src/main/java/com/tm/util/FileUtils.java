/*
 * Static helpers for the SDK: a blocking HTTP GET that yields the body or null, trimming of text
 * down to its outer JSON braces, and hex encoding of bytes. The class cannot be instantiated.
 */
package com.tm.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class FileUtils {

    private FileUtils() {
    }

    /** HTTP GET of the url; the body, or null when the request fails or the status is not 2xx. */
    public static byte[] download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The 15-second limits apply to connecting and to each read separately.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Asking for the status sends the request. A status outside 2xx returns null without
            // reading the body.
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // The body is copied in chunks of up to 8 KiB until read returns -1, so a body of
                // any length ends up whole in memory.
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } catch (IOException e) {
            return null;
        } finally {
            // The finally block disconnects on every path, including the early null return and the
            // IOException.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The part of the text from the first '{' to the last '}', or "" without such a pair. */
    public static String repairJson(String text) {
        int start = text.indexOf('{');
        int end = text.lastIndexOf('}');
        // "x{a}{b}y" gives "{a}{b}", while "}{" or text without braces gives "".
        return start >= 0 && end > start ? text.substring(start, end + 1) : "";
    }

    /** The bytes as lowercase hex, two digits each. */
    public static String bytesToString(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking keeps the sign from leaking in: byte -1 gives 15 and 15, so "ff", and byte
            // 10 gives "0a".
            builder.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return builder.toString();
    }
}
