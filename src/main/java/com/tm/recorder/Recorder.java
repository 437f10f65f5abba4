/*
 * Logs each event's toString under a fixed tag, so the event supplies the whole text.
 */
package com.tm.recorder;

import com.tm.util.Logger;

/**
 * Writes the events it is given to the SDK's log.
 */
public class Recorder {
    private static final String TAG = "Recorder";

    public void record(RecorderEvent event) {
        Logger.log(TAG, event.toString());
    }
}
