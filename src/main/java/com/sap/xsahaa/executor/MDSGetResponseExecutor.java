package com.sap.xsahaa.executor;

import com.sap.xsahaa.performance.PerformanceTimerException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.ThreadLocalRandom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends an InA request to the MDS engine (MDS method 'Analytics'). A share of the calls, given by
 * the secondary routing percent, is sent to the secondary system with a hint.
 */
public class MDSGetResponseExecutor extends MDSProcedureExecutor {

	private static final Logger logger = LoggerFactory.getLogger(MDSGetResponseExecutor.class);

	/** HANA's hint that lets the statement run on the secondary system. */
	private static final String secondaryRoutingHint = " WITH HINT(RESULT_LAG('hana_sr'))";

	/** The share of calls sent to the secondary system, from 0.0 (none) to 1.0 (all). */
	private final double secondaryRoutingPercent;

	public MDSGetResponseExecutor(String request, Connection connection, double secondaryRoutingPercent) {
		super(connection, "Analytics", request);
		logger.debug("Create MDSGetResponseExecutor executor.");
		this.secondaryRoutingPercent = secondaryRoutingPercent;
	}

	@Override
	public String executeCall() throws SQLException, PerformanceTimerException {
		// nextDouble() lies in [0, 1), so 0.0 never and 1.0 always routes to the secondary system.
		if (ThreadLocalRandom.current().nextDouble() < secondaryRoutingPercent) {
			logger.info("Execute InA query on the secondary system.");
			return executeMds(secondaryRoutingHint);
		}
		logger.info("Execute InA query on the primary system.");
		return executeMds("");
	}
}
