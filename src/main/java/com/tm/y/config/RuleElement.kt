/*
 * Groups an event rule's hour-of-day window, recurrence count and interval, event count, message
 * delay, redial call duration bounds and time span, plus a type string.
 */
package com.tm.y.config

data class RuleElement(val hourOfDayStart: Int,
                       val hourOfDayEnd: Int,
                       val recurrency: Int,
                       val recurrencyIntervalSec: Int,
                       val numOfEvents: Int,
                       val messageTransmissionDelayMinutes: Int,
                       val redialCallMinuteDurationMinSeconds: Int,
                       val redialCallMinuteDurationMaxSeconds: Int,
                       val redialCallTimeSpanSeconds: Int,
                       val type: String)
