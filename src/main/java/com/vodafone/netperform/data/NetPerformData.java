/*
 * Groups the enum types that data requests take. The class has no members of its own.
 */
package com.vodafone.netperform.data;

/**
 * Types of the data requests.
 */
public final class NetPerformData {

    /** Which traffic a daily usage request counts. */
    public enum RadioAccessTechnology {
        MOBILE_AND_WIFI,
        MOBILE_ONLY
    }
}
