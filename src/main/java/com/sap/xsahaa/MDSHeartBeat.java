/*
 * Answers a heartbeat request with a JSON object that describes the database session and the
 * endpoint that was called. executeCall runs one query over the connection given at construction
 * and masks user names that look technical. It then adds the URL of the current servlet request.
 * The caller owns the connection; only the Statement is closed here.
 */
package com.sap.xsahaa;

import com.google.gson.JsonObject;
import com.sap.xsahaa.executor.MDSExecutor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

public class MDSHeartBeat implements MDSExecutor {
	private class HeartBeatInfo {
		final String currentUser;
		final String applicationUser;
		final String applicationName;

		HeartBeatInfo(String currentUser, String applicationUser, String applicationName) {
			this.currentUser = currentUser;
			this.applicationUser = applicationUser;
			this.applicationName = applicationName;
		}

		@Override
		public String toString() {
			return "HeartBeatInfo{" + "currentUser='" + currentUser + '\'' + ", applicationUser='" + applicationUser + '\'' + ", applicationName='" + applicationName + '\'' + '}';
		}
	}

	private static final Logger logger = LoggerFactory.getLogger(MDSHeartBeat.class);

	/**
	 * TOP 1 limits the result to one row, whose columns 1 to 3 are read by getHeartBeatInfo in
	 * this order.
	 */
	private static final String heartBeatInfoQuery = "SELECT TOP 1 CURRENT_USER, SESSION_CONTEXT('XS_APPLICATIONUSER'), SESSION_CONTEXT('APPLICATION') FROM DUMMY";

	private Connection connection;

	public MDSHeartBeat(Connection connection) {
		logger.debug("Create MDSHeartBeat executor.");
		this.connection = connection;
	}

	@Override
	public String executeCall() throws SQLException {
		logger.info("Get MDS heart beat information.");

		try {
			HeartBeatInfo hbi = getHeartBeatInfo();

			JsonObject result = new JsonObject();
			result.addProperty("userName", hbi.currentUser);
			result.addProperty("applicationName", hbi.applicationName);
			result.addProperty("applicationUser", hbi.applicationUser);
			// getURL needs a servlet request bound to the current thread; without one the Spring
			// builder throws IllegalStateException, which propagates from here.
			result.addProperty("URL", getURL());

			String resultAsString = result.toString();
			logger.debug("Response for MDSHeartBeat request:");
			logger.debug(resultAsString);

			return resultAsString;
		} catch (Exception e) {
			logger.error("Fail to get MDS heart beat information.");
			throw e;
		}
	}

	private String getURL() {
		logger.debug("Get URL of the MDSHeartBeat end point.");
		ServletUriComponentsBuilder builder = ServletUriComponentsBuilder.fromCurrentRequestUri();
		String urlString = builder.build().toUri().toString();
		logger.debug("MDSHeartBeat URL: {}", urlString);
		return urlString;
	}

	private HeartBeatInfo getHeartBeatInfo() throws SQLException {
		// Closing the Statement also closes its ResultSet under JDBC rules, so the ResultSet needs
		// no resource block of its own.
		try (Statement stmt = connection.createStatement()) {
			logger.debug("Retrieve heart beat info from SQL query: {}", heartBeatInfoQuery);
			stmt.execute(heartBeatInfoQuery);
			logger.debug("Get result set and find first result.");
			ResultSet rs = stmt.getResultSet();
			// An empty result becomes an SQLException rather than a HeartBeatInfo full of nulls.
			if (!rs.next()) {
				throw new SQLException("No result returned from SQL statement execution.");
			}

			String currentUser = hideTechnicalUser(rs.getString(1));
			String applicationUser = hideTechnicalUser(rs.getString(2));
			// The application name is passed through unmasked.
			String applicationName = rs.getString(3);

			HeartBeatInfo hbi = new HeartBeatInfo(currentUser, applicationUser, applicationName);
			logger.debug("Retrieved heart beat info: {}", hbi);

			return hbi;
		}
	}

	private String hideTechnicalUser(String userName) {
		// Names starting with SBSS_ or ending with _RT are replaced: SBSS_42 and APP_RT both
		// become <technical user>, while APPUSER and null come back unchanged.
		if(userName != null && (userName.startsWith("SBSS_") || userName.endsWith("_RT"))) {
			logger.debug("Technical user found (hiding the user name).");
			userName = "<technical user>";
		}
		return userName;
	}
}
