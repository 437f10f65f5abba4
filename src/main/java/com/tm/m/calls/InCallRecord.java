package com.tm.m.calls;

/**
 * The in-call phase, with the cells that served it.
 */
public class InCallRecord extends CallRecord {
	private final ServiceStates serviceStates = new ServiceStates();

	public InCallRecord(long rxBytes, long txBytes, SignalSample sample, int netType, int devType, int subId) {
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
