/*
 * Describes a notification tap action as a type plus a string argument, and implements Parcelable
 * so Android can write and rebuild it.
 */
package com.tm.y.config

import android.os.Parcel
import android.os.Parcelable

class NotificationAction(val actionType: NotificationTypes, val action: String): Parcelable {

    /**
     * Reads in the order writeToParcel writes; a null string becomes empty.
     */
    constructor(parcel: Parcel) : this(
            actionType = parcel.readValue(NotificationTypes::class.java.classLoader) as NotificationTypes,
            action = parcel.readString() ?: ""
    )

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(actionType)
        parcel.writeString(action)
    }

    enum class NotificationTypes(val key: String) {
        OPEN_URL("url"),
        OPEN_APP("app"),
        SEND_MAIL("mail"),
        NONE("");

        companion object NotificationTypesLookup {

            /**
             * Case-insensitive key match; unknown names give NONE, e.g. "MAIL" gives SEND_MAIL.
             */
            fun fromKey(name: String) = values().firstOrNull { name.equals(it.key, true) } ?: NONE
        }
    }

    /**
     * Android finds this companion by the required name CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<NotificationAction> {
        override fun createFromParcel(parcel: Parcel): NotificationAction {
            return NotificationAction(parcel)
        }

        override fun newArray(size: Int): Array<NotificationAction?> {
            return arrayOfNulls(size)
        }
    }
}
