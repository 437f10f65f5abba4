/*
 * Pairs a network state with a signal reading and writes both as an env block.
 */
package com.tm.recorder;

import com.tm.network.NetworkTypeRO;
import com.tm.signal.SignalInfo;

/**
 * The network and signal at one moment.
 */
public class EnvironmentSnapshot {
    private final NetworkTypeRO network;
    private final SignalInfo signal;

    public EnvironmentSnapshot(NetworkTypeRO network, SignalInfo signal) {
        this.network = network;
        this.signal = signal;
    }

    @Override
    public String toString() {
        // A missing network is written as a dash, giving env{-|null} when both are absent;
        // otherwise the text starts like env{13|CLASS_4G| before the signal.
        return "env{" + (network == null ? "-" : network.getNetworkType() + "|" + network.getNetworkClass()) + "|" + signal + "}";
    }
}
