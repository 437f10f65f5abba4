/*
 * Holds one notification's display texts, target url, tone flag, optional tap action and a type
 * string as one immutable value.
 */
package com.tm.y.config

data class ActionElement(val notificationTickerTxt: String,
                         val notificationTitle: String,
                         val notificationSummary: String,
                         val notificationContent: String,
                         val url: String,
                         val isNotificationToneEnabled: Boolean,
                         val notificationAction: NotificationAction?,
                         val type: String)
