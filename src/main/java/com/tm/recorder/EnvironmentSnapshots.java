/*
 * Pairs the network state from CoreMediator with the signal of DeviceInfo's active radio in an
 * EnvironmentSnapshot, through one static factory.
 */
package com.tm.recorder;

import com.tm.monitor.CoreMediator;
import com.tm.telephony.DeviceInfo;

/**
 * Takes environment snapshots.
 */
public final class EnvironmentSnapshots {

    private EnvironmentSnapshots() {
    }

    /** The current network state and the active radio's signal. */
    public static EnvironmentSnapshot capture() {
        return new EnvironmentSnapshot(CoreMediator.getNetworkState(), DeviceInfo.getActiveRadio().getSignal());
    }
}
