/*
 * Turns Android's cell location into a comparable value of type, area and cell id, so call records
 * can drop repeated cells and write each one as type:area:id.
 */
package com.tm.net.cell;

import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.Objects;

/**
 * A serving cell: its technology, area (GSM/UMTS/LTE location area, CDMA network id) and cell id.
 */
public final class CellLocation {
    private final String type;
    private final int area;
    private final long id;

    public CellLocation(String type, int area, long id) {
        this.type = type;
        this.area = area;
        this.id = id;
    }

    /** The cell Android reports, or null when it reports none or an unknown kind. */
    public static CellLocation from(android.telephony.CellLocation location) {
        if (location instanceof GsmCellLocation) {
            GsmCellLocation gsm = (GsmCellLocation) location;
            // GSM uses the location area code and cell id; Android reports -1 for either when
            // unknown, and the value keeps it.
            return new CellLocation("gsm", gsm.getLac(), gsm.getCid());
        }
        if (location instanceof CdmaCellLocation) {
            CdmaCellLocation cdma = (CdmaCellLocation) location;
            // CDMA uses the network id as area and the base station id as id.
            return new CellLocation("cdma", cdma.getNetworkId(), cdma.getBaseStationId());
        }
        // A null location also gives null, as instanceof is false for null.
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CellLocation)) {
            return false;
        }
        CellLocation other = (CellLocation) o;
        // All three parts must match, so a GSM and a CDMA cell with the same numbers still differ.
        return type.equals(other.type) && area == other.area && id == other.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, area, id);
    }

    @Override
    public String toString() {
        // E.g. gsm:1234:5678.
        return type + ":" + area + ":" + id;
    }
}
