/*
 * Wraps one signal reading: the serving technology's strength plus the serving CellInfo. The
 * strength comes from SignalStrength on Android 10 and later, otherwise from the CellInfo on
 * Android 11 and later. describe renders a strength as the compact string that CellStateInfo also
 * stores. Equality and hashing both go through that string, so they always agree.
 */
package com.tm.signal;

import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;

/**
 * A signal reading: the strength of the serving cell's technology and, where known, the cell's
 * info. Two readings are equal when technology, dBm and level are.
 */
public class SignalInfo {
    private final CellSignalStrength signal;
    private final CellInfo cellInfo;

    /** The strength is taken from signalStrength when it holds one, else from cellInfo. */
    public SignalInfo(SignalStrength signalStrength, CellInfo cellInfo) {
        this.cellInfo = cellInfo;
        CellSignalStrength strength = null;
        // getCellSignalStrengths needs Android 10. Its first entry is taken as the serving one,
        // and an empty list falls back to cellInfo.
        if (signalStrength != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !signalStrength.getCellSignalStrengths().isEmpty()) {
            strength = signalStrength.getCellSignalStrengths().get(0);
        }
        this.signal = strength != null ? strength : strengthOf(cellInfo);
    }

    /** The serving technology's strength, null when none is known. */
    public CellSignalStrength getSignal() {
        return signal;
    }

    /** The serving cell's info, null when none is known. */
    public CellInfo getCellInfo() {
        return cellInfo;
    }

    /** The cell's strength (Android 11 and later; null before, or without a cell). */
    public static CellSignalStrength strengthOf(CellInfo info) {
        return info != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? info.getCellSignalStrength() : null;
    }

    /** Technology|dBm|level of a strength, e.g. Lte|-95|3. */
    public static String describe(CellSignalStrength strength) {
        if (strength == null) {
            return "-";
        }
        // The technology is the strength class's simple name without its prefix, so
        // CellSignalStrengthNr gives Nr.
        String type = strength.getClass().getSimpleName().replace("CellSignalStrength", "");
        return type + "|" + strength.getDbm() + "|" + strength.getLevel();
    }

    @Override
    public boolean equals(Object o) {
        // Only the description counts, so cellInfo is ignored. Two readings with no strength both
        // read "-" and are equal.
        return o instanceof SignalInfo && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return describe(signal);
    }
}
