/*
 * Represents one SIM slot's radio by its slot number alone. Every call fetches the slot's
 * TelephonyManager through DeviceInfo.getTelephony, so a RadioInfo is cheap to create and keeps no
 * telephony state. getSignal combines the manager's SignalStrength with the first registered cell
 * from getCellInfoList into a SignalInfo.
 */
package com.tm.telephony.radio;

import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.tm.signal.SignalInfo;
import com.tm.telephony.DeviceInfo;

import java.util.Collections;
import java.util.List;

/**
 * The radio of one SIM slot: its cells, signal and network settings.
 */
public class RadioInfo {
    private final int slot;

    public RadioInfo(int slot) {
        this.slot = slot;
    }

    public int getSlot() {
        return slot;
    }

    public RadioConfig getConfig() {
        return new RadioConfig(DeviceInfo.getTelephony(slot));
    }

    /** Every cell the radio sees; empty when none is reported or location access is missing. */
    public List<CellInfo> getCellInfoList() {
        try {
            List<CellInfo> cells = DeviceInfo.getTelephony(slot).getAllCellInfo();
            return cells != null ? cells : Collections.<CellInfo>emptyList();
        } catch (SecurityException e) {
            return Collections.emptyList();
        }
    }

    /** The current signal, with the registered (serving) cell's info. */
    public SignalInfo getSignal() {
        TelephonyManager telephony = DeviceInfo.getTelephony(slot);
        // getSignalStrength needs Android 9. Before that, SignalInfo falls back to the cell, whose
        // strength needs Android 11, so the signal ends up null.
        SignalStrength strength = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? telephony.getSignalStrength() : null;
        CellInfo serving = null;
        // Only the first registered cell in the list is used. When none is registered, serving
        // stays null.
        for (CellInfo cell : getCellInfoList()) {
            if (cell.isRegistered()) {
                serving = cell;
                break;
            }
        }
        return new SignalInfo(strength, serving);
    }
}
