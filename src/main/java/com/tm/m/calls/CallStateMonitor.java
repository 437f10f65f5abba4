/*
 * Follows telephony callbacks and splits each call into pre-call (ringing), in-call (off-hook) and
 * post-call (after idle) records on a CallSession. currentCall collects live data. When a call
 * goes idle, the session is put into pendingCalls, keyed by the idle time, and a fresh session
 * takes its place. checkPendingCalls runs 1 s and 60 s after a call ends and again after every
 * signal, service, cell and data callback. After 1 s it persists sample and RIL data and queues
 * the session for drainFinishedCalls; after 60 s it closes the post-call record and drops the key.
 * The previous call's id, timestamp and duration are kept through ConfigGate so each call can be
 * linked to the one before it and redialing can be reported.
 */
package com.tm.m.calls;

import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.telephony.CellInfo;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.tm.config.Config;
import com.tm.crypto.Hashing;
import com.tm.geo.LocationClassifier;
import com.tm.listener.CallPhaseListener;
import com.tm.listener.CallStateListener;
import com.tm.listener.CellLocationListener;
import com.tm.listener.ListenerRegistry;
import com.tm.listener.ServiceStateListener;
import com.tm.listener.SignalListener;
import com.tm.location.NetworkLocation;
import com.tm.monitor.CoreMediator;
import com.tm.monitor.LocationFactory;
import com.tm.monitor.Monitor;
import com.tm.monitor.Monitorable;
import com.tm.monitor.TMEvent;
import com.tm.monitor.calls.recording.RecordingBuffer;
import com.tm.monitor.calls.recording.RilTimings;
import com.tm.net.cell.CellLocation;
import com.tm.recorder.EnvironmentSnapshot;
import com.tm.recorder.EnvironmentSnapshots;
import com.tm.recorder.Recorder;
import com.tm.recorder.RecorderEvent;
import com.tm.settings.Settings;
import com.tm.signal.CellInfoChange;
import com.tm.signal.SignalInfo;
import com.tm.signal.cell.CellStateInfo;
import com.tm.stats.DeviceStats;
import com.tm.p.prefs.ConfigGate;
import com.tm.network.NetworkAPI;
import com.tm.system.TimeUtils;
import com.tm.tasks.BackgroundExecutor;
import com.tm.tasks.ScheduledTask;
import com.tm.telephony.DeviceInfo;
import com.tm.telephony.radio.RadioInfo;
import com.tm.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.TimeUnit;

/**
 * Monitors calls and their pre-, in- and post-call phases.
 */
public class CallStateMonitor
		implements
			Monitorable, CallStateListener, CallPhaseListener, SignalListener, ServiceStateListener, CellLocationListener {

	/**
	 * A session still in UNKNOWN is replaced in onCallStateChanged by one that carries the current
	 * location type. The later phases follow the callback transitions.
	 */
	enum CallPhase {
		/**
		 * Phase not determined yet.
		 */
		UNKNOWN(-1), PRECALL(0), INCALL(1), POSTCALL(2), CLOSED(3);

		private final int code;

		private CallPhase(int code) {
			this.code = code;
		}
	}

	/**
	 * Declaration order matches TelephonyManager's call state values 0, 1 and 2, so
	 * notifyCallState can index values() by the raw state.
	 */
	enum CallStateType {
		/**
		 * Device call state: No activity.
		 */
		@SuppressWarnings("unused")
		CALL_STATE_IDLE,
		/**
		 * Device call state: Ringing. A new call arrived and is ringing or waiting. In the latter case, another call is already active.
		 */
		@SuppressWarnings("unused")
		CALL_STATE_RINGING,
		/**
		 * Device call state: Off-hook. At least one call exists that is dialing, active, or on hold, and no calls are ringing or waiting.
		 */
		@SuppressWarnings("unused")
		CALL_STATE_OFFHOOK,
	}

	/**
	 * RIL recording. Its data and timings are copied into each session by persistCall, and it is
	 * cleared after the first flush and by stopRecording.
	 */
	private final RecordingBuffer recordingBuffer;

	private final CallMonitorData callMonitorData;
	private final DeviceStats deviceStats;
	private final Monitor monitor;
	private final CoreMediator controller;
	/**
	 * Previous TelephonyManager call state. onCallStateChanged picks a transition by the pair
	 * (lastState, callState).
	 */
	private int lastState;
	private final RadioInfo radioInfo;
	/**
	 * Re-read on each service state change and used as the start and end network type of new
	 * records.
	 */
	private int networkType;
	private LocationClassifier locationClassifier;
	private final String tag;
	/**
	 * finishedLock covers the pending-call checks and the draining of finishedCalls, cellLock
	 * covers cellLocation updates, and callLock covers sample creation in onSignalChanged.
	 */
	private final Object finishedLock = new Object();
	private final Object cellLock = new Object();
	private final Object callLock = new Object();
	/**
	 * Only ever assigned new sessions, so it does not become null here.
	 */
	private CallSession currentCall = new CallSession(LocationClassifier.LocationType.SPENT_OUT);
	/**
	 * Ended calls, keyed by the TimeUtils.now() value taken when the call went idle.
	 * checkPendingCalls measures its 1 s and 60 s thresholds from this key.
	 * Telephony callbacks and the background checks use it at the same time.
	 */
	private ConcurrentSkipListMap<Long, CallSession> pendingCalls = new ConcurrentSkipListMap<Long, CallSession>();
	/**
	 * Sessions persisted at the 1 s mark or wrapped by flushCall, waiting for drainFinishedCalls.
	 */
	private List<CallSession> finishedCalls = new ArrayList<CallSession>();
	/**
	 * The single pending cell refresh. scheduleCheck cancels it before it schedules another.
	 */
	private ScheduledTask scheduledTask;
	private CellLocation cellLocation = null;
	/**
	 * Link data for the previous call, restored in the constructor and advanced by persistCall.
	 */
	private String lastSessionId = null;
	private long lastTimestamp = -1;
	private int lastCallDuration = 0;

	/**
	 * Creates a new call monitor.
	 * 
	 * @param controller
	 *            handle dispatching events on the data manager
	 * @param radioInfo
	 *            radio the initial network type is read from
	 * @param monitor
	 *            Monitor to call in case of immediate flush
	 * @param deviceStats
	 *            Device information object
	 * @param locationClassifier
	 *            classifies the location type of new calls
	 */
	public CallStateMonitor(CoreMediator controller, RadioInfo radioInfo, Monitor monitor, DeviceStats deviceStats, LocationClassifier locationClassifier) {
		this.controller = controller;
		this.lastState = TelephonyManager.CALL_STATE_IDLE;
		this.radioInfo = radioInfo;
		this.networkType = radioInfo.getConfig().getNetworkType(TelephonyManager.NETWORK_TYPE_UNKNOWN);
		this.monitor = monitor;
		this.deviceStats = deviceStats;
		this.locationClassifier = locationClassifier;
		// Restores the previous call's id, timestamp and duration, so linking and redialing work
		// across restarts.
		lastTimestamp = ConfigGate.getLastTimestamp();
		lastSessionId = ConfigGate.getLastSessionId();
		lastCallDuration = ConfigGate.getLastCallDuration();
		this.tag = "v{13}";
		// Registration
		ListenerRegistry registry = this.controller.getListenerRegistry();
		registry.register((ServiceStateListener) this);
		registry.register((SignalListener) this);
		registry.register((CellLocationListener) this);
		registry.register((CallStateListener) this);
		this.recordingBuffer = new RecordingBuffer();
		this.callMonitorData = new CallMonitorData();
		// The first flush runs off the calling thread and clears the RIL buffer afterwards.
		BackgroundExecutor.getInstance().execute(this::onTimer);
		// Registered last, once every field is set.
		controller.registerMonitor(this);
	}

	private void onTimer() {
		flushCall();
		this.recordingBuffer.clear();
	}

	private void refreshCells(long timespan) {
		// API 18 and up reads the full cell info list, while older devices fall back to the active
		// radio's single cell info.
		if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			List<CellInfo> cellInfo = DeviceInfo.getActiveRadio().getCellInfoList();
			updateCellInfo(cellInfo);
		} else {
			updateSignal(CellStateInfo.from(DeviceInfo.getActiveRadio().getSignal().getCellInfo()));
		}
		// next epoch
		scheduleCheck(Math.min(timespan * 2, 3000));
	}

	private void flushCall() {
		this.callMonitorData.setRecording(true);
		TreeMap<Long, CallSample> samples = this.callMonitorData.getSamples();
		// With no samples or a single sample nothing is queued and the monitor is not flushed.
		if (samples == null || samples.size() <= 1) {
			return;
		}
		CallSample sample = samples.lastEntry().getValue();
		// Wraps all current samples, with the last as the summary sample, in a new session.
		CallSession session = new CallSession(LocationClassifier.LocationType.SPENT_OUT);
		session.setSamples(samples);
		session.setLastSample(sample);
		if (this.finishedCalls != null) {
			this.finishedCalls.add(session);
		}
		this.monitor.flush();
	}

	/**
	 * Completes pending calls: one second after a call ended its data is
	 * persisted, after a minute its post-call phase is closed.
	 */
	public void checkPendingCalls() {
		if (this.pendingCalls == null) {
			return;
		}
		// Keeps this pass and drainFinishedCalls from touching the pending and finished sessions
		// at the same time.
		synchronized (this.finishedLock) {
			List<Long> remove = new ArrayList<Long>();
			long now = TimeUtils.now();
			for (Long key : this.pendingCalls.keySet()) {
				if (key == null) {
					continue;
				}
				long timeFromCall = now - key;
				// Math.abs makes a backward clock jump count as elapsed too. For key 10000, now
				// 10800 gives 800 and waits, while now 11500 gives 1500 and persists.
				if (Math.abs(timeFromCall) >= 1000) {// one second after the call ended
					CallSession tmpSession = this.pendingCalls.get(key);
					if (tmpSession == null) {
						continue;
					}
					// Persisting happens only while the session has neither cell info nor a
					// location. Otherwise this step leaves the session alone.
					if (tmpSession.getCellInfo() == null && tmpSession.getLocation() == null) {
						long startTime = tmpSession.getStartTime();
						if (startTime == -1) {
							continue;
						}
						long timestamp = tmpSession.getTimestamp();
						// Duration runs from the session start to the moment the call went idle,
						// which is the map key.
						long duration = tmpSession.getElapsed(key);
						// The arguments go in as start time, duration, then the session timestamp,
						// matching the timestamp and currentTime parameters of persistCall.
						persistCall(tmpSession, startTime, duration, timestamp);
						if (this.finishedCalls != null) {
							this.finishedCalls.add(tmpSession);
						}
						Config config = CoreMediator.getConfig();
						// The monitor is flushed immediately only when the config is present and
						// enabled.
						if (config != null && config.isEnabled()) {
							if (this.monitor != null) {
								this.monitor.flush();
							}
						}
						logCallEnd(duration, tmpSession);
					}
				}
				// Both this block and the 1 s block can run for one key in the same pass.
				if (Math.abs(timeFromCall) >= 60000) {// post-call phase ends after 60 seconds
					CallSession tmpSession = this.pendingCalls.get(key);
					if (tmpSession != null) {
						finishCall(tmpSession);
						// Stops the cell refresh loop once a post-call phase is closed.
						cancelScheduled();
						logCall(tmpSession);
						remove.add(key);
					}
				}
			}
			// Keys are removed after the loop.
			for (Long key : remove) {
				if (this.pendingCalls.containsKey(key)) {
					this.pendingCalls.remove(key);
				}
			}
		}
	}

	private void finishCall(CallSession tmpSession) {
		// The end time is stored as an offset from the session start, not as a wall-clock time.
		long now = tmpSession.getElapsed(TimeUtils.now());
		tmpSession.getPostCall().setEndTime(now);
		tmpSession.getPostCall().setEndRxBytes(TrafficStats.getMobileRxBytes());
		tmpSession.getPostCall().setEndTxBytes(TrafficStats.getMobileTxBytes());
		tmpSession.getPostCall().setEndSignal(this.networkType);
		// Built for the POST stage from the last cell location any callback stored.
		NetworkLocation networkLocation = LocationFactory.create(LocationFactory.LocationStage.POST, TimeUtils.getTimestamp(), this.cellLocation, CoreMediator.getNetworkState());
		tmpSession.getPostCall().setEndLocation(networkLocation);
		tmpSession.setPhase(CallPhase.CLOSED);
	}

	/**
	 * Schedules the next cell refresh.
	 * 
	 * @param delay
	 *            Delay in milliseconds.
	 */
	private void scheduleCheck(long delay) {
		// Cancelling first keeps at most one refresh chain alive.
		cancelScheduled();
		scheduledTask = BackgroundExecutor.getInstance().schedule(() -> {
			CallStateMonitor.this.onCheck(delay);
		}, delay, TimeUnit.MILLISECONDS);
	}

	private void onCheck(long delay) {
		refreshCells(delay);
	}

	/**
	 * Cancels the scheduled cell refresh.
	 */
	private void cancelScheduled() {
		if (scheduledTask != null)
			scheduledTask.cancel();
	}

	private void updateCellInfo(List<CellInfo> cellInfo) {
		Iterator<CellInfo> iterator = cellInfo.iterator();
		while (iterator.hasNext()) {
			CellInfo info = iterator.next();
			updateSignal(CellStateInfo.from(info));
		}
	}

	/**
	 * Adds the cell state to the current and all pending calls.
	 * 
	 * @param signalChange
	 */
	private void updateSignal(CellStateInfo signalChange) {
		// Each cell state goes to the current session and to every pending session, whatever its
		// phase.
		if (this.currentCall != null) {
			this.currentCall.addCellState(signalChange);
		}
		if (this.pendingCalls != null) {
			for (CallSession session : this.pendingCalls.values()) {
				session.addCellState(signalChange);
			}
		}
	}

	/**
	 * Stores the collected samples and RIL data in the session.
	 */
	private void persistCall(CallSession session, long timestamp, long duration, long currentTime) {
		// Switches recording on so the sample below can be created from the current data.
		this.callMonitorData.setRecording(true);
		CallSample sample = this.callMonitorData.createSample(timestamp, currentTime);
		if (sample != null) {
			// The sample's time is replaced by the call duration.
			sample.setTime(duration);
		}
		session.setLastSample(sample);
		session.setSamples(this.callMonitorData.getSamples());
		String rilData = this.recordingBuffer.getData();
		if (rilData != null) {
			// RIL text is stored as single-line Base64 of its default-charset bytes.
			session.setRilData(Base64.encodeToString(rilData.getBytes(), Base64.NO_WRAP));
		}
		RilTimings timings = this.recordingBuffer.snapshot(timestamp, duration);
		session.setRilTimings(timings);
		// setPrevious must read the old link values before the two lines below overwrite them.
		session.setPrevious(this.lastSessionId, this.lastTimestamp);
		this.lastSessionId = session.getSessionId();
		this.lastTimestamp = session.getTimestamp();
		// Passes the previous call's duration, since it is replaced only on the next line.
		reportRedialing(this.lastCallDuration, session.getTimespanToPrevious());
		this.lastCallDuration = session.getCallDuration();
		// Saved so that the next process start can link to this call.
		ConfigGate.saveLastCallDuration(this.lastCallDuration);
		ConfigGate.saveLastCall(this.lastSessionId, this.lastTimestamp);
		reportRilEvents(timings);
	}

	/**
	 * Stops listening for call phase updates once an active call is off-hook.
	 * 
	 * @param phoneState
	 *            int value from PhoneStates [0 - 2]
	 */
	@Override
	public void onPhoneState(int phoneState) {
		// Only OFFHOOK is handled. During an active in-call phase, phase updates are no longer
		// needed.
		switch (phoneState) {
			case TelephonyManager.CALL_STATE_OFFHOOK : {
				if (this.currentCall != null && this.currentCall.getPhase() == CallPhase.INCALL) {
					this.controller.getListenerRegistry().unregister((CallPhaseListener) this);
				}
				break;
			}
		}
	}

	/**
	 * When a call state changes we record the delta.
	 * 
	 * @param callState
	 *            CALL_STATE_IDLE, CALL_STATE_RINGING, CALL_STATE_OFFHOOK
	 * @param phoneNumber
	 * @param subId
	 */
	@Override
	public void onCallStateChanged(int callState, String phoneNumber, int subId) {
		try {
			LocationClassifier.LocationType locationType = this.locationClassifier.getType();
			if (this.currentCall.getPhase() == CallPhase.UNKNOWN) {
				this.currentCall = new CallSession(locationType);
				if (phoneNumber != null && phoneNumber.length() > 0) {
					// only a hash of the last 6 digits is kept
					phoneNumber = phoneNumber.substring(Math.max(0, phoneNumber.length() - 6));
					long hash = Hashing.hash(phoneNumber);
					phoneNumber = Long.toHexString(hash);
				}
			}
			// IDLE to OFFHOOK is an outgoing call, and RINGING to OFFHOOK is an answered one.
			if ((this.lastState == TelephonyManager.CALL_STATE_IDLE && callState == TelephonyManager.CALL_STATE_OFFHOOK) || (this.lastState == TelephonyManager.CALL_STATE_RINGING && callState == TelephonyManager.CALL_STATE_OFFHOOK)) {
				// (… -> Offhook) active call started
				notifyCallState(callState);
				// Only the outgoing case records a post-call offset here, because the RINGING to
				// OFFHOOK case already did so when ringing began.
				if (this.lastState == TelephonyManager.CALL_STATE_IDLE) {
					updatePostCalls();
				}
				this.lastState = callState;
				// ignore repeating callback
				if (this.currentCall.getInCall() == null) {
					startPhase(CallPhase.INCALL, phoneNumber, subId);
				}
			} else if (this.lastState == TelephonyManager.CALL_STATE_IDLE && callState == TelephonyManager.CALL_STATE_RINGING) {
				// ringing: pre-call phase
				this.lastState = callState;
				// it should be only one
				if (this.currentCall.getPreCall() == null) {
					startPhase(CallPhase.PRECALL, phoneNumber, subId);
				}
				updatePostCalls();
			} else if (this.lastState == TelephonyManager.CALL_STATE_OFFHOOK && callState == TelephonyManager.CALL_STATE_RINGING) {
				this.lastState = callState;
				long now = TimeUtils.now();
				long duration = this.currentCall.getElapsed(now);
				if (this.currentCall.getPhase() == CallPhase.INCALL) {
					this.currentCall.getInCall().addCellTime(duration);
				}
				updatePostCalls();
			} else if ((this.lastState == TelephonyManager.CALL_STATE_OFFHOOK && callState == TelephonyManager.CALL_STATE_IDLE) || (this.lastState == TelephonyManager.CALL_STATE_RINGING && callState == TelephonyManager.CALL_STATE_IDLE)) {
				// (… -> Idle) call ended
				notifyCallState(callState);
				this.lastState = callState;
				// it should be only one
				if (this.currentCall.getPostCall() == null) {
					startPhase(CallPhase.POSTCALL, phoneNumber, subId);
				}
				long now = TimeUtils.now();
				// The idle time becomes the key that the 1 s and 60 s checks measure from.
				this.pendingCalls.put(now, this.currentCall);
				logCall(this.currentCall);
				// The first check persists the call and the second closes its post-call phase.
				// Every callback that follows goes to the fresh session created between them.
				BackgroundExecutor.getInstance().schedule(this::checkPendingCalls, 1, TimeUnit.SECONDS);
				this.currentCall = new CallSession(locationType);
				BackgroundExecutor.getInstance().schedule(this::checkPendingCalls, 60, TimeUnit.SECONDS);
			}
			// Runs for every reported state, including transitions that match no branch above.
			scheduleDataState(callState);
		} catch (Exception e) {
			CoreMediator.logException(e);
		}
	}

	private void scheduleDataState(int callState) {
		try {
			Settings settings = CoreMediator.getSettings();
			switch (callState) {
				// Idle requests the periodic interval, while ringing and off-hook request the
				// shorter scan interval.
				case TelephonyManager.CALL_STATE_IDLE : {// periodic checks
					if (settings.isPeriodicEnabled()) {
						controller.requestUpdate(settings.getPeriodicInterval());
					}
					break;
				}
				case TelephonyManager.CALL_STATE_RINGING :
				case TelephonyManager.CALL_STATE_OFFHOOK : {// checks during the call
					if (settings.isScanEnabled()) {
						controller.requestUpdate(settings.getScanInterval());
					}
					break;
				}
			}
		} catch (Exception e) {
			CoreMediator.logException(e);
		}
	}

	private void updatePostCalls() {
		for (Long key : this.pendingCalls.keySet()) {
			CallSession tmpSession = this.pendingCalls.get(key);
			if (tmpSession == null) {
				continue;
			}
			if (tmpSession.getPhase() == CallPhase.POSTCALL) {
				// Post-call offsets are measured from each pending session's own start.
				long now = tmpSession.getElapsed(TimeUtils.now());
				if (tmpSession.getPostCall() != null) {
					tmpSession.getPostCall().addCellTime(now);
				}
			}
		}
	}

	@Override
	public String getName() {
		return "CaTv2";
	}

	@Override
	public Monitorable.MonitorType getMonitorType() {
		// Gives no monitor type.
		return null;
	}

	// listeners start here
	/**
	 * Records a signal sample for the current call and all calls in the
	 * post-call phase.
	 * 
	 * @param signal
	 *            signal Object containing a signal strength related information
	 * @param subId
	 */
	@Override
	public void onSignalChanged(SignalInfo signal, int subId) {
		try {
			// Callbacks for another subscription than the current session's are ignored.
			if (this.currentCall == null || this.currentCall.getSubId() != subId) {
				return;// other subscription
			}
			CellStateInfo signalChange = CellStateInfo.from(signal.getSignal());
			updateSignal(signalChange);
			// Restarts the cell refresh chain at 100 ms after each signal change.
			scheduleCheck(100);
			SignalSample sample = null;
			boolean mrab = NetworkAPI.isMrab();
			synchronized (this.callLock) {
				long now = TimeUtils.now();
				long duration = this.currentCall.getElapsed(now);
				// The sample time is the elapsed time since the current session started.
				sample = new SignalSample(duration, mrab, signal, this.cellLocation);
			}
			if (this.currentCall.getPhase() != CallPhase.UNKNOWN) {
				if (this.currentCall.getPhase() == CallPhase.PRECALL) {
					this.currentCall.getPreCall().addSample(sample);
				}
				if (this.currentCall.getPhase() == CallPhase.INCALL) {
					this.currentCall.getInCall().addSample(sample);
				}
			}
			// Post call elements.
			for (Long key : this.pendingCalls.keySet()) {
				CallSession tmpSession = this.pendingCalls.get(key);
				if (tmpSession.getPhase() == CallPhase.POSTCALL) {
					long now = tmpSession.getElapsed(TimeUtils.now());
					SignalSample subsample = new SignalSample(now, mrab, signal, this.cellLocation);
					tmpSession.getPostCall().addSample(subsample);
				}
			}
			// Signal changes also drive the pending-call checks, beyond the two scheduled runs.
			checkPendingCalls();
		} catch (Exception e) {
			CoreMediator.logException(e);
		}
	}

	@Override
	public void onSignalStateChanged(CellInfoChange cellInfoChange, int subId) {
	}

	/**
	 * Every time we get a service state change from the telephony manager we
	 * try to update our percall data.
	 * 
	 * @param state
	 *            ServiceState object
	 * @param subId
	 */
	@Override
	public void onServiceStateChanged(ServiceState state, int subId) {
		try {
			if (this.currentCall == null || this.currentCall.getSubId() != subId) {
				return;// other subscription
			}
			// The network type is read again from the radio config, not taken from the passed
			// state.
			this.networkType = this.radioInfo.getConfig().getNetworkType(TelephonyManager.NETWORK_TYPE_UNKNOWN);
			for (Long key : this.pendingCalls.keySet()) {
				CallSession tmpSession = this.pendingCalls.get(key);
				if (tmpSession.getPhase() == CallPhase.POSTCALL) {
					long now = tmpSession.getElapsed(TimeUtils.now());
					// Stores the service state code with the session's elapsed offset.
					tmpSession.getPostCall().getServiceStates().add(now, state.getState());
				}
			}
			checkPendingCalls();
		} catch (Exception e) {
			CoreMediator.logException(e);
		}
	}

	@Override
	public void onCellLocationChanged(CellLocation location, int subId) {
		try {
			if (this.currentCall == null || this.currentCall.getSubId() != subId) {
				return;// other subscription
			}
			synchronized (this.cellLock) {
				this.cellLocation = location; // store for postcall calculations
				if (this.currentCall.getPhase() == CallPhase.INCALL) {
					// Only the in-call phase records cell locations as they change.
					this.currentCall.getInCall().getServiceStates().add(this.cellLocation);
				}
			}
			checkPendingCalls();
		} catch (Exception e) {
			CoreMediator.logException(e);
		}

	}

	/**
	 * Marks the current call and all calls in the post-call phase as MRAB.
	 * 
	 * @param state
	 *            data state
	 * @param subId
	 */
	@Override
	public void onDataStateChanged(int state, int subId) {
		try {
			if (this.currentCall == null || this.currentCall.getSubId() != subId) {
				return;// other subscription
			}
			// Any data state change, whatever its value, sets MRAB. Nothing here resets it to
			// false.
			if (this.currentCall.getPhase() == CallPhase.PRECALL && this.currentCall.getPreCall() != null) {
				this.currentCall.getPreCall().setMrab(true);
			}
			if (this.currentCall.getPhase() == CallPhase.INCALL && this.currentCall.getInCall() != null) {
				this.currentCall.getInCall().setMrab(true);
			}
			if (this.pendingCalls != null) {
				for (Long key : this.pendingCalls.keySet()) {
					CallSession tmpSession = this.pendingCalls.get(key);
					if (tmpSession.getPhase() == CallPhase.POSTCALL) {
						if (tmpSession.getPostCall() != null) {
							tmpSession.getPostCall().setMrab(true);
						}
					}
				}
			}
			checkPendingCalls();
		} catch (Exception e) {
			CoreMediator.logException(e);
		}
	}

	/**
	 * Starts the given phase on the current call.
	 * 
	 * @param phase
	 *            the phase to start
	 */
	private void startPhase(CallPhase phase, String number, int subId) {
		// The sample and the byte counters are taken before the record is built, so they describe
		// the moment the phase began.
		SignalSample signal = createSample(subId);
		long rxBytes = TrafficStats.getMobileRxBytes();
		long txBytes = TrafficStats.getMobileTxBytes();
		int devNetworkType = this.deviceStats.getSignalType();
		NetworkLocation networkLocation;
		switch (phase) {
			case PRECALL : {
				// create and add the pre call
				PreCallRecord record = new PreCallRecord(rxBytes, txBytes, signal, number, this.networkType, devNetworkType, subId);
				this.currentCall.setPreCall(record);
				// All three phases build their start location with the PRE stage.
				networkLocation = LocationFactory.create(LocationFactory.LocationStage.PRE, TimeUtils.getTimestamp(), this.cellLocation, CoreMediator.getNetworkState());
				this.currentCall.getPreCall().setStartLocation(networkLocation);
				controller.getListenerRegistry().register((CallPhaseListener) this);
				break;
			}
			case INCALL : {
				// fill incall call details
				InCallRecord record = new InCallRecord(rxBytes, txBytes, signal, this.networkType, devNetworkType, subId);
				this.currentCall.setInCall(record);
				networkLocation = LocationFactory.create(LocationFactory.LocationStage.PRE, TimeUtils.getTimestamp(), this.cellLocation, CoreMediator.getNetworkState());
				this.currentCall.getInCall().setStartLocation(networkLocation);
				this.currentCall.getInCall().getServiceStates().add(this.cellLocation);
				controller.getListenerRegistry().register((CallPhaseListener) this);
				break;
			}
			case POSTCALL : {
				// fill postcall call details
				PostCallRecord record = new PostCallRecord(rxBytes, txBytes, signal, this.networkType, devNetworkType, subId);
				this.currentCall.setPostCall(record);
				networkLocation = LocationFactory.create(LocationFactory.LocationStage.PRE, TimeUtils.getTimestamp(), this.cellLocation, CoreMediator.getNetworkState());
				this.currentCall.getPostCall().setStartLocation(networkLocation);
				controller.getListenerRegistry().unregister((CallPhaseListener) this);
				break;
			}
			case CLOSED :
			default :
				break;
		}
		// The phase is set only after the record exists, so a check of the phase followed by a
		// read of the record finds it.
		this.currentCall.setPhase(phase);
		if (phase == CallPhase.PRECALL || phase == CallPhase.INCALL) {
			this.controller.requestRefresh();
		}
		// Starts or restarts the cell refresh chain at 100 ms.
		scheduleCheck(100);
	}

	private SignalSample createSample(int subId) {
		long now = TimeUtils.now();
		long duration = this.currentCall.getElapsed(now);
		boolean mrab = NetworkAPI.isMrab();
		RadioInfo radio = DeviceInfo.getPrimaryRadio();
		SignalSample sample;
		// Uses the radio whose slot equals subId: first the primary, then the secondary, else the
		// active radio.
		if (radio.getSlot() == subId) {
			sample = new SignalSample(duration, mrab, CoreMediator.toSignalInfo(radio), this.cellLocation);
		} else {
			radio = DeviceInfo.getSecondaryRadio();
			if (radio.getSlot() == subId) {
				sample = new SignalSample(duration, mrab, CoreMediator.toSignalInfo(radio), this.cellLocation);
			} else {
				sample = new SignalSample(duration, mrab, CoreMediator.toSignalInfo(DeviceInfo.getActiveRadio()), this.cellLocation);
			}
		}
		return sample;
	}

	private void logCall(CallSession tmpSession) {
		// Writes nothing unless debug is enabled.
		if (!CoreMediator.getSettings().isDebugEnabled()) {
			return;
		}
		StringBuilder builder = new StringBuilder();
		tmpSession.appendTo(builder, this.recordingBuffer.getSessionKey());
		this.controller.writeLog(getName(), builder.toString());
	}

	private void logCallEnd(long duration, CallSession tmpSession) {
		if (!CoreMediator.getSettings().isDebugEnabled()) {
			return;
		}
		StringBuilder builder = new StringBuilder();
		recordingBuffer.appendTo(builder, duration);
		tmpSession.appendTo(builder);
		controller.writeLog(getName(), builder.toString());
	}

	@Override
	public String getTag() {
		return tag;
	}

	private void reportRedialing(int previousCallDuration, int timespanToPreviousCall) {
		Logger.log("TAG_ON_REDIALING", "Call duration previous call: " + previousCallDuration + " Timespan to previous call: " + timespanToPreviousCall);
		// A timespan of -1 means there is no previous call, so no event is sent.
		if (timespanToPreviousCall == -1) {
			Logger.log("TAG_ON_REDIALING", "There was no redialing call. RETURN!");
			return;
		}
		Bundle eventBundle = new Bundle();
		eventBundle.putInt("CALL_DUR", previousCallDuration);
		eventBundle.putInt("CALL_TIMESPAN", timespanToPreviousCall);
		TMEvent tmEvent = new TMEvent(TMEvent.EventType.REDIALING_EVENT, eventBundle);
		this.controller.dispatch(tmEvent);
	}

	public void clearPendingCalls() {
		if (this.pendingCalls != null) {
			this.pendingCalls.clear();
		}
	}

	public CallSession[] drainFinishedCalls() {
		synchronized (this.finishedLock) {
			// Copies and clears the list under the lock, so each session is returned once. An
			// empty array comes back when there is no list.
			if (this.finishedCalls != null) {
				CallSession[] calls = new CallSession[this.finishedCalls.size()];
				calls = this.finishedCalls.toArray(calls);
				this.finishedCalls.clear();
				return calls;
			}
		}
		return new CallSession[0];
	}

	/**
	 * callState must be 0 to 2. Any other value throws ArrayIndexOutOfBoundsException, which the
	 * caller's catch logs.
	 */
	private void notifyCallState(int callState) {
		CallStateType stateType = CallStateType.values()[callState];
		Monitor monitor = CoreMediator.getMonitor();
		// Nothing is recorded until a monitor with a recorder exists.
		if (monitor == null || monitor.getRecorder() == null) {
			return;
		}

		EnvironmentSnapshot snapshot = EnvironmentSnapshots.capture();
		RecorderEvent event = new RecorderEvent(RecorderEvent.Type.CALL_STATE_CHANGED, TimeUtils.getTimestamp(), stateType
				.toString(), snapshot);
		monitor.getRecorder().record(event);
	}

	private void reportRilEvents(RilTimings timings) {
		if (timings == null) {
			return;
		}

		Monitor monitor = CoreMediator.getMonitor();
		if (monitor == null || monitor.getRecorder() == null) {
			return;
		}

		Long connectTime = timings.getConnectTime();
		Long alertTime = timings.getAlertTime();

		Recorder recorder = monitor.getRecorder();
		EnvironmentSnapshot snapshot = EnvironmentSnapshots.capture();

		// Connect and alert events are each recorded only when present, and both share one
		// snapshot.
		if (connectTime != null) {
			RecorderEvent connectEvent = new RecorderEvent(RecorderEvent.Type.CALL_RIL_CONNECT, connectTime, snapshot);
			recorder.record(connectEvent);
		}
		if (alertTime != null) {
			RecorderEvent alertEvent = new RecorderEvent(RecorderEvent.Type.CALL_RIL_ALERT, alertTime, snapshot);
			recorder.record(alertEvent);
		}
	}

	public void appendTo(StringBuilder builder) {
		this.recordingBuffer.getData();
		// Writes the RIL buffer stamped with the current time, then switches call recording off
		// before writing the call data.
		this.recordingBuffer.appendTo(builder, TimeUtils.getTimestamp());
		this.callMonitorData.setRecording(false);
		this.callMonitorData.appendTo(builder, null);
	}

	public void stopRecording() {
		this.recordingBuffer.clear();
	}
}
