/*
 * Holds the connect and alert times that RecordingBuffer.snapshot found, each of them nullable,
 * and writes them as an RT block.
 */
package com.tm.monitor.calls.recording;

/**
 * When the radio reported a call as connected (active) and as alerting; null when it did not.
 */
public class RilTimings {
    private final Long connectTime;
    private final Long alertTime;

    public RilTimings(Long connectTime, Long alertTime) {
        this.connectTime = connectTime;
        this.alertTime = alertTime;
    }

    public Long getConnectTime() {
        return connectTime;
    }

    public Long getAlertTime() {
        return alertTime;
    }

    @Override
    public String toString() {
        // A missing time is written as the text null, e.g. RT{1500|null}.
        return "RT{" + connectTime + "|" + alertTime + "}";
    }
}
