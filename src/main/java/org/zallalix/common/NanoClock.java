package org.zallalix.common;

/**
 * A lap timer: {@link #stop(String)} records the time since the last {@link #start()} under a
 * label; {@link #getStats()} lists the laps.
 */
public class NanoClock {

	private long firstStart = -1;
	private long lapStart = -1;
	private final StringBuilder stats = new StringBuilder();

	public NanoClock start() {
		this.lapStart = System.nanoTime();
		if(this.firstStart < 0)
			this.firstStart = this.lapStart;
		return this;
	}

	/**
	 * @return milliseconds of the lap
	 * @throws IllegalStateException if the clock was never started
	 */
	public long stop(String label) {
		if(this.lapStart < 0)
			throw new IllegalStateException("NanoClock stopped before start: " + label);
		long ms = (System.nanoTime() - this.lapStart) / 1000000;
		if(this.stats.length() > 0)
			this.stats.append(", ");
		this.stats.append(label).append('=').append(ms).append("ms");
		return ms;
	}

	public long stopAndStart(String label) {
		long ms = stop(label);
		start();
		return ms;
	}

	/** @return milliseconds since the first start, 0 if never started */
	public long getDurationSinceStart() {
		return this.firstStart < 0 ? 0 : (System.nanoTime() - this.firstStart) / 1000000;
	}

	/** @return "label=ms, ..." in the order of the laps */
	public String getStats() {
		return this.stats.toString();
	}
}
