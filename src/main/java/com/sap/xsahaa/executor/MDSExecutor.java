package com.sap.xsahaa.executor;

import com.sap.xsahaa.performance.PerformanceTimerException;

import java.sql.SQLException;

/**
 * An executor runs one call against the HANA server on the connection it was created with.
 */
public interface MDSExecutor {

	/**
	 * Runs the call and returns the server's answer.
	 *
	 * @return The response as a JSON string.
	 */
	public String executeCall() throws SQLException, PerformanceTimerException;
}
