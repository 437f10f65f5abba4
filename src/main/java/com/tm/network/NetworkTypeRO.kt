package com.tm.network

/** The mobile data network type (TelephonyManager.NETWORK_TYPE_*) and the current connection's class. */
data class NetworkTypeRO(val networkType: Int, val networkClass: NetworkFilterConfig.NetworkClass)
