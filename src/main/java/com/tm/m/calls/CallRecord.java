/*
 * Holds the start and end snapshot of one call phase: times, mobile byte counters, network type,
 * locations, signal samples, cell-time offsets and an MRAB flag. The constructor fills the start
 * values, and the setters later overwrite the end values. appendTo writes either the start set or
 * the end set as a run of "key{value}" segments.
 */
package com.tm.m.calls;

import com.tm.location.NetworkLocation;
import com.tm.ab.timespan.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class CallRecord {
	/**
	 * Signal samples in arrival order. The constructor adds its sample without a duplicate check,
	 * while addSample skips equal ones.
	 */
	private ArrayList<SignalSample> samples = new ArrayList<SignalSample>();
	/**
	 * Stays -1 only until the constructor copies subId into it.
	 */
	private int sid = -1;
	private long startTime;
	private long endTime;
	private long startRxBytes;
	private long endRxBytes;
	private long startTxBytes;
	private long endTxBytes;
	private int startSignal;
	private int endSignal;
	/**
	 * Elapsed offsets passed to addCellTime. They are written only in the "start" block of
	 * appendTo.
	 */
	private List<Long> cellTimes;
	private boolean mrab;// updated via onDataStateChanged()
	private int serviceState;
	private NetworkLocation startLocation;
	private NetworkLocation endLocation;

	/**
	 * netType fills both startSignal and endSignal, and devType is kept as serviceState. Start
	 * and end times stay -1 until set.
	 */
	CallRecord(long rxBytes, long txBytes, SignalSample signalSample, int netType, int devType, int subId) {
		// A null sample is not stored, so appendTo never calls appendTo on a null entry added
		// here.
		if (signalSample != null)
			samples.add(signalSample);
		this.startTime = -1;
		this.endTime = -1;
		this.startRxBytes = rxBytes;
		// End counters begin equal to the start counters, so a record whose end setters are never
		// called reports a zero delta.
		this.endRxBytes = rxBytes;
		this.startTxBytes = txBytes;
		this.endTxBytes = txBytes;
		this.startSignal = netType;
		this.endSignal = netType;
		this.cellTimes = new ArrayList<Long>();
		this.mrab = false;
		this.serviceState = devType;
		this.sid = subId;
	}

	public int getSid() {
		return sid;
	}

	public void setMrab(boolean mrab) {
		this.mrab = mrab;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getDurationSec() {
		// Converts the millisecond span to whole seconds, rounding half up: start 1000 and end
		// 3600 give 2600 / 1000 = 2.6, which rounds to 3. While endTime is still -1, the result is
		// negative.
		return Math.round((this.endTime - this.startTime) / 1e3f);
	}

	public long getStartRxBytes() {
		return startRxBytes;
	}

	public void setEndRxBytes(long endRxBytes) {
		this.endRxBytes = endRxBytes;
	}

	public long getStartTxBytes() {
		return startTxBytes;
	}

	public void setEndTxBytes(long endTxBytes) {
		this.endTxBytes = endTxBytes;
	}

	public int getSignalType() {
		// Only the start network type is exposed; endSignal is readable only through appendTo.
		return startSignal;
	}

	public void setEndSignal(int endSignal) {
		this.endSignal = endSignal;
	}

	public void addCellTime(Long cellTime) {
		cellTimes.add(cellTime);
	}

	/**
	 * Adds a cell signal change event to the list of recorded events.
	 * 
	 * @param signalChange
	 *            Extracted signal sample object.
	 */
	public void addSample(SignalSample signalChange) {
		// Relies on SignalSample.equals, so a sample equal to one already held is dropped.
		if (!samples.contains(signalChange))
			samples.add(signalChange);
	}

	/**
	 * type selects the "start" or "end" block. Any other value writes only the sid segment, and a
	 * null type throws NullPointerException.
	 */
	protected void appendTo(StringBuilder builder, String type) {
		builder.append("sid{");
		builder.append(this.sid);
		builder.append("}");
		if (type.equals("start")) {
			// publish all start data
			builder.append("Ts{");
			builder.append(DateUtils.formatTime(this.startTime));
			builder.append("}");
			builder.append("RBs{");
			builder.append(this.startRxBytes);
			builder.append("}");
			builder.append("TBs{");
			builder.append(this.startTxBytes);
			builder.append("}");
			builder.append("STs{");
			builder.append(this.startSignal);
			builder.append("}");
			builder.append("WS{");
			builder.append(this.serviceState);
			builder.append("}");
			for (SignalSample sample : samples) {
				sample.appendTo(builder);
			}
			// The CCT segment is left out when no cell times exist. Each time is followed by "|",
			// the last one too, so two times give "CCT{t1|t2|}".
			if (cellTimes.size() > 0) {
				builder.append("CCT{");
				for (Long cellTime : cellTimes) {
					builder.append(DateUtils.formatTime(cellTime));
					builder.append("|");
				}
				builder.append("}");
			}
			builder.append("MRAB{");
			builder.append(this.mrab ? "1" : "0");
			builder.append("}");
			// StringBuilder.append(Object) writes "null" when no start location was set.
			builder.append(startLocation);
		} else if (type.equals("end")) {
			// publish all end data
			builder.append("Te{");
			builder.append(DateUtils.formatTime(this.endTime));
			builder.append("}");
			builder.append("RBe{");
			builder.append(this.endRxBytes);
			builder.append("}");
			builder.append("TBe{");
			builder.append(this.endTxBytes);
			builder.append("}");
			builder.append("STe{");
			builder.append(this.endSignal);
			builder.append("}");
			builder.append(endLocation);
		}
	}

	void setStartLocation(NetworkLocation networkLocation) {
		startLocation = networkLocation;
	}

	void setEndLocation(NetworkLocation networkLocation) {
		endLocation = networkLocation;
	}

	NetworkLocation getStartLocation() {
		return startLocation;
	}
}
