/*
 * Names the post-call phase; every reading passes unchanged to the service-state record it
 * extends.
 */
package com.tm.m.calls;

/**
 * The post-call phase, with the service states it passed through.
 */
public class PostCallRecord extends ServiceStateRecord {

	public PostCallRecord(long rxBytes, long txBytes, SignalSample sample, int netType, int devType, int subId) {
		super(rxBytes, txBytes, sample, netType, devType, subId);
	}
}
