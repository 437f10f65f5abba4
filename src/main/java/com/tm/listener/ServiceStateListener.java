/*
 * ListenerRegistry forwards both kinds of change from the platform callbacks, each with the slot
 * of the SIM it came from.
 */
package com.tm.listener;

import android.telephony.ServiceState;

/** Receives service state and data connection state changes of a SIM slot. */
public interface ServiceStateListener {
    void onServiceStateChanged(ServiceState state, int subId);

    void onDataStateChanged(int state, int subId);
}
