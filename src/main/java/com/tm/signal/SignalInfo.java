package com.tm.signal;

import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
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
        if (signalStrength != null && Build.VERSION.SDK_INT >= 29 && !signalStrength.getCellSignalStrengths().isEmpty()) {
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

    public static CellSignalStrength strengthOf(CellInfo info) {
        if (info == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= 30) {
            return info.getCellSignalStrength();
        }
        if (info instanceof CellInfoLte) {
            return ((CellInfoLte) info).getCellSignalStrength();
        }
        if (info instanceof CellInfoWcdma) {
            return ((CellInfoWcdma) info).getCellSignalStrength();
        }
        if (info instanceof CellInfoGsm) {
            return ((CellInfoGsm) info).getCellSignalStrength();
        }
        return info instanceof CellInfoCdma ? ((CellInfoCdma) info).getCellSignalStrength() : null;
    }

    /** Technology|dBm|level of a strength, e.g. Lte|-95|3. */
    public static String describe(CellSignalStrength strength) {
        if (strength == null) {
            return "-";
        }
        String type = strength.getClass().getSimpleName().replace("CellSignalStrength", "");
        return type + "|" + strength.getDbm() + "|" + strength.getLevel();
    }

    @Override
    public boolean equals(Object o) {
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
