package com.tm.m.calls;

/**
 * The post-call phase, with the service states it passed through.
 */
public class PostCallRecord extends CallRecord {
	private final ServiceStates serviceStates = new ServiceStates();

	public PostCallRecord(long rxBytes, long txBytes, SignalSample sample, int netType, int devType, int subId) {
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
