/*
 * Holds traffic counters for one time bracket, split into overall, roaming, work, home, other and
 * spent-out categories, along with the bracket's first and last timestamps. The summary tasks
 * build these objects, and merge accumulates them by adding every category field by field.
 */
package com.tm.traffic.summary;

import com.tm.traffic.TrafficCounters;

/**
 * Data transfer structure for a time bracket. All bracket data is split across
 * the different categories as individual objects.
 */
public class UsageSummary {
    long timestamp = 0;
    long lastTimestamp = 0;
    /**
     * Starts at 1 for a fresh summary and grows by one per merge, so an empty summary that absorbs
     * two others reports 3.
     */
    long mergeCount = 1;

    TrafficCounters overall = new TrafficCounters();
    TrafficCounters roaming = new TrafficCounters();
    TrafficCounters work = new TrafficCounters();
    TrafficCounters other = new TrafficCounters();
    TrafficCounters home = new TrafficCounters();
    TrafficCounters spentOut = new TrafficCounters();

    public UsageSummary() {
    }

    public UsageSummary(final long timestamp, final long lastTimestamp) {
        this.timestamp = timestamp;
        this.lastTimestamp = lastTimestamp;
    }

    public TrafficCounters getOverall() {
        return overall;
    }

    public TrafficCounters getSpentOut() {
        return spentOut;
    }

    public TrafficCounters getRoaming() {
        return roaming;
    }

    public TrafficCounters getWork() {
        return work;
    }

    public TrafficCounters getHome() {
        return home;
    }

    public TrafficCounters getOther() {
        return other;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * The first merged summary supplies the timestamp only while this one still holds 0.
     * lastTimestamp takes the incoming start timestamp, not its lastTimestamp, so merging brackets
     * that start at 100 and then 200 gives a range of 100..200.
     */
    public void merge(final UsageSummary usageSummary) {
        if (timestamp == 0)
            this.timestamp = usageSummary.timestamp;

        this.overall.add(usageSummary.overall);
        this.roaming.add(usageSummary.roaming);
        this.work.add(usageSummary.getWork());
        this.other.add(usageSummary.other);
        this.home.add(usageSummary.home);
        this.spentOut.add(usageSummary.spentOut);
        this.lastTimestamp = usageSummary.timestamp;
        mergeCount++;
    }
}
