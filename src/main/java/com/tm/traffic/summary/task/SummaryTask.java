/*
 * Builds one UsageSummary per network-stats snapshot in the requested range and delivers the list
 * to a SummaryListener on the main thread. The location categories are filled from the location
 * classifier when one exists. The start time is clamped once in the constructor, so the range is
 * fixed before the task runs. The work category is derived, not queried: it is overall minus
 * roaming.
 */
package com.tm.traffic.summary.task;

import android.os.AsyncTask;

import com.tm.geo.LocationClassifier;
import com.tm.monitor.CoreMediator;
import com.tm.traffic.summary.DataRequestManager;
import com.tm.traffic.summary.NetworkStatsSource;
import com.tm.traffic.summary.UsageSummary;
import com.tm.traffic.TrafficCounters;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SummaryTask extends AsyncTask<Object,Void,List<UsageSummary>> {

    DataRequestManager.SummaryListener listener;
    long startTime;
    long endTime;

    @Override
    protected List<UsageSummary> doInBackground(Object... params) {
        return collect(params);
    }

    @Override
    protected void onPostExecute(List<UsageSummary> result) {
        deliverResult(result);
    }

    public SummaryTask(DataRequestManager.SummaryListener listener, long startTime, long endTime) {
        this.listener = listener;
        // the start time is clamped to the start of the cache
        this.startTime = DataRequestManager.clampToCacheStart(startTime);
        this.endTime = endTime;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null)
            listener.onStart();
    }

    /**
     * Ignores params; subclasses override this method to use another data source.
     */
    protected List<UsageSummary> collect(Object... params) {
        return buildSummaries();
    }

    public List<UsageSummary> buildSummaries() {
        final List<UsageSummary> result = new ArrayList<>();

        // Without a monitor or a network-stats source the result is an empty list, and the
        // listener still receives it.
        if (CoreMediator.getMonitor() != null) {
            // The mediator and the stats source are refreshed before querying so that the
            // snapshots include the latest counters.
            CoreMediator.getInstance().refresh();
            NetworkStatsSource networkStats = CoreMediator.getInstance().getNetworkStats();
            if (networkStats != null) {
                networkStats.refresh();
                TreeMap<Long, TrafficCounters> snapshots = networkStats.querySnapshots(startTime, endTime);

                TreeMap<Long, TrafficCounters> roamingSnapshots = null;
                TreeMap<Long, TrafficCounters> workSnapshots = null;
                TreeMap<Long, TrafficCounters> spentOutSnapshots = null;
                TreeMap<Long, TrafficCounters> homeSnapshots = null;

                LocationClassifier locationClassifier = CoreMediator.getInstance().getLocationClassifier();
                // When the classifier is missing, the four category maps stay null and only
                // overall and work are filled.
                if (locationClassifier != null) {
                    roamingSnapshots = locationClassifier.getSnapshots(LocationClassifier.LocationType.ROAMING, startTime, endTime);
                    workSnapshots = locationClassifier.getSnapshots(LocationClassifier.LocationType.WORK, startTime, endTime);
                    homeSnapshots = locationClassifier.getSnapshots(LocationClassifier.LocationType.HOME, startTime, endTime);
                    spentOutSnapshots = locationClassifier.getSnapshots(LocationClassifier.LocationType.SPENT_OUT, startTime, endTime);

                }
                // Each overall snapshot key becomes a summary timestamp, and every category map is
                // looked up by that same key. Their keys therefore need to line up with the
                // network-stats snapshots; a missing key passes null to copyFrom.
                for (Map.Entry<Long, TrafficCounters> entry : snapshots.entrySet()) {
                    UsageSummary summary = new UsageSummary(entry.getKey(), 0);
                    summary.getOverall().copyFrom(entry.getValue());

                    if (roamingSnapshots != null)
                        summary.getRoaming().copyFrom(roamingSnapshots.get(summary.getTimestamp()));

                    if (workSnapshots != null)
                        summary.getOther().copyFrom(workSnapshots.get(summary.getTimestamp()));

                    if (homeSnapshots != null)
                        summary.getHome().copyFrom(homeSnapshots.get(summary.getTimestamp()));

                    if (spentOutSnapshots != null)
                        summary.getSpentOut().copyFrom(spentOutSnapshots.get(summary.getTimestamp()));

                    // Computed last so that roaming is already filled; for example, overall 1000
                    // with roaming 300 leaves work at 700.
                    summary.getWork().copyFrom(summary.getOverall());
                    summary.getWork().subtract(summary.getRoaming());
                    result.add(summary);
                }
            }
        }
        return result;
    }

    protected void deliverResult(List<UsageSummary> result) {
        super.onPostExecute(result);
        if (listener != null)
            listener.onResult(result);
    }
}
