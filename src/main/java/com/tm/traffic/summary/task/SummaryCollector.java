/*
 * Assembles a list of UsageRecords for a time range from the per-source records of a
 * TrafficSnapshot. Sources of kind 2 are skipped. The kind 1 source's record is replaced by the
 * network-stats counters when those are larger, and other sources are kept only if they carried
 * traffic. A final record of type 6 holds the gap between the type 1 record and the sum of the
 * rest.
 */
package com.tm.traffic.summary.task;

import com.tm.monitor.CoreMediator;
import com.tm.traffic.summary.NetworkStatsSource;
import com.tm.traffic.summary.SummarySource;
import com.tm.traffic.summary.TrafficSnapshot;
import com.tm.traffic.summary.UsageRecord;
import com.tm.traffic.TrafficCounters;

import java.util.ArrayList;
import java.util.List;

class SummaryCollector {
    private TrafficSnapshot store;

    SummaryCollector(TrafficSnapshot store) {
        this.store = store;
        // Refreshing in the constructor means each new collector works on current source data
        // before collect is called.
        store.refresh();
    }

    List<UsageRecord> collect(long after, long before) {
        final List<UsageRecord> result = new ArrayList<>();

        final TrafficCounters counters = queryCounters(after, before);
        List<SummarySource> summarySources = new ArrayList<>(store.getSources().values());
        // An empty source map returns an empty list with no diff record.
        if (!summarySources.isEmpty()) {
            for (SummarySource source : summarySources) {

                if (source.getKind() == 2) {
                    continue;
                }

                final UsageRecord record = source.getRecord(after, before);
                if (source.getKind() == 1) {
                    adjustToCounters(result, counters, record);
                } else {
                    if (record.getRxBytes() + record.getTxBytes() > 0)
                        result.add(record);
                }
            }

            final UsageRecord diffRecord = computeDiff(result);
            if (diffRecord != null)
                result.add(diffRecord);
        }

        return result;
    }

    /**
     * Returns all-zero counters when no network-stats source exists, so adjustToCounters then
     * keeps the kind 1 record as it is.
     */
    private TrafficCounters queryCounters(long after, long before) {
        TrafficCounters counters = new TrafficCounters();
        NetworkStatsSource networkStats = CoreMediator.getInstance().getNetworkStats();
        if (networkStats != null) {
            networkStats.refresh();
            counters = networkStats.queryCounters(after, before);
        }
        return counters;
    }

    // difference between the type 1 record and the sum of all other records
    private UsageRecord computeDiff(List<UsageRecord> result) {
        long totalRx1 = 0;
        long totalTx1 = 0;
        long totalRx2 = 0;
        long totalTx2 = 0;

        UsageRecord overall = null;
        if (!result.isEmpty()) {
            for (UsageRecord usageRecord : result) {
                if (usageRecord.getType() == 1) {
                    overall = usageRecord;
                } else {
                    totalRx1 += usageRecord.getRx1();
                    totalTx1 += usageRecord.getTx1();
                    totalRx2 += usageRecord.getRx2();
                    totalTx2 += usageRecord.getTx2();
                }
            }
        }
        UsageRecord diffRecord = null;

        // A diff record is only produced when a type 1 record is present. Each field is an
        // absolute difference, so overall rx1 500 against other records summing to 700 still gives
        // 200.
        if (overall != null) {
            diffRecord = new UsageRecord(6, false, false);
            diffRecord.setRx1(Math.abs(overall.getRx1() - totalRx1));
            diffRecord.setTx1(Math.abs(overall.getTx1() - totalTx1));
            diffRecord.setRx2(Math.abs(overall.getRx2() - totalRx2));
            diffRecord.setTx2(Math.abs(overall.getTx2() - totalTx2));
        }
        return diffRecord;
    }

    private void adjustToCounters(List<UsageRecord> result,
                                  TrafficCounters counters,
                                  UsageRecord record) {
        // Compares the total of all four counters with the record's rx plus tx. Counters totalling
        // 900 against a record of 600 produce a new record with the counter values, the record's
        // type and primary flag; 600 against 900 keeps the original record.
        if (counters.rx1 + counters.tx1 + counters.rx2 + counters.tx2 > record.getRxBytes() + record.getTxBytes()) {
            UsageRecord adjusted = new UsageRecord(record.getType(), record.isPrimary(), false);
            adjusted.setRx1(counters.rx1);
            adjusted.setTx1(counters.tx1);
            adjusted.setRx2(counters.rx2);
            adjusted.setTx2(counters.tx2);
            result.add(adjusted);
        } else {
            result.add(record);
        }
    }
}
