/*
 * Reads records for the clamped range straight from a DataSource and appends one type 1 record
 * holding their sums. It reuses the parent's listener callbacks but never touches a snapshot
 * store.
 */
package com.tm.traffic.summary.task;

import com.tm.traffic.summary.DataRequestManager;
import com.tm.traffic.summary.DataSource;
import com.tm.traffic.summary.UsageRecord;

import java.util.List;

public class TotalSummaryTask extends BaseSummaryTask {
    private DataSource collector;

    public TotalSummaryTask(DataSource collector, DataRequestManager.RequestListener listener,
                            long startTime, long endTime) {
        this.collector = collector;
        this.listener = listener;
        // the start time is clamped to the start of the cache
        this.startTime = DataRequestManager.clampToCacheStart(startTime);
        this.endTime = endTime;
    }

    @Override
    protected List<UsageRecord> doInBackground(Object[] params) {
        return collect(params);
    }

    @Override
    protected List<UsageRecord> collect(Object... params) {
        final List<UsageRecord> list = collector.queryRecords(startTime, endTime);
        appendTotal(list);
        return list;
    }

    /**
     * Sums each counter over every record. The total is added after the loop so it is not counted
     * into itself, and an empty list yields a single all-zero type 1 record.
     */
    private void appendTotal(final List<UsageRecord> list) {
        UsageRecord overall = new UsageRecord(1, false, false);
        for (UsageRecord usageRecord : list) {
            overall.setRx1(overall.getRx1() + usageRecord.getRx1());
            overall.setTx1(overall.getTx1() + usageRecord.getTx1());
            overall.setRx2(overall.getRx2() + usageRecord.getRx2());
            overall.setTx2(overall.getTx2() + usageRecord.getTx2());
        }
        list.add(overall);
    }
}
