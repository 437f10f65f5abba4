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
import com.tm.monitor.Monitor;
import com.tm.network.NetworkAPI;
import com.tm.p.prefs.ConfigGate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Takes fresh readings of each kind of data and keeps the latest reading of each kind.
 */
public class DataHelper {
    private final Context context;
    private final Map<String, Object> latest = new HashMap<>();

    public DataHelper(Context context) {
        this.context = context;
    }

    public synchronized Object getLatest(String kind) {
        return latest.get(kind);
    }

    private synchronized void keep(String kind, Object reading) {
        latest.put(kind, reading);
    }

    public void refreshSettingsCache() {
        keep("settings", CoreMediator.getSettings());
    }

    public void refreshSettingsState() {
        keep("enabled", ConfigGate.isEnabled());
    }

    public void refreshLocationData() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                keep("location", location);
            }
        }
    }

    public void refreshCountersData() {
        keep("counters", new long[]{TrafficStats.getMobileRxBytes(), TrafficStats.getMobileTxBytes(),
                TrafficStats.getTotalRxBytes(), TrafficStats.getTotalTxBytes()});
    }

    public void refreshNetworkData() {
        keep("network", NetworkAPI.getNetworkTypeRO());
    }

    public void refreshSensorData() {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        List<String> sensors = new ArrayList<>();
        for (Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
            sensors.add(sensor.getName());
        }
        keep("sensors", sensors);
    }

    public void refreshServicesData() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        keep("services", telephonyManager.getNetworkOperator() + "|" + telephonyManager.getSimOperator());
    }

    public synchronized void resetBillingData() {
        latest.remove("billing");
    }

    /** Reads the mobile bytes counted since the billing baseline into the billing data. */
    public void refreshBillingData() {
        Monitor monitor = CoreMediator.getMonitor();
        if (monitor != null) {
            long bytes = monitor.getBillingTracker().getBytes();
            keep("billing", bytes);
            CoreMediator.getInstance().getDataStore().putBilling("mobile", bytes);
        }
    }

    public void refreshMetaData() {
        keep("meta", Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE + "|" + Build.VERSION.SDK_INT);
    }
}
