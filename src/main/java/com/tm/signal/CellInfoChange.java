/*
 * Turns one reported CellInfo list into CellStateInfo entries. A null list and cells without a
 * readable strength are skipped. CellStateInfo.from reads strengths only on Android 11 and later,
 * so before that the list stays empty. getCellStates returns a read-only view.
 */
package com.tm.signal;

import android.telephony.CellInfo;

import com.tm.signal.cell.CellStateInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The states of the cells the phone reported in one cell info change.
 */
public class CellInfoChange {
    private final List<CellStateInfo> cellStates = new ArrayList<>();

    public CellInfoChange(List<CellInfo> cells) {
        if (cells != null) {
            for (CellInfo cell : cells) {
                CellStateInfo state = CellStateInfo.from(cell);
                if (state != null) {
                    cellStates.add(state);
                }
            }
        }
    }

    public List<CellStateInfo> getCellStates() {
        return Collections.unmodifiableList(cellStates);
    }
}
