/*
 * Answers device questions from Build and from the telephony services of CoreMediator's context.
 * Radio and SIM lookups all come down to getTelephony. It turns a SIM slot into the
 * TelephonyManager of that slot's subscription, and falls back to the default manager whenever
 * that cannot be done. RadioInfo and Sim identify a radio only by its slot number and call
 * getTelephony on every use rather than keeping a manager.
 */
package com.tm.telephony;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.tm.monitor.CoreMediator;
import com.tm.telephony.radio.RadioInfo;

/**
 * The device's Android version, radios and SIMs, read through the running SDK's context.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** The radio of the SIM that carries mobile data (slot 0 when that is unknown). */
    public static RadioInfo getActiveRadio() {
        int slot = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // getSlotIndex gives a negative index when there is no valid default data
            // subscription. Before Android 10 the slot stays -1. Math.max sends both cases to slot
            // 0.
            slot = SubscriptionManager.getSlotIndex(SubscriptionManager.getDefaultDataSubscriptionId());
        }
        return new RadioInfo(Math.max(slot, 0));
    }

    public static RadioInfo getPrimaryRadio() {
        return new RadioInfo(0);
    }

    public static RadioInfo getSecondaryRadio() {
        return new RadioInfo(1);
    }

    public static Sims getSims() {
        return new Sims();
    }

    /**
     * The TelephonyManager of the SIM in the slot; the default one for slot -1, an empty slot, or
     * when the subscriptions cannot be read.
     */
    public static TelephonyManager getTelephony(int slot) {
        Context context = CoreMediator.getInstance().getContext();
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        // createForSubscriptionId needs Android 7, so older devices always get the default
        // manager.
        if (slot < 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return telephony;
        }
        try {
            // Reading active subscriptions needs phone-state permission. A refusal lands in the
            // SecurityException branch and returns the default manager.
            SubscriptionInfo info = context.getSystemService(SubscriptionManager.class).getActiveSubscriptionInfoForSimSlotIndex(slot);
            TelephonyManager forSim = info == null ? null : telephony.createForSubscriptionId(info.getSubscriptionId());
            return forSim != null ? forSim : telephony;
        } catch (SecurityException e) {
            return telephony;
        }
    }

    /** The SIMs by slot. */
    public static final class Sims {
        private Sims() {
        }

        /** The SIM in the slot, -1 for the default one. */
        public Sim getSim(int slot) {
            // A Sim is not cached, and each getSubscriberId call resolves the slot's manager
            // again.
            return new Sim(slot);
        }
    }

    public static final class Sim {
        private final int slot;

        private Sim(int slot) {
            this.slot = slot;
        }

        /** The SIM's subscriber id (IMSI), null when it may not be read. */
        public String getSubscriberId() {
            try {
                // A SecurityException here is turned into null instead of reaching the caller.
                return getTelephony(slot).getSubscriberId();
            } catch (SecurityException e) {
                return null;
            }
        }
    }
}
