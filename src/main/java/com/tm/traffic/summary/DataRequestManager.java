/*
 * Hands out asynchronous traffic-usage requests from one lazily created instance. Each request
 * method picks a task class from the current device and monitor state, starts it on the shared
 * AsyncTask thread pool and returns a RequestHandle wrapping that task. Callers get their results
 * through the listener they pass in, not through the return value. Summary tasks clamp their start
 * time through clampToCacheStart. mergeInRange folds a list of finished summaries into one total
 * for a time window.
 */
package com.tm.traffic.summary;

import android.os.AsyncTask;
import android.os.Build;

import com.tm.api.RequestHandle;
import com.tm.ab.timespan.TimeSpan;
import com.tm.system.TimeUtils;
import com.tm.monitor.CoreMediator;
import com.tm.monitor.DataBucket;
import com.tm.monitor.Monitor;
import com.tm.telephony.DeviceInfo;
import com.tm.traffic.summary.task.BaseSummaryTask;
import com.tm.traffic.summary.task.DailyUsageTask;
import com.tm.traffic.summary.task.SummaryTask;
import com.tm.traffic.summary.task.TotalSummaryTask;
import com.tm.traffic.summary.task.UsageAccessSummaryTask;
import com.vodafone.netperform.NetPerformContext;
import com.vodafone.netperform.data.DataRequest;
import com.vodafone.netperform.data.NetPerformData;

import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.RejectedExecutionException;

public final class DataRequestManager {
    /**
     * Created on the first call to getInstance; the synchronized getter keeps two threads from
     * building separate instances.
     */
    private static DataRequestManager instance;

    public synchronized static DataRequestManager getInstance() {
        if (instance == null)
            instance = new DataRequestManager();
        return instance;
    }

    private DataRequestManager() {

    }

    /**
     * Returns the later of earliest and the network-stats cache start, and falls back to the
     * current time when no stats source exists. For example, earliest 1000 with a cache start of
     * 5000 gives 5000, so a query never reaches back before the cached data.
     */
    public static long clampToCacheStart(long earliest) {
        long cacheStart;
        if (CoreMediator.getInstance().getNetworkStats() != null) {
            cacheStart = CoreMediator.getInstance().getNetworkStats().getCacheStart();
        } else {
            cacheStart = TimeUtils.now();
        }
        return earliest < cacheStart ? cacheStart : earliest;
    }

    /**
     * Callback pair for lists of per-period UsageSummary objects; the tasks call onStart from
     * onPreExecute and onResult from onPostExecute, both on the main thread.
     */
    public interface SummaryListener {
        void onStart();

        void onResult(List<UsageSummary> list);
    }

    public interface RequestListener {
        void onStart();

        void onResult(List<UsageRecord> list);
    }

    /**
     * Chooses the task by the type of the monitor's summary source: a TrafficSnapshot gets the
     * collector-based BaseSummaryTask, and any other source is treated as a DataSource for
     * TotalSummaryTask. When no monitor is available it returns null and starts nothing.
     */
    public synchronized DataRequest createSummaryRequest(RequestListener requestListener, long from, long to) {
        BaseSummaryTask task = null;
        Monitor monitorInstance = CoreMediator.getMonitor();
        if (monitorInstance != null) {
            TrafficSource source = monitorInstance.getSummarySource();
            if (source instanceof TrafficSnapshot) {
                task = new BaseSummaryTask((TrafficSnapshot) source, requestListener, from, to);
            } else {
                task = new TotalSummaryTask((DataSource) source, requestListener, from, to);
            }
            executeTask(task);
            return new RequestHandle(task);
        }
        return null;
    }

    public synchronized DataRequest requestSummary(SummaryListener listener,
                                                   TimeSpan timeSpan) {
        // Passes -1 as the SIM slot; the slot is only read if the usage-access task is chosen.
        return requestUsageSummary(listener, timeSpan.getStart(), timeSpan.getEnd(),-1);
    }

    public synchronized DataRequest requestUsageSummary(SummaryListener listener, long from, long to, int simSlot) {
        SummaryTask task;
        // The usage-access path needs API level 23 (M) and a granted usage-access permission.
        // Otherwise the snapshot-based SummaryTask is used and simSlot is ignored.
        if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.M
                && NetPerformContext.Permissions.getUsageAccessState() == NetPerformContext.Permissions.UsageAccessState.GRANTED) {
            task = new UsageAccessSummaryTask(listener, from, to, simSlot);
        } else {
            task = new SummaryTask(listener, from, to);
        }
        executeTask(task);
        return new RequestHandle(task);
    }

    /**
     * Starts from an empty summary and merges each entry whose timestamp lies in the inclusive
     * range from..to. A null list, or one with no matches, yields the empty summary with timestamp
     * 0. With timestamps 100, 200 and 300 and a range of 150..300, only the last two are merged.
     */
    public static UsageSummary mergeInRange(List<UsageSummary> list, long from, long to) {
        UsageSummary result = new UsageSummary();

        if (list != null)
            for (UsageSummary summary : list) {
                if (summary.getTimestamp() >= from && summary.getTimestamp() <= to) {
                    result.merge(summary);
                }
            }

        return result;
    }

    public static interface DailyDataListener {
        void onRequestFinished(final TreeMap<Long, DataBucket> dataMap);
    }

    public DataRequest requestDailyUsage(final int numDays,
                                         final NetPerformData.RadioAccessTechnology technology,
                                         final DailyDataListener listener) {
        DailyUsageTask task = new DailyUsageTask(numDays, technology, listener);
        // Unlike the other request methods, this starts the task directly instead of going through
        // executeTask.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return new RequestHandle(task);
    }

    /**
     * Runs tasks in parallel on the shared pool instead of serially on the default executor. A
     * rejected task never runs its background work, so its listener never receives onResult.
     */
    private void executeTask(AsyncTask task) {
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RejectedExecutionException e) {
            // a task rejected by the executor is dropped
        }
    }
}
