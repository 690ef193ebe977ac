package com.sap.xsahaa.performance;

import com.sap.xsahaa.exception.AnalyticsException;

/**
 * Thrown if a performance timer is stopped without having been started.
 */
public class PerformanceTimerException extends AnalyticsException {

	/** Serial Version UID. */
	private static final long serialVersionUID = 1L;

	/** The number of this error in the error JSON. */
	public static final int NUMBER = 1001;

	/** The name of the timer. */
	private final String timerName;

	public PerformanceTimerException(String timerName) {
		super();
		this.timerName = timerName;
	}

	@Override
	public String getMessage() {
		return "Performance timer '" + timerName + "' was stopped without being started.";
	}

	@Override
	public int getNumber() {
		return NUMBER;
	}
}
