/*
 * Builds daily summaries from usage-access queries instead of stored snapshots. It queries traffic
 * for the chosen SIM's subscriber and for all subscribers over the clamped range, then merges both
 * per-day maps into one summary per date. Empty summaries are added for days with no data so that
 * the list covers every day from the start day to the end. Results come out in date order because
 * the map is a TreeMap.
 */
package com.tm.traffic.summary.task;

import com.tm.ab.timespan.DateUtils;
import com.tm.telephony.DeviceInfo;
import com.tm.traffic.summary.DataRequestManager;
import com.tm.traffic.summary.RoamingDataSource;
import com.tm.traffic.summary.SubscriptionQuery;
import com.tm.traffic.summary.UsageSummary;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class UsageAccessSummaryTask extends SummaryTask {

    private final int simSlot;

    public UsageAccessSummaryTask(DataRequestManager.SummaryListener listener, long startTime, long endTime, int simSlot) {
        super(listener, startTime, endTime);
        this.simSlot = simSlot;
    }

    @Override
    protected List<UsageSummary> doInBackground(Object[] params) {
        return collect(params);
    }

    @Override
    protected List<UsageSummary> collect(Object... params) {
        // Looks up the subscriber of the given SIM slot. The per-subscriber query and the
        // all-subscriber query then fill different counter pairs of each summary.
        final String subscriberId = DeviceInfo.getSims().getSim(simSlot).getSubscriberId();
        SubscriptionQuery query = new SubscriptionQuery();
        Map<Long, RoamingDataSource.UsageEntry> homeUsageEntries = RoamingDataSource.toUsageMap(query.querySubscriber(startTime, endTime, subscriberId));
        Map<Long, RoamingDataSource.UsageEntry> spentOutUsageMap = RoamingDataSource.toUsageMap(query.queryAll(startTime, endTime));
        TreeMap<Long, UsageSummary> usageSummary = mergeUsageMaps(homeUsageEntries, spentOutUsageMap);
        fillMissingDays(usageSummary, startTime, endTime);
        return new ArrayList<>(usageSummary.values());
    }

    /**
     * Walks from midnight of the from day in one-day calendar steps while the time is before to,
     * adding a summary only for days that have no entry. For example, from at noon on day 1 and to
     * at 06:00 on day 3 adds days 1, 2 and 3 at midnight. Calendar steps keep the keys on local
     * midnight, and existing keys must match them to be recognised.
     */
    static TreeMap<Long, UsageSummary> fillMissingDays(TreeMap<Long, UsageSummary> summaryMap, long from, long to) {
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(from);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);

        while (start.getTimeInMillis() < to) {

            if(!summaryMap.containsKey(start.getTimeInMillis())) {
                UsageSummary summary = new UsageSummary(start.getTimeInMillis(), DateUtils.endOfDay(start.getTimeInMillis()));
                summaryMap.put(start.getTimeInMillis(), summary);
            }
            start.add(Calendar.DAY_OF_YEAR, 1);
        }
        return summaryMap;
    }

    static TreeMap<Long, UsageSummary> mergeUsageMaps(
            Map<Long,  RoamingDataSource.UsageEntry> subscriberMap,
            Map<Long, RoamingDataSource.UsageEntry> spentOutMap) {

        TreeMap<Long,UsageSummary> merged = new TreeMap<>();

        // Union of the dates from both maps, so a date present in either map gets a summary.
        HashSet<Long> dates = new HashSet<>();
        dates.addAll(subscriberMap.keySet());
        dates.addAll(spentOutMap.keySet());

        for (Long date : dates) {
            RoamingDataSource.UsageEntry sub = null;
            RoamingDataSource.UsageEntry spentOut = null;
            UsageSummary summary = new UsageSummary(date, DateUtils.endOfDay(date));
            // Subscriber entries feed the first counter pair. Their rx1 and rx2 both go into
            // overall rx1 (tx likewise), rx1 alone goes into work and rx2 alone into roaming. For
            // example, rx1 100 and rx2 40 gives overall rx1 140, work rx1 100 and roaming rx1 40.
            if (subscriberMap.containsKey(date)) {
                sub = subscriberMap.get(date);

                summary.getOverall().rx1 += sub.rx1;
                summary.getOverall().tx1 += sub.tx1;

                summary.getOverall().rx1 += sub.rx2;
                summary.getOverall().tx1 += sub.tx2;

                summary.getWork().rx1 += sub.rx1;
                summary.getWork().tx1 += sub.tx1;

                summary.getRoaming().rx1 += sub.rx2;
                summary.getRoaming().tx1 += sub.tx2;
            }

            // The all-subscriber entry fills only the second counter pair of overall and work,
            // using its rx1 and tx1.
            if (spentOutMap.containsKey(date)) {
                spentOut = spentOutMap.get(date);

                summary.getOverall().rx2 += spentOut.rx1;
                summary.getOverall().tx2 += spentOut.tx1;

                summary.getWork().rx2 += spentOut.rx1;
                summary.getWork().tx2 += spentOut.tx1;
            }

            merged.put(date, summary);
        }

        return merged;
    }

}
