/*
 * Collects the cells and timed service states of one call phase and writes them as one SS block:
 * all cells first, then all states, each closed by a bar. Every method holds the object's lock, so
 * adds from other threads and the final write never interleave.
 */
package com.tm.m.calls;

import com.tm.net.cell.CellLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells a call phase was served by and the service states it passed through.
 */
public class ServiceStates {
	private final List<CellLocation> cells = new ArrayList<CellLocation>();
	private final List<long[]> states = new ArrayList<long[]>();

	/** Adds the cell unless it is unknown (null) or the one added last. */
	public synchronized void add(CellLocation cell) {
		// Only immediate repeats are dropped: cells A, A, B, A are kept as A, B, A.
		if (cell != null && (this.cells.isEmpty() || !cell.equals(this.cells.get(this.cells.size() - 1)))) {
			this.cells.add(cell);
		}
	}

	/** Adds a service state (ServiceState.STATE_*) at a time (ms into the session). */
	public synchronized void add(long time, int state) {
		this.states.add(new long[]{time, state});
	}

	synchronized void appendTo(StringBuilder builder) {
		builder.append("SS{");
		for (CellLocation cell : this.cells) {
			builder.append(cell).append('|');
		}
		for (long[] state : this.states) {
			builder.append(state[0]).append(':').append(state[1]).append('|');
		}
		builder.append('}');
	}
}
