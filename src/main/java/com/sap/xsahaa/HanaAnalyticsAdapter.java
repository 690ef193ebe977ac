/*
 * Serves three request types (server info, query responses and heartbeats) by opening a new
 * database connection from a fresh HanaDataSource per call, handing it to one MDSExecutor and
 * returning that executor's string result. No state is shared between calls. Each connection is
 * closed by try-with-resources before the response is logged. Any exception is logged and rethrown
 * unchanged to the caller.
 */
package com.sap.xsahaa;

import com.sap.xsahaa.context.DeploymentContext;
import com.sap.xsahaa.database.HanaDataSource;
import com.sap.xsahaa.executor.MDSExecutor;
import com.sap.xsahaa.executor.MDSGetResponseExecutor;
import com.sap.xsahaa.executor.MDSGetServerInfoExecutor;
import com.sap.xsahaa.performance.PerformanceTimerException;

import java.sql.Connection;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HanaAnalyticsAdapter {

	private static final Logger logger = LoggerFactory.getLogger(HanaAnalyticsAdapter.class);

	public String getServerInfo() throws SQLException, PerformanceTimerException {
		logger.info("HanaAnalyticsAdapter GetServerInfo function.");

		String responseString;
		try {
			logger.debug("Create and open the connection to the HANA server.");
			HanaDataSource hanaDataSource = new HanaDataSource();
			// The connection closes at the end of this block, so executeCall must finish all its
			// work with it here; an error while closing also reaches the outer catch.
			try (Connection hanaConnection = hanaDataSource.getConnection()) {
				logger.debug("Create and call a MDSGetServerInfo executor.");
				MDSExecutor mdsExecutor = new MDSGetServerInfoExecutor(hanaConnection);
				responseString = mdsExecutor.executeCall();
			}

			logger.debug("Response to the GetServerInfo request:");
			logger.debug(responseString);

		} catch (Exception e) {
			logger.error("Fail to retrieve MDS server information: {}", e);
			// Rethrowing the caught Exception fits the narrower throws clause because Java tracks
			// that only the try block's own checked exceptions can reach this point.
			throw e;
		}

		return responseString;
	}

	public String getResponse(String requestJson) throws SQLException, PerformanceTimerException {
		logger.info("HanaAnalyticsAdapter GetResponse function for InA query:");
		logger.info(requestJson);

		String responseString;
		try {
			logger.debug("Create and open the connection to the HANA server.");
			HanaDataSource hanaDataSource = new HanaDataSource();
			try (Connection hanaConnection = hanaDataSource.getConnection()) {
				logger.debug("Create and call a MDSGetResponseExecutor executor.");
				// The routing percent is read from the environment on each request.
				MDSExecutor mds = new MDSGetResponseExecutor(requestJson, hanaConnection, DeploymentContext.getSecondaryRoutingPercent());
				responseString = mds.executeCall();
			} catch (SQLException e) {
				// An SQLException is logged here and once more by the outer catch as it
				// propagates.
				logger.error("Fail to get a HANA connection: {}", e);
				throw e;
			}

			logger.debug("Response to the GetResponse request:");
			logger.debug(responseString);

		} catch (Exception e) {
			logger.error("Fail to execute InA query and get response: {}", e);
			throw e;
		}

		return responseString;
	}

	public String getHeartBeat() throws SQLException, PerformanceTimerException {
		logger.info("HanaAnalyticsAdapter GetHeartBeat function.");

		String responseString;
		try {
			logger.debug("Create and open the connection to the HANA server.");
			HanaDataSource hanaDataSource = new HanaDataSource();
			try (Connection hanaConnection = hanaDataSource.getConnection()) {
				logger.debug("Create and call a MDSHeartBeat executor.");
				// MDSHeartBeat reads the current servlet request to build its URL, so this method
				// only works on a thread that is serving a request.
				MDSExecutor mds = new MDSHeartBeat(hanaConnection);
				responseString = mds.executeCall();
			}

			logger.debug("Response to the GetHeartBeat request:");
			logger.debug(responseString);

		} catch (Exception e) {
			logger.error("Fail to retrieve MDS heart beat information: {}", e);
			throw e;
		}

		return responseString;
	}
}
