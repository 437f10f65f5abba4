/*
 * Holds the received and sent byte counts of one usage record, each split into a first and a
 * second part that getRxBytes and getTxBytes add together. The type and the two flags are fixed
 * when the record is built, and the counters are filled in afterwards through the setters.
 */
package com.tm.traffic.summary;

/**
 * The bytes of one usage record: 1 = mobile, 2 = Wi-Fi. The type tells what the record covers
 * (1 the whole device, 6 the difference record, an app's UID for the per-app records); primary
 * marks the SDK's own device record, third an app outside the system UIDs.
 */
public class UsageRecord {
    private final int type;
    private final boolean primary;
    private final boolean third;
    /**
     * The counters start at 0, so a part that is never set adds nothing to the totals.
     */
    private long rx1;
    private long tx1;
    private long rx2;
    private long tx2;

    public UsageRecord(int type, boolean primary, boolean third) {
        this.type = type;
        this.primary = primary;
        this.third = third;
    }

    public int getType() {
        return type;
    }

    public boolean isPrimary() {
        return primary;
    }

    public boolean isThird() {
        return third;
    }

    public long getRxBytes() {
        // With rx1 = 300 and rx2 = 200 the total is 500, whatever the type or flags.
        return rx1 + rx2;
    }

    public long getTxBytes() {
        return tx1 + tx2;
    }

    public long getRx1() {
        return rx1;
    }

    public void setRx1(long rx1) {
        this.rx1 = rx1;
    }

    public long getTx1() {
        return tx1;
    }

    public void setTx1(long tx1) {
        this.tx1 = tx1;
    }

    public long getRx2() {
        return rx2;
    }

    public void setRx2(long rx2) {
        this.rx2 = rx2;
    }

    public long getTx2() {
        return tx2;
    }

    public void setTx2(long tx2) {
        this.tx2 = tx2;
    }
}
