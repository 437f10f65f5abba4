/*
 * Computes day bounds and a compact timestamp text in the default time zone. endOfDay builds on
 * startOfDay, and formatTime produces the time text written into call samples, sessions and
 * network locations.
 */
@file:JvmName("DateUtils")

package com.tm.ab.timespan

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Local midnight of the day that holds the given time. */
fun startOfDay(timestamp: Long): Long {
    // Calendar.getInstance uses the default zone, so 14:30:15.250 local time becomes 00:00:00.000
    // of the same day.
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = timestamp
    calendar.set(Calendar.HOUR_OF_DAY, 0)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
    calendar.set(Calendar.MILLISECOND, 0)
    return calendar.timeInMillis
}

/** Last millisecond of the local day that holds the given time. */
fun endOfDay(timestamp: Long): Long {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = startOfDay(timestamp)
    // Adding a calendar day instead of 86,400,000 ms keeps days of 23 or 25 hours right;
    // subtracting 1 then gives 23:59:59.999.
    calendar.add(Calendar.DAY_OF_YEAR, 1)
    return calendar.timeInMillis - 1
}

/**
 * Uses 24-hour time with no separators, so 14:05:09 ends the text with 140509.
 */
fun formatTime(timestamp: Long): String =
    SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Date(timestamp))
