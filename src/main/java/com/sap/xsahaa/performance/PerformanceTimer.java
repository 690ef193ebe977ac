package com.sap.xsahaa.performance;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Measures the duration of a named operation and logs it.
 */
public class PerformanceTimer {

	private static final Logger logger = LoggerFactory.getLogger(PerformanceTimer.class);

	private final String name;

	/** The start in nanoseconds, or null while the timer is not started. */
	private Long startNanos = null;

	public PerformanceTimer(String name) {
		this.name = name;
	}

	/**
	 * Starts the timer.
	 */
	public void start() {
		startNanos = System.nanoTime();
	}

	/**
	 * Stops the timer and logs the duration.
	 *
	 * @return The duration in milliseconds.
	 * @throws PerformanceTimerException
	 *             If the timer was not started.
	 */
	public long stop() throws PerformanceTimerException {
		if (startNanos == null) {
			throw new PerformanceTimerException(name);
		}
		long durationMillis = (System.nanoTime() - startNanos) / 1000000;
		startNanos = null;
		logger.info("Performance timer '{}': {} ms.", name, durationMillis);
		return durationMillis;
	}
}
