/*
 * Supplies a kind number and a UsageRecord of the bytes that source carried in a time window.
 */
package com.tm.traffic.summary;

/**
 * One source of a TrafficSnapshot; kind 1 is the whole device.
 */
public interface SummarySource {
    int getKind();

    /** The bytes this source carried between after and before. */
    UsageRecord getRecord(long after, long before);
}
