/*
 * Exposes the device-wide traffic of CoreMediator's NetworkStatsSource as one SummarySource, under
 * kind 1, in a fixed single-entry map. Its record sums the stored deltas in the window. It takes
 * no sample itself, so refresh must come first to count traffic up to now.
 */
package com.tm.traffic.summary;

import com.tm.monitor.CoreMediator;
import com.tm.traffic.TrafficCounters;

import java.util.Collections;
import java.util.Map;

/**
 * The usage record sources over the SDK's own traffic samples: the device (kind 1).
 */
public class TrafficSnapshot implements TrafficSource {

    private final Map<Integer, SummarySource> sources = Collections.singletonMap(1, new SummarySource() {
        @Override
        public int getKind() {
            return 1;
        }

        @Override
        public UsageRecord getRecord(long after, long before) {
            // Both bounds are inclusive, so two windows that share an endpoint both count a delta
            // taken at that millisecond.
            TrafficCounters counters = stats().queryCounters(after, before);
            UsageRecord record = new UsageRecord(1, true, false);
            record.setRx1(counters.rx1);
            record.setTx1(counters.tx1);
            record.setRx2(counters.rx2);
            record.setTx2(counters.tx2);
            return record;
        }
    });

    /**
     * Looked up on every call, so it always uses whichever NetworkStatsSource the mediator
     * currently holds.
     */
    private static NetworkStatsSource stats() {
        return CoreMediator.getInstance().getNetworkStats();
    }

    /** Takes a fresh sample, so the records include the traffic up to now. */
    public void refresh() {
        stats().refresh();
    }

    /** The sources by kind. */
    public Map<Integer, SummarySource> getSources() {
        return sources;
    }
}
