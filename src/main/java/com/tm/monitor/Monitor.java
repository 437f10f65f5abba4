/*
 * Built by the core during start, Monitor owns the recorder, inspector, billing tracker, Wi-Fi
 * scanner and call state monitor, and chooses the traffic summary source. Each update method takes
 * one fresh reading into the core's data store or refreshes one component. flush turns finished
 * call sessions into log entries through the core's writeLog.
 */
package com.tm.monitor;

import android.os.Build;

import com.tm.autotest.AutoTestInspector;
import com.tm.m.calls.CallSession;
import com.tm.m.calls.CallStateMonitor;
import com.tm.network.NetworkAPI;
import com.tm.recorder.Recorder;
import com.tm.stats.DeviceStats;
import com.tm.telephony.DeviceInfo;
import com.tm.traffic.summary.DataSource;
import com.tm.traffic.summary.TrafficSnapshot;
import com.tm.traffic.summary.TrafficSource;
import com.vodafone.netperform.NetPerformContext;

/**
 * Holds the SDK's monitors and the latest state they work from.
 */
public class Monitor {
    private final CoreMediator core;
    private final Recorder recorder = new Recorder();
    private final AutoTestInspector inspector = new AutoTestInspector();
    private final BillingTracker billingTracker = new BillingTracker();
    private final TrafficSnapshot trafficSnapshot = new TrafficSnapshot();
    private final WifiScanner wifiScanner;
    private final CallStateMonitor callStateMonitor;
    private DataSource dataSource;

    public Monitor(CoreMediator core) {
        this.core = core;
        // The scanner keeps the core for its context and log, and its first session starts now.
        this.wifiScanner = new WifiScanner(core);
        // Uses the core's location classifier, so the core must have built it before this monitor.
        this.callStateMonitor = new CallStateMonitor(core, DeviceInfo.getActiveRadio(), this,
                new DeviceStats(core.getContext()), core.getLocationClassifier());
    }

    public void updateSettings() {
        // Settings come from the core's single instance, so the same object is stored under
        // settings each time.
        core.getDataStore().put("settings", CoreMediator.getSettings());
    }

    public void updateLocation() {
        core.getDataStore().put("locationType", core.getLocationClassifier().getType());
    }

    public void updateCounters() {
        // Refreshes the network stats in place; the data store is not touched.
        core.getNetworkStats().refresh();
    }

    public void updateNetwork() {
        core.getDataStore().put("network", NetworkAPI.getNetworkTypeRO());
    }

    public void updateServices() {
        callStateMonitor.checkPendingCalls();
    }

    /**
     * Writes the text of each finished call session to the log.
     */
    public void flush() {
        // The call monitor's constructor may flush before it is assigned here.
        if (callStateMonitor == null) {
            return;
        }
        // Each drained session becomes its own log entry, built in a fresh builder and named after
        // the call monitor.
        for (CallSession session : callStateMonitor.drainFinishedCalls()) {
            StringBuilder builder = new StringBuilder();
            session.appendTo(builder);
            core.writeLog(callStateMonitor.getName(), builder.toString());
        }
    }

    /**
     * With usage access on SDK 23 and above the per-app data source, else the device's traffic
     * snapshot.
     */
    public TrafficSource getSummarySource() {
        // Checked on every call: when usage access is revoked the snapshot is used again, while a
        // DataSource built earlier is kept for a later grant.
        if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.M && NetPerformContext.Permissions.getUsageAccessState()
                == NetPerformContext.Permissions.UsageAccessState.GRANTED) {
            if (dataSource == null) {
                // Created on first use and then reused.
                dataSource = new DataSource();
            }
            return dataSource;
        }
        return trafficSnapshot;
    }

    public CallStateMonitor getCallStateMonitor() {
        return callStateMonitor;
    }

    public Recorder getRecorder() {
        return recorder;
    }

    public AutoTestInspector getInspector() {
        return inspector;
    }

    public BillingTracker getBillingTracker() {
        return billingTracker;
    }

    public WifiScanner getWifiScanner() {
        return wifiScanner;
    }
}
