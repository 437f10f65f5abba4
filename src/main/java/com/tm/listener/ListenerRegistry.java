/*
 * Registers one PhoneStateListener per SIM: the default TelephonyManager as slot 0 and, from
 * Android N on, one manager for each active subscription in a slot above 0. Each callback fans out
 * to the matching copy-on-write listener set and passes the slot captured for it. This lets
 * register and unregister run while callbacks are being delivered; a change takes effect from the
 * next callback. Every call of listen adds new platform listeners, so calling it twice doubles
 * each delivery.
 */
package com.tm.listener;

import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.tm.monitor.CoreMediator;
import com.tm.net.cell.CellLocation;
import com.tm.signal.CellInfoChange;
import com.tm.signal.SignalInfo;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Listens to the phone's telephony callbacks and hands each one to the registered listeners,
 * with the SIM slot it came from as subId (0 for the default SIM).
 */
public class ListenerRegistry {
    /**
     * The base events, requested on every listener, including the fallback registration.
     */
    private static final int EVENTS = PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
            | PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE;
    /** Cell events need the location permission; without it only EVENTS are listened to. */
    private static final int CELL_EVENTS = PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_CELL_INFO;

    private final Context context;
    /**
     * Copy-on-write sets mean each callback iterates a snapshot, so registering from inside a
     * callback neither throws nor alters the delivery in progress. Because these are sets, adding
     * the same listener twice keeps a single entry.
     */
    private final Set<CallStateListener> callStateListeners = new CopyOnWriteArraySet<>();
    private final Set<CallPhaseListener> callPhaseListeners = new CopyOnWriteArraySet<>();
    private final Set<SignalListener> signalListeners = new CopyOnWriteArraySet<>();
    private final Set<ServiceStateListener> serviceStateListeners = new CopyOnWriteArraySet<>();
    private final Set<CellLocationListener> cellLocationListeners = new CopyOnWriteArraySet<>();

    public ListenerRegistry(Context context) {
        this.context = context;
    }

    public void register(CallStateListener listener) {
        callStateListeners.add(listener);
    }

    /**
     * Only this kind of listener can also be unregistered, so it can be attached for part of a
     * call.
     */
    public void register(CallPhaseListener listener) {
        callPhaseListeners.add(listener);
    }

    public void register(SignalListener listener) {
        signalListeners.add(listener);
    }

    public void register(ServiceStateListener listener) {
        serviceStateListeners.add(listener);
    }

    public void register(CellLocationListener listener) {
        cellLocationListeners.add(listener);
    }

    public void unregister(CallPhaseListener listener) {
        callPhaseListeners.remove(listener);
    }

    /**
     * Starts listening: the default SIM as slot 0, and each other active SIM under its own slot
     * (when the phone-state permission lets the subscriptions be read).
     */
    public void listen() {
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        // Slot 0 is the default TelephonyManager, and it is listened to on every API level.
        listen(telephony, 0);
        // createForSubscriptionId needs API 24, so older devices listen to the default SIM only.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        try {
            List<SubscriptionInfo> subscriptions = context.getSystemService(SubscriptionManager.class).getActiveSubscriptionInfoList();
            // A null list leaves only slot 0 listened to.
            if (subscriptions == null) {
                return;
            }
            for (SubscriptionInfo info : subscriptions) {
                // Slot 0 is skipped because the default manager already covers it, and an invalid
                // index of -1 fails the test too. A SIM in slot 1 is listened to with subId 1.
                if (info.getSimSlotIndex() > 0) {
                    TelephonyManager other = telephony.createForSubscriptionId(info.getSubscriptionId());
                    if (other != null) {
                        listen(other, info.getSimSlotIndex());
                    }
                }
            }
        } catch (SecurityException e) {
            // The exception is logged and the slot 0 listener stays registered.
            CoreMediator.logException(e);
        }
    }

    /**
     * slot is captured by the anonymous listener, so every callback of that listener reports the
     * same slot.
     */
    private void listen(TelephonyManager telephony, int slot) {
        PhoneStateListener listener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                // For each change, call state listeners get the number and slot first, then phase
                // listeners get the state alone.
                for (CallStateListener l : callStateListeners) {
                    l.onCallStateChanged(state, phoneNumber, slot);
                }
                for (CallPhaseListener l : callPhaseListeners) {
                    l.onPhoneState(state);
                }
            }

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                // Built once per change and shared by every signal listener.
                SignalInfo signal = new SignalInfo(signalStrength, null);
                for (SignalListener l : signalListeners) {
                    l.onSignalChanged(signal, slot);
                }
            }

            @Override
            public void onCellInfoChanged(List<CellInfo> cellInfo) {
                // Cell info changes reach the same SignalListeners as strength changes, through
                // onSignalStateChanged.
                CellInfoChange change = new CellInfoChange(cellInfo);
                for (SignalListener l : signalListeners) {
                    l.onSignalStateChanged(change, slot);
                }
            }

            @Override
            public void onServiceStateChanged(ServiceState serviceState) {
                for (ServiceStateListener l : serviceStateListeners) {
                    l.onServiceStateChanged(serviceState, slot);
                }
            }

            @Override
            public void onDataConnectionStateChanged(int state, int networkType) {
                for (ServiceStateListener l : serviceStateListeners) {
                    l.onDataStateChanged(state, slot);
                }
            }

            @Override
            public void onCellLocationChanged(android.telephony.CellLocation location) {
                // Converted once per change, and all cell location listeners receive the same
                // converted value.
                CellLocation cell = CellLocation.from(location);
                for (CellLocationListener l : cellLocationListeners) {
                    l.onCellLocationChanged(cell, slot);
                }
            }
        };
        // Asks for the cell events as well. If that throws SecurityException for lack of the
        // location permission, the same listener is registered with the base events only, so the
        // other callbacks still arrive.
        try {
            telephony.listen(listener, EVENTS | CELL_EVENTS);
        } catch (SecurityException e) {
            telephony.listen(listener, EVENTS);
        }
    }
}
