/*
 * Gives a call phase a ServiceStates collection that callers fill through getServiceStates while
 * the phase runs; the collection is written after the parent's fields, in end entries only.
 */
package com.tm.m.calls;

/**
 * A call phase that keeps the cells and service states it passed through, written at its end.
 */
abstract class ServiceStateRecord extends CallRecord {
	private final ServiceStates serviceStates = new ServiceStates();

	ServiceStateRecord(long rxBytes, long txBytes, SignalSample sample, int netType, int devType, int subId) {
		super(rxBytes, txBytes, sample, netType, devType, subId);
	}

	public ServiceStates getServiceStates() {
		return this.serviceStates;
	}

	@Override
	protected void appendTo(StringBuilder builder, String type) {
		super.appendTo(builder, type);
		if (type.equals("end")) {
			this.serviceStates.appendTo(builder);
		}
	}
}
