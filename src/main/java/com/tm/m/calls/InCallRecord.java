/*
 * Marks the in-call phase; every constructor value goes straight to ServiceStateRecord.
 */
package com.tm.m.calls;

/**
 * The in-call phase, with the cells that served it.
 */
public class InCallRecord extends ServiceStateRecord {

	public InCallRecord(long rxBytes, long txBytes, SignalSample sample, int netType, int devType, int subId) {
		super(rxBytes, txBytes, sample, netType, devType, subId);
	}
}
