/*
 * Reads one radio's network type through the TelephonyManager that RadioInfo.getConfig passes in.
 * The constructor is package-private, so only this package builds one.
 */
package com.tm.telephony.radio;

import android.telephony.TelephonyManager;

/**
 * The network settings of one radio.
 */
public class RadioConfig {
    private final TelephonyManager telephony;

    RadioConfig(TelephonyManager telephony) {
        this.telephony = telephony;
    }

    /** The radio's network type (TelephonyManager.NETWORK_TYPE_*), or the default when unknown or not readable. */
    public int getNetworkType(int defaultType) {
        try {
            int type = telephony.getNetworkType();
            // For example, getNetworkType(NETWORK_TYPE_LTE) returns NETWORK_TYPE_LTE while the
            // manager reports NETWORK_TYPE_UNKNOWN.
            return type == TelephonyManager.NETWORK_TYPE_UNKNOWN ? defaultType : type;
        } catch (SecurityException e) {
            return defaultType;
        }
    }
}
