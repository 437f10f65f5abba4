package com.tm.traffic.summary;

/**
 * Where usage records come from: a TrafficSnapshot of the SDK's own samples, or a DataSource
 * over the system's network statistics.
 */
public interface TrafficSource {
}
