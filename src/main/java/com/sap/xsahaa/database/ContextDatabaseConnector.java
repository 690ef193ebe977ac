package com.sap.xsahaa.database;

import com.sap.xs.env.Credentials;
import com.sap.xsahaa.context.DeploymentContext;
import com.sap.xsahaa.exception.CredentialsNotFoundException;
import com.sap.xsahaa.exception.ServiceEnvironmentEntryNotFoundException;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.NamingException;

import org.apache.tomcat.jdbc.pool.DataSource;
import org.apache.tomcat.jdbc.pool.PoolProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A connector to HANA database using credentials from service bindings (via DeploymentContext). 
 *
 */
public class ContextDatabaseConnector implements DatabaseConnector {
	
	/** The logging facility. */
	private static final Logger logger = LoggerFactory.getLogger(ContextDatabaseConnector.class);

	/** The data source. */
	private DataSource dataSource;
	
	/**
	 * Instantiates a new context database connector.
	 *
	 * @throws NamingException the naming exception
	 * @throws CredentialsNotFoundException the credentials not found exception
	 * @throws ServiceEnvironmentEntryNotFoundException the service environment entry not found exception
	 */
	public ContextDatabaseConnector() throws NamingException, CredentialsNotFoundException, ServiceEnvironmentEntryNotFoundException {
		// Builds one pool per connector instance from the bound credentials, so every connection
		// it hands out uses the same technical user.
		logger.debug("Start initializing a ContextDatabaseConnector.");
		
		Credentials cred = DeploymentContext.getDbCredentials();
		
		PoolProperties poolProperties = HanaDataSource.getDefaultPoolProperties();
		// Only the URL and user are logged; the password is set below but never written to the
		// log.
		logger.debug("Adding to the default pool properties the URL '{}', the user name '{}' and password. ", cred.getUrl(), cred.getUser());
		poolProperties.setUrl(cred.getUrl());
		poolProperties.setUsername(cred.getUser());
		poolProperties.setPassword(cred.getPassword());
		
        // The pool is created here, so a new connector instance creates another separate pool.
        dataSource = new DataSource(poolProperties);
        
        logger.debug("Data-source created, ContextDatabaseConnector successfully initialized.");
	}
	
	/* (non-Javadoc)
	 * @see com.sap.xsahaa.database.DatabaseConnector#getConnection()
	 */
	@Override
	public Connection getConnection() throws SQLException {
		logger.debug("Create database connection from ContextDatabaseConnector data-source.");
        // Borrowed from the pool; closing the returned connection returns it to the pool.
        return dataSource.getConnection();
	}
}
