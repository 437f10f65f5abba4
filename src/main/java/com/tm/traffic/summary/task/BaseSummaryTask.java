/*
 * Runs a SummaryCollector over a TrafficSnapshot in the background and hands the resulting
 * UsageRecord list to a RequestListener. onStart fires before the work begins and onResult after
 * it ends, both on the main thread. Subclasses replace collect and reuse the listener and time
 * fields.
 */
package com.tm.traffic.summary.task;

import android.os.AsyncTask;

import com.tm.traffic.summary.DataRequestManager;
import com.tm.traffic.summary.TrafficSnapshot;
import com.tm.traffic.summary.UsageRecord;

import java.util.List;

public class BaseSummaryTask extends AsyncTask<Object, Void, List<UsageRecord>> {

    private TrafficSnapshot store;
    DataRequestManager.RequestListener listener;
    long startTime;
    long endTime;

    /**
     * Leaves store null; subclasses that set their own fields and override collect use this
     * constructor.
     */
    BaseSummaryTask() {
    }

    public BaseSummaryTask(TrafficSnapshot store, DataRequestManager.RequestListener listener, long startTime, long endTime) {
        this.store = store;
        this.listener = listener;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null)
            listener.onStart();
    }

    @Override
    protected List<UsageRecord> doInBackground(Object... params) {
        return collect(params);
    }

    protected List<UsageRecord> collect(Object... params) {
        return new SummaryCollector(store).collect(startTime, endTime);
    }

    @Override
    protected void onPostExecute(List<UsageRecord> result) {
        deliverResult(result);
    }

    protected void deliverResult(List<UsageRecord> result) {
        super.onPostExecute(result);
        if (listener != null)
            listener.onResult(result);
    }
}
