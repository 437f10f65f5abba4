/*
 * Builds per-day byte totals for the last days calendar days in the background and passes them to
 * a DailyDataListener. Empty buckets are created first, keyed by each day's start time. Loaded
 * records are then added to the bucket whose key equals the record timestamp, filtered by the
 * requested technology.
 */
package com.tm.traffic.summary.task;

import android.os.AsyncTask;

import com.tm.network.NetworkFilterConfig;
import com.tm.ab.timespan.DateUtils;
import com.tm.system.TimeUtils;
import com.tm.monitor.DataBucket;
import com.tm.traffic.summary.DataRequestManager;
import com.tm.traffic.DataRecord;
import com.tm.traffic.RecordLoader;
import com.vodafone.netperform.data.NetPerformData;

import java.util.List;
import java.util.TreeMap;

public class DailyUsageTask extends AsyncTask<Void, Void, TreeMap<Long, DataBucket>> {
    private int days;
    private NetPerformData.RadioAccessTechnology technology;
    private DataRequestManager.DailyDataListener listener;

    public DailyUsageTask(int days, NetPerformData.RadioAccessTechnology technology, DataRequestManager.DailyDataListener listener) {
        this.days = days;
        this.technology = technology;
        this.listener = listener;
    }

    @Override
    protected TreeMap<Long, DataBucket> doInBackground(Void... voids) {
        return collect(voids);
    }

    @Override
    protected void onPostExecute(TreeMap<Long, DataBucket> result) {
        deliverResult(result);
    }

    protected void deliverResult(TreeMap<Long, DataBucket> result) {
        super.onPostExecute(result);
        // There is no null check here, so a listener must be supplied.
        listener.onRequestFinished(result);
    }

    protected TreeMap<Long, DataBucket> collect(Void... voids) {
        TreeMap<Long, DataBucket> buckets = createDayBuckets();
        List<DataRecord> records = RecordLoader.load(days);
        for (final DataRecord record : records) {
            // Records whose timestamp is not exactly a bucket key, such as ones outside the
            // window, are dropped.
            if (buckets.containsKey(record.timestamp))
                accumulate(buckets.get(record.timestamp), record);
        }
        return buckets;
    }

    private TreeMap<Long, DataBucket> createDayBuckets() {
        long date = DateUtils.startOfDay(TimeUtils.now());
        TreeMap<Long, DataBucket> buckets = new TreeMap<>();
        // Steps back a fixed 86,400,000 ms per day from the start of today. For days = 3 the keys
        // are today, yesterday and the day before; zero or negative days gives an empty map.
        for (int day = 0; day < this.days; day++) {
            buckets.put(date, new DataBucket());
            date -= 1000 * 60 * 60 * 24;
        }
        return buckets;
    }

    private void accumulate(DataBucket bucket, DataRecord record) {
        // MOBILE_AND_WIFI counts every record and MOBILE_ONLY skips wifi records. Any other
        // technology adds nothing, which leaves every bucket empty.
        switch (technology) {
            case MOBILE_AND_WIFI:
                bucket.addBytes(record.getNetworkClass(), record.bytes);
                break;
            case MOBILE_ONLY:
                if (record.getNetworkClass() != NetworkFilterConfig.NetworkClass.CLASS_WIFI) {
                    bucket.addBytes(record.getNetworkClass(), record.bytes);
                }
                break;
            default:
                break;
        }
    }
}
