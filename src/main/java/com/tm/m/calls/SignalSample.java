/*
 * Holds one signal sample and writes it as an SG block of time, MRAB flag (1 or 0), signal and
 * cell.
 */
package com.tm.m.calls;

import com.tm.net.cell.CellLocation;
import com.tm.signal.SignalInfo;

import java.util.Objects;

/**
 * The signal and serving cell at a time (ms since the session began). Samples of the same signal,
 * cell and MRAB state are equal, whenever they were taken.
 */
public class SignalSample {
	private final long duration;
	private final boolean mrab;
	private final SignalInfo signal;
	private final CellLocation cell;

	public SignalSample(long duration, boolean mrab, SignalInfo signal, CellLocation cell) {
		this.duration = duration;
		this.mrab = mrab;
		this.signal = signal;
		this.cell = cell;
	}

	public void appendTo(StringBuilder builder) {
		// A null signal or cell is written as the text null, as StringBuilder does for null
		// objects.
		builder.append("SG{").append(duration).append('|').append(mrab ? 1 : 0).append('|').append(signal).append('|')
				.append(cell).append('}');
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SignalSample)) {
			return false;
		}
		SignalSample other = (SignalSample) o;
		// The duration is left out of the comparison on purpose; hashCode hashes the same three
		// fields, so equal samples also hash alike in sets and maps.
		return mrab == other.mrab && Objects.equals(signal, other.signal) && Objects.equals(cell, other.cell);
	}

	@Override
	public int hashCode() {
		return Objects.hash(mrab, signal, cell);
	}
}
