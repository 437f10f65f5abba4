/*
 * Stores a strength's SignalInfo.describe string together with the time the object was built. The
 * factories return null when there is no strength, so every instance has a non-null state.
 * sameState compares only that string and ignores the time.
 */
package com.tm.signal.cell;

import android.telephony.CellInfo;
import android.telephony.CellSignalStrength;

import com.tm.ab.timespan.DateUtils;
import com.tm.signal.SignalInfo;
import com.tm.system.TimeUtils;

/**
 * A cell's signal at the time it was read.
 */
public final class CellStateInfo {
    private final long timestamp;
    private final String state;

    private CellStateInfo(CellSignalStrength strength) {
        // The time is when this object was built, not when the system measured the strength.
        this.timestamp = TimeUtils.getTimestamp();
        this.state = SignalInfo.describe(strength);
    }

    /** Null when there is no strength. */
    public static CellStateInfo from(CellSignalStrength strength) {
        return strength == null ? null : new CellStateInfo(strength);
    }

    /** The cell's strength; null when there is no cell or it reports no strength. */
    public static CellStateInfo from(CellInfo info) {
        return from(SignalInfo.strengthOf(info));
    }

    /** True when both hold the same technology, dBm and level, whenever they were read. */
    public boolean sameState(CellStateInfo other) {
        return other != null && state.equals(other.state);
    }

    @Override
    public String toString() {
        // For example, "time|Lte|-95|3". Two readings of one cell differ here only by time when
        // sameState is true.
        return DateUtils.formatTime(timestamp) + "|" + state;
    }
}
