/*
 * Lets the core track a component by name, tag and monitor type, either CALLS or TRAFFIC.
 */
package com.tm.monitor;

/**
 * A part of the SDK that the core keeps track of.
 */
public interface Monitorable {

    enum MonitorType {
        CALLS, TRAFFIC
    }

    String getName();

    MonitorType getMonitorType();

    String getTag();
}
