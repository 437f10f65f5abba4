/*
 * Answers connection questions from the system services, which are fetched through the running
 * core's context on every call, so CoreMediator.start must have run first.
 */
package com.tm.network

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import com.tm.monitor.CoreMediator

/**
 * The device's current connection, from ConnectivityManager and TelephonyManager.
 */
object NetworkAPI {

    private fun context(): Context = CoreMediator.getInstance().context

    private fun connectivity(): ConnectivityManager =
        context().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private fun telephony(): TelephonyManager =
        context().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    private fun isActive(type: Int): Boolean =
        connectivity().activeNetworkInfo?.let { it.isConnected && it.type == type } ?: false

    @JvmStatic
    fun isWifi(): Boolean = isActive(ConnectivityManager.TYPE_WIFI)

    @JvmStatic
    fun isMobile(): Boolean = isActive(ConnectivityManager.TYPE_MOBILE)

    /** Registered on a network other than the home network. */
    @JvmStatic
    fun isRoaming(): Boolean = telephony().isNetworkRoaming

    /**
     * Multi-RAB: mobile data stays connected beside a call (networks that cannot carry both
     * suspend it).
     */
    @JvmStatic
    fun isMrab(): Boolean = telephony().dataState == TelephonyManager.DATA_CONNECTED

    /** The mobile network's type, and CLASS_WIFI as the class while on Wi-Fi. */
    @JvmStatic
    fun getNetworkTypeRO(): NetworkTypeRO {
        // The mobile subtype is read even while on Wi-Fi; without mobile network info the type is
        // NETWORK_TYPE_UNKNOWN.
        val type = connectivity().getNetworkInfo(ConnectivityManager.TYPE_MOBILE)?.subtype
            ?: TelephonyManager.NETWORK_TYPE_UNKNOWN
        // Wi-Fi replaces only the class: on Wi-Fi with LTE present the result is the LTE type with
        // CLASS_WIFI.
        val networkClass = if (isWifi()) NetworkFilterConfig.NetworkClass.CLASS_WIFI else NetworkFilterConfig.NetworkClass.of(type)
        return NetworkTypeRO(type, networkClass)
    }
}
