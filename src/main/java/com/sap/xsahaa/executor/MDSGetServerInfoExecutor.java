/*
 * Runs the MDS method GetServerInfo, with no request text, through
 * MDSProcedureExecutor.executeMds. No hint suffix is ever passed, so unlike the GetResponse
 * executor this call never asks for the secondary system.
 */
package com.sap.xsahaa.executor;

import com.sap.xsahaa.performance.PerformanceTimerException;

import java.sql.Connection;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asks the MDS engine for its server information (MDS method 'GetServerInfo').
 */
public class MDSGetServerInfoExecutor extends MDSProcedureExecutor {

	private static final Logger logger = LoggerFactory.getLogger(MDSGetServerInfoExecutor.class);

	public MDSGetServerInfoExecutor(Connection connection) {
		super(connection, "GetServerInfo", "");
		logger.debug("Create MDSGetServerInfoExecutor executor.");
	}

	@Override
	public String executeCall() throws SQLException, PerformanceTimerException {
		logger.info("Get MDS server information.");
		return executeMds("");
	}
}
