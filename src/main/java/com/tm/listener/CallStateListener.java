/*
 * phoneNumber is passed on exactly as the telephony callback gave it, and subId is the slot index.
 */
package com.tm.listener;

/** Receives the phone's call states (TelephonyManager.CALL_STATE_*) of a SIM slot. */
public interface CallStateListener {
    void onCallStateChanged(int state, String phoneNumber, int subId);
}
