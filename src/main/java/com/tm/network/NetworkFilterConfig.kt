/*
 * Groups Android's mobile network types into coarse generation classes for counting traffic, with
 * Wi-Fi as a class of its own.
 */
package com.tm.network

import android.telephony.TelephonyManager

object NetworkFilterConfig {

    enum class NetworkClass {
        CLASS_UNKNOWN, CLASS_2G, CLASS_3G, CLASS_4G, CLASS_5G, CLASS_WIFI;

        companion object {
            /** The class of a mobile network type (TelephonyManager.NETWORK_TYPE_*). */
            @JvmStatic
            fun of(networkType: Int): NetworkClass = when (networkType) {
                // IDEN and GSM count as 2G alongside GPRS, EDGE and the CDMA 1x types.
                TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
                TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> CLASS_2G
                TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0,
                TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B,
                TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA,
                TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSPAP,
                TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_TD_SCDMA -> CLASS_3G
                // IWLAN, mobile service carried over Wi-Fi, is placed with LTE.
                TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> CLASS_4G
                // Any type not listed, NETWORK_TYPE_UNKNOWN included, falls to CLASS_UNKNOWN; this
                // mapping never returns CLASS_WIFI, which NetworkAPI sets.
                TelephonyManager.NETWORK_TYPE_NR -> CLASS_5G
                else -> CLASS_UNKNOWN
            }
        }
    }
}
