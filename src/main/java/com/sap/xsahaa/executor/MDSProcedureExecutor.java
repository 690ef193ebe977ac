package com.sap.xsahaa.executor;

import com.sap.xsahaa.performance.PerformanceTimer;
import com.sap.xsahaa.performance.PerformanceTimerException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calls the MDS procedure SYS.EXECUTE_MDS with a method name and an InA request, and returns the
 * response from its OUT parameter. The call is timed with a PerformanceTimer.
 */
public abstract class MDSProcedureExecutor implements MDSExecutor {

	private static final Logger logger = LoggerFactory.getLogger(MDSProcedureExecutor.class);

	/** The MDS call; the method name and the request are bound, the response is read back. */
	private static final String executeMdsCall = "CALL SYS.EXECUTE_MDS(?, '', '', '', '', REQUEST=>?, RESPONSE=>?)";

	private final Connection connection;

	private final String method;

	private final String request;

	protected MDSProcedureExecutor(Connection connection, String method, String request) {
		this.connection = connection;
		this.method = method;
		this.request = request;
	}

	/**
	 * Runs EXECUTE_MDS with the given text appended to the statement, e.g. a hint.
	 *
	 * @param statementSuffix
	 *            The text appended to the call, empty for none.
	 * @return The MDS response.
	 */
	protected String executeMds(String statementSuffix) throws SQLException, PerformanceTimerException {
		String sql = executeMdsCall + statementSuffix;
		logger.debug("Call MDS method '{}' with statement: {}", method, sql);
		try (CallableStatement stmt = connection.prepareCall(sql)) {
			stmt.setString(1, method);
			stmt.setString(2, request);
			stmt.registerOutParameter(3, Types.NCLOB);

			PerformanceTimer timer = new PerformanceTimer("EXECUTE_MDS " + method);
			timer.start();
			stmt.execute();
			timer.stop();

			return stmt.getString(3);
		}
	}
}
