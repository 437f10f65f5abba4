/*
 * Collects everything about one call: the phase records in the order pre, in, post, the cell
 * states seen, the traffic samples and RIL data, all written out as one text block. Each record
 * setter stamps the new record's start with the current time and ends the record before it at that
 * same instant, so records meet without gaps. setLastSample is the point where the session
 * settles. Only after it does appendTo write the link to the previous call, the duration, the
 * samples and the RIL data. The phase is tracked separately from the records and is set by the
 * caller.
 */
package com.tm.m.calls;

import com.tm.ab.timespan.DateUtils;
import com.tm.geo.LocationClassifier;
import com.tm.location.NetworkLocation;
import com.tm.monitor.calls.recording.RilTimings;
import com.tm.signal.cell.CellStateInfo;
import com.tm.system.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

/**
 * One call: its pre-, in- and post-call records and what was measured around them. Starting a
 * phase record ends the one before it. A session is persisted once, when its last sample is set:
 * its cell info and location are fixed then and stay null before.
 */
public class CallSession {
	/**
	 * Caps the cell state list at 100 entries, dropping the oldest first.
	 */
	private static final int MAX_CELL_STATES = 100;
	private final LocationClassifier.LocationType locationType;
	/**
	 * The creation time, fixed for the session; getElapsed and the gap to the previous call are
	 * measured from it.
	 */
	private final long timestamp = TimeUtils.now();
	private final String sessionId = UUID.randomUUID().toString();
	/**
	 * Starts as UNKNOWN; startTime stays -1 until a known phase is set.
	 */
	private CallStateMonitor.CallPhase phase = CallStateMonitor.CallPhase.UNKNOWN;
	private long startTime = -1;
	private PreCallRecord preCall;
	private InCallRecord inCall;
	private PostCallRecord postCall;
	private String previousId;
	private long previousTimestamp = -1;
	private CallSample lastSample;
	private TreeMap<Long, CallSample> samples;
	private String rilData;
	private RilTimings rilTimings;
	/**
	 * The live list of cell states, with consecutive repeats removed; cellInfo becomes its frozen
	 * copy when setLastSample runs.
	 */
	private final List<CellStateInfo> cellStates = new ArrayList<CellStateInfo>();
	private List<CellStateInfo> cellInfo;
	private NetworkLocation location;

	public CallSession(LocationClassifier.LocationType locationType) {
		this.locationType = locationType;
	}

	public CallStateMonitor.CallPhase getPhase() {
		return this.phase;
	}

	/** The first phase other than UNKNOWN sets the start time. */
	public void setPhase(CallStateMonitor.CallPhase phase) {
		this.phase = phase;
		// Only the first known phase counts, so later phase changes keep the original start.
		// Setting UNKNOWN first leaves the start at -1.
		if (this.startTime == -1 && phase != CallStateMonitor.CallPhase.UNKNOWN) {
			this.startTime = TimeUtils.now();
		}
	}

	public PreCallRecord getPreCall() {
		return this.preCall;
	}

	public void setPreCall(PreCallRecord record) {
		// The record's start is set here and overwrites any start it already had.
		record.setStartTime(TimeUtils.now());
		this.preCall = record;
	}

	public InCallRecord getInCall() {
		return this.inCall;
	}

	public void setInCall(InCallRecord record) {
		long now = TimeUtils.now();
		// Ends the pre-call record at the same instant the in-call record starts. With no pre-call
		// record, nothing is ended.
		if (this.preCall != null) {
			this.preCall.setEndTime(now);
		}
		record.setStartTime(now);
		this.inCall = record;
	}

	public PostCallRecord getPostCall() {
		return this.postCall;
	}

	public void setPostCall(PostCallRecord record) {
		long now = TimeUtils.now();
		// Ends the in-call record if there is one, otherwise the pre-call record. An unanswered
		// call's pre-call record therefore runs up to the start of the post-call record.
		CallRecord previous = this.inCall != null ? this.inCall : this.preCall;
		if (previous != null) {
			previous.setEndTime(now);
		}
		record.setStartTime(now);
		this.postCall = record;
	}

	/** Milliseconds from the session's creation to now. */
	public long getElapsed(long now) {
		return now - this.timestamp;
	}

	/** When the first phase began; -1 before. */
	public long getStartTime() {
		return this.startTime;
	}

	/** When the session was created. */
	public long getTimestamp() {
		return this.timestamp;
	}

	/** The SIM slot of its records, 0 without one. */
	public int getSubId() {
		// Takes the slot from the earliest record present, checking pre, then in, then post.
		CallRecord record = this.preCall != null ? this.preCall : this.inCall != null ? this.inCall : this.postCall;
		return record != null ? record.getSid() : 0;
	}

	public String getSessionId() {
		return this.sessionId;
	}

	/** The call before this one: its session id and timestamp (-1 when there was none). */
	public void setPrevious(String id, long timestamp) {
		this.previousId = id;
		this.previousTimestamp = timestamp;
	}

	/** Seconds since the previous call began; -1 without one. */
	public int getTimespanToPrevious() {
		// Worked: a call created at 125,000 ms with a previous call at 5,000 ms gives 120,000 /
		// 1000 = 120 seconds. Integer division drops any part second, and a negative previous
		// timestamp means there was none.
		return this.previousTimestamp < 0 ? -1 : (int) ((this.timestamp - this.previousTimestamp) / 1000);
	}

	/** This call's in-call seconds; 0 when it was never answered. */
	public int getCallDuration() {
		return this.inCall != null ? this.inCall.getDurationSec() : 0;
	}

	/** Persists the session: fixes its cell info and the location where the call ended. */
	public synchronized void setLastSample(CallSample sample) {
		this.lastSample = sample;
		// Copying freezes the cell states at this point. getCellInfo keeps returning this copy
		// even after later states are added to cellStates.
		this.cellInfo = new ArrayList<CellStateInfo>(this.cellStates);
		// The location is the start location of the latest record present: post, else in, else
		// pre.
		CallRecord last = this.postCall != null ? this.postCall : this.inCall != null ? this.inCall : this.preCall;
		this.location = last != null ? last.getStartLocation() : null;
	}

	public synchronized void setSamples(TreeMap<Long, CallSample> samples) {
		// Copied, so the caller's map can change without affecting this session; the sample
		// objects themselves are shared.
		this.samples = new TreeMap<Long, CallSample>(samples);
	}

	public void setRilData(String rilData) {
		this.rilData = rilData;
	}

	public void setRilTimings(RilTimings rilTimings) {
		this.rilTimings = rilTimings;
	}

	/** Adds a cell state unless it is null or repeats the last one; the latest MAX_CELL_STATES are kept. */
	public synchronized void addCellState(CellStateInfo state) {
		// Each state is compared only with the last one, so A, B, A keeps all three while A, A
		// keeps one.
		if (state == null || (!this.cellStates.isEmpty() && state.sameState(this.cellStates.get(this.cellStates.size() - 1)))) {
			return;
		}
		this.cellStates.add(state);
		// An add can go over the cap by at most one, so removing the first entry brings the list
		// back to 100.
		if (this.cellStates.size() > MAX_CELL_STATES) {
			this.cellStates.remove(0);
		}
	}

	/** The cell states up to the persisting; null before. */
	public synchronized List<CellStateInfo> getCellInfo() {
		return this.cellInfo;
	}

	/** Where the call ended, fixed when persisted; null before. */
	public synchronized NetworkLocation getLocation() {
		return this.location;
	}

	public void appendTo(StringBuilder builder) {
		appendTo(builder, null);
	}

	/**
	 * Writes the session: id, recording key (when given), location type, phase, times, the phase
	 * records, cell states and, once persisted, the link to the previous call, samples and RIL data.
	 */
	public synchronized void appendTo(StringBuilder builder, String key) {
		// Runs under the lock, so the cell states and the settled fields are all taken from one
		// moment.
		builder.append("id{").append(this.sessionId).append('}');
		if (key != null) {
			builder.append("key{").append(key).append('}');
		}
		builder.append("lt{").append(this.locationType).append("}ph{").append(this.phase).append("}ts{")
				.append(DateUtils.formatTime(this.timestamp)).append("}st{").append(DateUtils.formatTime(this.startTime)).append('}');
		appendRecord(builder, "pre", this.preCall);
		appendRecord(builder, "in", this.inCall);
		appendRecord(builder, "post", this.postCall);
		for (CellStateInfo state : this.cellStates) {
			builder.append("CI{").append(state).append('}');
		}
		// cellInfo is null until setLastSample, so the text of a session that has not settled ends
		// after its cell states.
		if (this.cellInfo == null) {
			return;
		}
		builder.append("prev{").append(this.previousId).append('|').append(getTimespanToPrevious()).append("}dur{").append(getCallDuration()).append('}');
		if (this.samples != null) {
			for (CallSample sample : this.samples.values()) {
				// The last sample is matched by identity, skipped in the loop and written after
				// it, so it always comes last whether or not it is also in the map.
				if (sample != this.lastSample) {
					sample.appendTo(builder);
				}
			}
		}
		if (this.lastSample != null) {
			this.lastSample.appendTo(builder);
		}
		if (this.rilData != null) {
			builder.append("ril{").append(this.rilData).append('}');
		}
		// Appended in its text form; a null value appends the word null.
		builder.append(this.rilTimings);
	}

	/**
	 * Writes the record's start part and then its end part inside name{}; a missing record writes
	 * nothing.
	 */
	private static void appendRecord(StringBuilder builder, String name, CallRecord record) {
		if (record != null) {
			builder.append(name).append('{');
			record.appendTo(builder, "start");
			record.appendTo(builder, "end");
			builder.append('}');
		}
	}
}
