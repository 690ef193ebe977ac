package com.sap.xsahaa.database;

import com.sap.db.jdbc.Driver;
import com.sap.xsa.security.container.XSUserInfoException;
import com.sap.xsahaa.context.AuthenticationContext;
import com.sap.xsahaa.context.DeploymentContext;
import com.sap.xsahaa.exception.CredentialsNotFoundException;
import com.sap.xsahaa.exception.ServiceEnvironmentEntryNotFoundException;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.NamingException;

import org.apache.tomcat.jdbc.pool.PoolProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HanaDataSource {

	/** The logging facility. */
	private static final Logger logger = LoggerFactory.getLogger(HanaDataSource.class);

	/** The application key passed to the database. */
	public static final String APPLICATION_KEY = "APPLICATION"; //$NON-NLS-1$
	
	/** The application name passed to the database. */
	public static final String APPLICATION_NAME = "sap.bc.ina.service.v2"; //$NON-NLS-1$
	
	/**
	 * The application property passed to the database. A concatenation of APPLICATION_KEY and APPLICATION_NAME.
	 */
	public static final String APPLICATION_PROP = APPLICATION_KEY + "=" + APPLICATION_NAME; //$NON-NLS-1$

	/** The Classname to be used to get the JDBC Driver. */
	private static final String DRIVER_CLASS_NAME = "com.sap.db.jdbc.Driver"; //$NON-NLS-1$
	
	/** The validation query. Used to test connections in the pool. */
	private static final String VALIDATION_SQL = "SELECT 1 FROM DUMMY"; //$NON-NLS-1$
	
	/** The validation interval in milliseconds. See Tomcat JDBC documentation for details. */
	private static final long VALIDATION_INTERVAL = 60000;
	
	/** Number of seconds until abandoned connections are removed from the pool. */
	private static final int ABANDONED_TIMEOUT = 900; // = 15 minutes
	
	/** The initial size of the connection pool. */
	private static final int INITIAL_SIZE = 1;

	/** The session variable the JWT is set to. */
	private static final String JWT_SESSION_VARIABLE = "XS_APPLICATIONUSER"; //$NON-NLS-1$
	
	/** The database connector. */
	private static DatabaseConnector connector = null;

	/** Database connection for querying data. */
	private Connection conn = null;
	
	/*
	 * Explicitly register the JDBC driver at the DriverManager whenever a
	 * class loader loads this class.
	 */
	static {
		try {
			// Registering with the DriverManager makes the HANA driver available to URL-based
			// lookup; a failed registration is dropped and the class still loads.
			DriverManager.registerDriver(new Driver());
		} catch (SQLException e) {
			// Exception intentionally ignored.
		}
	}

	/**
	 * Returns a fresh object on each call, so callers may set URL, user and password without
	 * affecting other pools.
	 */
	public static PoolProperties getDefaultPoolProperties() {
		PoolProperties poolProperties = new PoolProperties();
		poolProperties.setDriverClassName(DRIVER_CLASS_NAME);
		// A connection is validated when borrowed and while idle, but at most once per
		// VALIDATION_INTERVAL (60000 ms = 60 s) per connection.
		poolProperties.setTestOnBorrow(true);
		poolProperties.setTestWhileIdle(true);
		poolProperties.setValidationQuery(VALIDATION_SQL);
		poolProperties.setValidationInterval(VALIDATION_INTERVAL);
		// Connections not returned within ABANDONED_TIMEOUT (900 s = 15 min) are reclaimed by the
		// pool.
		poolProperties.setRemoveAbandoned(true);
		poolProperties.setRemoveAbandonedTimeout(ABANDONED_TIMEOUT);
		poolProperties.setInitialSize(INITIAL_SIZE);
		// Sent to the driver as "APPLICATION=sap.bc.ina.service.v2" on every physical connection.
		poolProperties.setConnectionProperties(APPLICATION_PROP);
		
		logger.debug(
			"Default Pool Properties created with DriverClassName={}, Validation SQL={}, Validation Interval={}ms, Abandoned Timeout={}s, Initial Size={}, Connection Properties={}.",
			poolProperties.getDriverClassName(),
			poolProperties.getValidationQuery(),
			poolProperties.getValidationInterval(),
			poolProperties.getRemoveAbandonedTimeout(),
			poolProperties.getInitialSize(),
			poolProperties.getConnectionProperties());
		
		return poolProperties;
	}
	
	/**
	 * Acquires a database connection from the specific data source. Hides the
	 * specific connection acquisition from the rest of the application.
	 *
	 * @return The database connection.
	 */
	public Connection getConnection() throws SQLException {
		// If the connection is not initialized yet, do so now. If it is closed,
		// reinitialize it.
		if (conn == null || conn.isClosed()) {
			logger.debug("No database connection exists yet, opening it.");
			// A connection closed by the caller is replaced here rather than reused.
			try {
				// Any failure while opening is wrapped as an SQLException with the original as
				// cause, so callers handle one exception type.
				initConnection();
			} catch (Exception e) {
				// Discard checked exception and unify to SQLException.
				throw new SQLException(e);
			}
		}
		logger.debug("Database connection opened, returning it.");

		return conn;
	}

	/**
	 * Initializes the connection "conn" to the database, and sets needed Java
	 * Web Token (JWT) as SQL session variable, if configured in service binding.
	 *
	 * @throws ClassNotFoundException
	 *             A ClassNotFoundException exception if the connection fails.
	 * @throws SQLException
	 *             A SQLException exception if the connection fails.
	 * @throws NamingException
	 *             A NamingException exception if the connection fails.
	 * @throws XSUserInfoException
	 *             A XSUserInfoException exception if the API is used outside
	 *             different context than an HTTP request.
	 * @throws IOException
	 * @throws CredentialsNotFoundException
	 * @throws ServiceEnvironmentEntryNotFoundException
	 */
	private void initConnection() throws ClassNotFoundException, SQLException, NamingException, XSUserInfoException,
			IOException, CredentialsNotFoundException, ServiceEnvironmentEntryNotFoundException {
		logger.debug("Start getting the database connection from a HANA connector.");
		// The connection must be open before personalizeByJwt can issue its SET statement on it.
		conn = getConnector().getConnection();
		if (DeploymentContext.isPersonalizeJwt()) {
			try {
				personalizeByJwt();
			} catch (Exception e) {
				// A connection without the token is not kept: closing it hands it back to the pool,
				// and the next getConnection opens a new one.
				conn.close();
				throw e;
			}
		}
	}

	private void personalizeByJwt() throws SQLException, XSUserInfoException {
		logger.debug("Database connection is authenticated by a Java Web Token, getting token and setting it to environment variable {}.", JWT_SESSION_VARIABLE);
		String jwtToken = AuthenticationContext.getJwtToken();
		// Runs only on the newly opened connection; a reused connection keeps the token that was
		// set when it was opened.
		setSessionVariable(JWT_SESSION_VARIABLE, jwtToken);
	}
	
	/**
	 * Sets a session variable to the given value using the SAP HANA SQL
	 * statement 'SET %s = %s'. After a call to setSessionVariable the JDBC
	 * connection will have the session variable set.
	 * 
	 * @param variable
	 *            The variable to be set in SAP HANA.
	 * @param value
	 *            The value to set.
	 */
	private void setSessionVariable(String variable, String value) throws SQLException {
		// The JWT value is masked in the log; values of other variables are logged as given.
		logger.debug("Set session variable '{}' in database to '{}'.", variable, (variable.equals(JWT_SESSION_VARIABLE)) ? "<value hidden for security reason>" : value);
		try (Statement stmt = conn.createStatement()) {
			// Both name and value are escaped and quoted, so a value such as it's is sent as
			// 'it''s'.
			stmt.executeUpdate("SET '" + escapeLiteral(variable) + "' = '" + escapeLiteral(value) + "'");
		} catch (SQLException e) {
			throw e;
		}
	}

	/**
	 * Unset a session variable.
	 * 
	 * @param variable
	 *            The variable to unset.
	 */
	@SuppressWarnings("unused")
	private void unsetSessionVariable(String variable) throws SQLException {
		logger.debug("Unset session variable '{}' in database.", variable);

		try (Statement stmt = conn.createStatement()) {
			stmt.executeUpdate("UNSET '" + escapeLiteral(variable) + "'");
		} catch (SQLException e) {
			throw e;
		}
	}

	/**
	 * Doubles single quotes so the text stays inside an SQL string literal.
	 */
	private static String escapeLiteral(String text) {
		// Example: a'b becomes a''b. A null text is returned as null.
		return text == null ? null : text.replace("'", "''");
	}

	/**
	 * Gets the database connector, creating it on first use.
	 * 
	 * @return The database connector.
	 */
	private static synchronized DatabaseConnector getConnector() throws ClassNotFoundException, NamingException, CredentialsNotFoundException, ServiceEnvironmentEntryNotFoundException {
		// The connector is static and created once; every later call returns the same instance.
		if (connector == null) {
			logger.debug("No database connector exists yet, creating a new connector.");

			DatabaseConnectorFactory databaseConnectorFactory = new DatabaseConnectorFactory();
			connector = databaseConnectorFactory.getDatabaseConnector();
		}
		logger.debug("Returning database connector of type {}.", connector.getClass().getName());
		return connector;
	}

}
