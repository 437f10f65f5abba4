/*
 * Keeps a rolling window of call samples keyed by start time. Samples are added only while
 * recording is on, and the whole window is written out as one block. Every method locks the
 * instance, so adding and reading can happen on different threads. getSamples returns a copy, so
 * callers never iterate the live map.
 */
package com.tm.m.calls;

import java.util.TreeMap;

/**
 * The call samples taken while recording, by start time; the latest MAX_SAMPLES are kept.
 */
public class CallMonitorData {
	private static final int MAX_SAMPLES = 20;
	private final TreeMap<Long, CallSample> samples = new TreeMap<Long, CallSample>();
	private boolean recording;

	public synchronized void setRecording(boolean recording) {
		this.recording = recording;
	}

	/** A copy of the samples. */
	public synchronized TreeMap<Long, CallSample> getSamples() {
		return new TreeMap<Long, CallSample>(this.samples);
	}

	/** Takes and keeps a sample from timestamp to now; null when not recording. */
	public synchronized CallSample createSample(long timestamp, long now) {
		if (!this.recording) {
			return null;
		}
		CallSample sample = new CallSample(timestamp, now);
		// A sample with an existing start time replaces the old one.
		this.samples.put(timestamp, sample);
		// The oldest start times go first: a 21st sample evicts the smallest key and leaves 20.
		while (this.samples.size() > MAX_SAMPLES) {
			this.samples.pollFirstEntry();
		}
		return sample;
	}

	/** Writes the samples under the key ("CMD" for null). */
	public synchronized void appendTo(StringBuilder builder, String key) {
		builder.append(key != null ? key : "CMD").append('{');
		// Samples are written in ascending start time.
		for (CallSample sample : this.samples.values()) {
			sample.appendTo(builder);
		}
		builder.append('}');
	}
}
