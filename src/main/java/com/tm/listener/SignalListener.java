/*
 * Each change is wrapped once, in SignalInfo or CellInfoChange, and the same object is shared by
 * all listeners.
 */
package com.tm.listener;

import com.tm.signal.CellInfoChange;
import com.tm.signal.SignalInfo;

/** Receives signal strength and cell info changes of a SIM slot. */
public interface SignalListener {
    void onSignalChanged(SignalInfo signal, int subId);

    void onSignalStateChanged(CellInfoChange cellInfoChange, int subId);
}
