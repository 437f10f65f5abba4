/*
 * Reads device properties through the given Context. getSignalType asks the default
 * TelephonyManager system service on each call.
 */
package com.tm.stats;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Readings of the device itself.
 */
public class DeviceStats {
    private final Context context;

    public DeviceStats(Context context) {
        this.context = context;
    }

    /** The device's radio type (TelephonyManager.PHONE_TYPE_*: none, GSM, CDMA or SIP). */
    public int getSignalType() {
        return context.getSystemService(TelephonyManager.class).getPhoneType();
    }
}
