/*
 * Each refresh method takes one reading from Android system services, the platform build fields or
 * the SDK's CoreMediator and ConfigGate, and stores it in the shared DataStore under a fixed key.
 * A later call replaces the earlier value under that key. The one exception is billing, which adds
 * the tracker's bytes to the stored total. Nothing here fixes the order of the calls, so each
 * method can be called on its own.
 */
package com.tm.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.TrafficStats;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.tm.monitor.CoreMediator;
import com.tm.monitor.DataStore;
import com.tm.monitor.Monitor;
import com.tm.network.NetworkAPI;
import com.tm.p.prefs.ConfigGate;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes fresh readings of each kind of data and puts each in the data store as the latest of its kind.
 */
public class DataHelper {
    private final Context context;
    private final DataStore dataStore;

    public DataHelper(Context context, DataStore dataStore) {
        this.context = context;
        this.dataStore = dataStore;
    }

    public void refreshSettingsCache() {
        dataStore.put("settings", CoreMediator.getSettings());
    }

    public void refreshSettingsState() {
        dataStore.put("enabled", ConfigGate.isEnabled());
    }

    public void refreshLocationData() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are asked. Each non-null last-known fix overwrites the one before
        // it, so the fix from the last provider in the list wins. With no enabled provider, or no
        // fix at all, the stored location is left as it was.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                dataStore.put("location", location);
            }
        }
    }

    public void refreshCountersData() {
        // The array order is fixed: mobile received, mobile sent, total received, total sent.
        // Readers index into it by that order.
        dataStore.put("counters", new long[]{TrafficStats.getMobileRxBytes(), TrafficStats.getMobileTxBytes(),
                TrafficStats.getTotalRxBytes(), TrafficStats.getTotalTxBytes()});
    }

    public void refreshNetworkData() {
        dataStore.put("network", NetworkAPI.getNetworkTypeRO());
    }

    public void refreshSensorData() {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        List<String> sensors = new ArrayList<>();
        for (Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
            sensors.add(sensor.getName());
        }
        dataStore.put("sensors", sensors);
    }

    public void refreshServicesData() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The network operator and the SIM operator are joined with "|", in that order.
        dataStore.put("services", telephonyManager.getNetworkOperator() + "|" + telephonyManager.getSimOperator());
    }

    /** Starts the billing count afresh: what was counted before is not billed. */
    public void resetBillingData() {
        Monitor monitor = CoreMediator.getMonitor();
        // Before a Monitor exists there is nothing to reset, and the call does nothing.
        if (monitor != null) {
            monitor.getBillingTracker().reset();
        }
    }

    /** Adds the mobile bytes of the count that the billing tracker's last reset ended to the billing reading. */
    public synchronized void refreshBillingData() {
        Monitor monitor = CoreMediator.getMonitor();
        if (monitor != null) {
            // A missing total starts at 0. For example, no stored total and 4096 tracker bytes
            // store 4096, and a second call with 1000 bytes stores 5096.
            Long billed = (Long) dataStore.get("billing");
            dataStore.put("billing", (billed != null ? billed : 0L) + monitor.getBillingTracker().getBytes());
        }
    }

    public void refreshMetaData() {
        // Manufacturer, model, release and SDK level are joined with "|", in that order.
        dataStore.put("meta", Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE + "|" + Build.VERSION.SDK_INT);
    }
}
