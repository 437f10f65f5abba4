/*
 * Builds and holds the SDK's single core. start creates a new instance from the JSON config, wires
 * the network stats, location classifier, listener registry, task manager and monitor into it,
 * starts listening and reads everything once. Static getters hand out its parts to code without a
 * reference. Refreshes run through the DataRefresher, either on the caller's thread or on the
 * background executor, and every log text goes both to the traffic storage and to the logger.
 */
package com.tm.monitor;

import android.content.Context;

import com.tm.config.Config;
import com.tm.geo.LocationClassifier;
import com.tm.listener.ListenerRegistry;
import com.tm.network.NetworkAPI;
import com.tm.network.NetworkTypeRO;
import com.tm.scheduler.TaskHandler;
import com.tm.settings.Settings;
import com.tm.signal.SignalInfo;
import com.tm.system.TimeUtils;
import com.tm.tasks.BackgroundExecutor;
import com.tm.tasks.HttpTaskSource;
import com.tm.tasks.TaskManager;
import com.tm.telephony.radio.RadioInfo;
import com.tm.traffic.summary.NetworkStatsSource;
import com.tm.util.DataHelper;
import com.tm.util.Logger;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's core: created by {@link #start}, it holds every part and joins them.
 */
public final class CoreMediator {
    private static final String TAG = "CoreMediator";
    /**
     * Null until the first start and replaced by each later one; getConfig and getMonitor return
     * null before then.
     */
    private static CoreMediator instance;

    private final Context context;
    private final Config config;
    private final Settings settings;
    private final TrafficStorage trafficStorage = new TrafficStorage();
    private final DataStore dataStore = new DataStore();
    private final List<Monitorable> monitors = new ArrayList<>();
    private NetworkStatsSource networkStats;
    private LocationClassifier locationClassifier;
    private ListenerRegistry listenerRegistry;
    private TaskManager taskManager;
    private TaskHandler taskHandler;
    private Monitor monitor;
    private DataRefresher dataRefresher;

    private CoreMediator(Context context, JSONObject json) {
        // Only the application context is kept, so no activity or service passed in stays
        // referenced.
        this.context = context.getApplicationContext();
        // Config and Settings are both read from the same JSON object.
        this.config = new Config(json);
        this.settings = new Settings(json);
    }

    /**
     * Starts the SDK: creates its parts, starts listening to the phone and takes a first reading
     * of every main kind of data.
     */
    public static synchronized CoreMediator start(Context context, JSONObject config) {
        // Assigned before its parts are built, so parts that reach CoreMediator.getInstance()
        // during construction, such as NetworkAPI's context lookup, already find this instance.
        instance = new CoreMediator(context, config);
        instance.networkStats = new NetworkStatsSource();
        // The classifier is built on the network stats, so networkStats must be set first.
        instance.locationClassifier = new LocationClassifier(instance.networkStats);
        instance.listenerRegistry = new ListenerRegistry(instance.context);
        instance.taskManager = new TaskManager(new HttpTaskSource(instance.config));
        instance.taskHandler = new TaskHandler();
        // Monitor's constructor reads the context and the location classifier from the core, so
        // both must exist before this line.
        instance.monitor = new Monitor(instance);
        // Listening starts once the monitor exists and before the first reading.
        instance.listenerRegistry.listen();
        // The DataHelper fills the core's shared data store using the application context.
        instance.dataRefresher = new DataRefresher(instance.monitor, new DataHelper(instance.context, instance.dataStore));
        // Runs on the calling thread while it holds the class lock, so start returns only after
        // the first full reading.
        instance.dataRefresher.refreshAll();
        return instance;
    }

    public static CoreMediator getInstance() {
        return instance;
    }

    public static Config getConfig() {
        return instance != null ? instance.config : null;
    }

    public static Settings getSettings() {
        return instance.settings;
    }

    public static Monitor getMonitor() {
        return instance != null ? instance.monitor : null;
    }

    public static TrafficStorage getTrafficStorage() {
        return instance.trafficStorage;
    }

    /**
     * Only the message is logged; String.valueOf turns a null message into the text null, and the
     * stack trace is not kept.
     */
    public static void logException(Exception e) {
        Logger.log(TAG, String.valueOf(e.getMessage()));
    }

    public static NetworkTypeRO getNetworkState() {
        return NetworkAPI.getNetworkTypeRO();
    }

    public static SignalInfo toSignalInfo(RadioInfo radioInfo) {
        return radioInfo.getSignal();
    }

    public Context getContext() {
        return context;
    }

    public TaskHandler getTaskHandler() {
        return taskHandler;
    }

    public TaskManager getTaskManager() {
        return taskManager;
    }

    public DataStore getDataStore() {
        return dataStore;
    }

    public NetworkStatsSource getNetworkStats() {
        return networkStats;
    }

    public LocationClassifier getLocationClassifier() {
        return locationClassifier;
    }

    public ListenerRegistry getListenerRegistry() {
        return listenerRegistry;
    }

    /**
     * Guarded by the list's own lock, not the class lock that start holds.
     */
    public void registerMonitor(Monitorable monitorable) {
        synchronized (monitors) {
            monitors.add(monitorable);
        }
    }

    /** A regular refresh: only the kinds of data that are due. */
    public void refresh() {
        // Runs on the calling thread, unlike requestRefresh and requestUpdate.
        dataRefresher.refresh(false);
    }

    public void requestRefresh() {
        // Queues a full reading on the background executor and returns at once.
        BackgroundExecutor.getInstance().execute(dataRefresher::refreshAll);
    }

    public void requestUpdate(long delayMs) {
        // Runs one regular refresh, due kinds only, after delayMs milliseconds on the background
        // executor.
        BackgroundExecutor.getInstance().schedule(this::refresh, delayMs, TimeUnit.MILLISECONDS);
    }

    /** Adds a name{text} entry to the traffic storage and the log. */
    public void writeLog(String name, String text) {
        // Example: writeLog("wifi", "start{5}") stores the text wifi{start{5}} as type log, name
        // wifi.
        String entry = name + "{" + text + "}";
        // The empty id and state 0 are stored values: TrafficStorage.delete treats state 0 as a
        // real state, so pass -1 there to match these entries regardless of state.
        trafficStorage.add("log", name, "", TimeUtils.now(), 0, entry);
        Logger.log(TAG, entry);
    }

    public void dispatch(TMEvent event) {
        // Events become log entries named TMEvent, e.g. TMEvent{TIME_EVENT{}} for an event without
        // values.
        writeLog("TMEvent", event.toString());
    }
}
