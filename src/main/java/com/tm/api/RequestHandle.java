/*
 * Lets a caller stop a data request it started by cancelling the AsyncTask that runs it.
 */
package com.tm.api;

import android.os.AsyncTask;

import com.vodafone.netperform.data.DataRequest;

/**
 * The handle of a started data request: cancelling it cancels the task behind it.
 */
public class RequestHandle implements DataRequest {
    private final AsyncTask<?, ?, ?> task;

    public RequestHandle(AsyncTask<?, ?, ?> task) {
        this.task = task;
    }

    @Override
    public void cancel() {
        // Passing true lets cancel interrupt the task's thread if it is already running.
        task.cancel(true);
    }
}
