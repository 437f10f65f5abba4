/*
 * Checks under Robolectric that FirehoseUserAgent.invoke() joins a fixed product prefix with the
 * Android release that the shadowed Build reports.
 */
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class FirehoseUserAgentTest {

    @Test
    public void namesTheRunningRelease() {
        ShadowBuild.setVersionRelease("16");
        assertEquals("Sample Ingest/1.1.0 Android/16", FirehoseUserAgent.INSTANCE.invoke());
    }
}
