/*
 * Gets only the raw call state for each change, without the number or the SIM slot.
 */
package com.tm.listener;

/** Receives each call state while registered, e.g. for the length of one call phase. */
public interface CallPhaseListener {
    void onPhoneState(int phoneState);
}
