/*
 * Records the ringing phase: the common call data from its parent, plus the number it was given.
 */
package com.tm.m.calls;

/**
 * The pre-call (ringing) phase, with the caller's number as the monitor hands it over (hashed).
 */
public class PreCallRecord extends CallRecord {
	private final String number;

	public PreCallRecord(long rxBytes, long txBytes, SignalSample sample, String number, int netType, int devType, int subId) {
		super(rxBytes, txBytes, sample, netType, devType, subId);
		this.number = number;
	}

	@Override
	protected void appendTo(StringBuilder builder, String type) {
		super.appendTo(builder, type);
		// Only start entries carry the number, after the parent's fields; a null number writes no
		// NR block at all.
		if (type.equals("start") && this.number != null) {
			builder.append("NR{").append(this.number).append('}');
		}
	}
}
