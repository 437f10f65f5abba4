/*
 * An immutable snapshot of the serving cell and network type for one call stage, written as
 * NL{stage|time|cell|type|class}; a missing network type prints as a dash.
 */
package com.tm.location;

import com.tm.ab.timespan.DateUtils;
import com.tm.monitor.LocationFactory;
import com.tm.net.cell.CellLocation;
import com.tm.network.NetworkTypeRO;

/**
 * Where the phone was in the network at one stage of a call: serving cell and network type.
 * Its text is what the call records log.
 */
public class NetworkLocation {
    private final LocationFactory.LocationStage stage;
    private final long timestamp;
    private final CellLocation cell;
    private final NetworkTypeRO network;

    public NetworkLocation(LocationFactory.LocationStage stage, long timestamp, CellLocation cell, NetworkTypeRO network) {
        this.stage = stage;
        this.timestamp = timestamp;
        this.cell = cell;
        this.network = network;
    }

    @Override
    public String toString() {
        // The cell is appended by string concatenation, so a null cell prints as null.
        String net = network == null ? "-" : network.getNetworkType() + "|" + network.getNetworkClass();
        return "NL{" + stage + "|" + DateUtils.formatTime(timestamp) + "|" + cell + "|" + net + "}";
    }
}
