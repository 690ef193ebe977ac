/*
 * Chooses which DatabaseConnector to build: named-user mode from DeploymentContext yields a
 * NamedUserDatabaseConnector, otherwise a ContextDatabaseConnector built from bound service
 * credentials. Each call returns a new connector, and only the ContextDatabaseConnector
 * constructor can raise the declared checked exceptions.
 */
package com.sap.xsahaa.database;

import com.sap.xsahaa.context.DeploymentContext;
import com.sap.xsahaa.exception.CredentialsNotFoundException;
import com.sap.xsahaa.exception.ServiceEnvironmentEntryNotFoundException;

import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseConnectorFactory {

	private static final Logger logger = LoggerFactory.getLogger(DatabaseConnectorFactory.class);

	/**
	 * Creates a named user connector or a context connector, depending on the deployment context.
	 */
	public DatabaseConnector getDatabaseConnector()
			throws NamingException, CredentialsNotFoundException, ServiceEnvironmentEntryNotFoundException {
		logger.debug("Start creating a database connector.");
		DatabaseConnector databaseConnector;
		if (useNamedUser()) {
			logger.debug(
					"Named user in use, create a NamedUserDatabaseConnector object for handling the database connection.");
			// Opens no pool yet; pools are made per authenticated user on first connection.
			databaseConnector = new NamedUserDatabaseConnector();
		} else {
			logger.debug(
					"Create a ContextDatabaseConnector object for handling the database connection.");
			databaseConnector = new ContextDatabaseConnector();
		}
		logger.debug("Database connector successfully created.");
		return databaseConnector;
	}

	/**
	 * Re-reads the mode from DeploymentContext on every call; nothing is cached here.
	 */
	public boolean useNamedUser() {
		return DeploymentContext.useNamedUser();
	}

}
