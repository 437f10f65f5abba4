/*
 * Captures the mobile receive and transmit byte counters at the moment of construction, together
 * with the span the sample covers, and writes them as one CS{} block.
 */
package com.tm.m.calls;

import android.net.TrafficStats;

import com.tm.ab.timespan.DateUtils;

/**
 * The mobile traffic counters taken for a call between two times, and the call's time.
 */
public class CallSample {
	private final long start;
	private final long end;
	/**
	 * Field initializers run before the constructor body, so these counters are read once, at
	 * creation. They are totals since boot, not traffic between start and end.
	 */
	private final long rxBytes = TrafficStats.getMobileRxBytes();
	private final long txBytes = TrafficStats.getMobileTxBytes();
	private long time;

	CallSample(long start, long end) {
		this.start = start;
		this.end = end;
		// The time defaults to the span until setTime replaces it; for example, start 1000 and end
		// 61000 give 60000 ms.
		this.time = end - start;
	}

	/** The call's time in ms, in place of the span between the two times. */
	public void setTime(long time) {
		this.time = time;
	}

	void appendTo(StringBuilder builder) {
		// The field order is start|end|time|rx|tx.
		builder.append("CS{").append(DateUtils.formatTime(start)).append('|').append(DateUtils.formatTime(end)).append('|')
				.append(time).append('|').append(rxBytes).append('|').append(txBytes).append('}');
	}
}
