/*
 * Builds a fixed user-agent string ending with the device's Android release.
 */
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder

import android.os.Build

object FirehoseUserAgent : () -> String {
    override fun invoke(): String =
        "Sample Ingest/1.1.0 Android/${Build.VERSION.RELEASE}"
}
