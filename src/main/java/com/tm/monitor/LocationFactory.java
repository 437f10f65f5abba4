/*
 * Builds a NetworkLocation from a stage, a time, the serving cell and the network state; the class
 * itself cannot be instantiated.
 */
package com.tm.monitor;

import com.tm.location.NetworkLocation;
import com.tm.net.cell.CellLocation;
import com.tm.network.NetworkTypeRO;

/**
 * Makes the network locations of call phases.
 */
public final class LocationFactory {

    /** Before (PRE) or after (POST) the call's phases ran. */
    public enum LocationStage {
        PRE, POST
    }

    private LocationFactory() {
    }

    public static NetworkLocation create(LocationStage stage, long timestamp, CellLocation cell, NetworkTypeRO networkState) {
        // Each call makes a new object; nothing is cached or shared.
        return new NetworkLocation(stage, timestamp, cell, networkState);
    }
}
