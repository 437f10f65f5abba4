/*
 * ListenerRegistry converts the platform cell location with CellLocation.from before calling this.
 */
package com.tm.listener;

import com.tm.net.cell.CellLocation;

/** Receives the serving cell of a SIM slot (null when unknown). */
public interface CellLocationListener {
    void onCellLocationChanged(CellLocation location, int subId);
}
