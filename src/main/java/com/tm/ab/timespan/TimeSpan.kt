/*
 * Builds time spans in milliseconds that run from startOfDay(now), moved back a number of days,
 * through that day's last millisecond.
 */
package com.tm.ab.timespan

import com.tm.system.TimeUtils

data class TimeSpan(val start: Long, val end: Long) {
    companion object {
        @JvmStatic
        fun today(): TimeSpan {
            return lastDays(0)
        }

        @JvmStatic
        fun last30Days(): TimeSpan {
            return lastDays(30)
        }

        @JvmStatic
        fun lastDays(days: Int): TimeSpan {
            val start = startOfDay(TimeUtils.now())
            // Example: days = 30 gives 31 day lengths, because today is included; days = 0 covers
            // today alone.
            return TimeSpan(start - days * 86400000L, start + 86400000L - 1)
        }
    }
}
