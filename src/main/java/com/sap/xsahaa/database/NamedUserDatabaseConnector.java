package com.sap.xsahaa.database;

import com.sap.xsahaa.context.AuthenticationContext;
import com.sap.xsahaa.context.DeploymentContext;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.tomcat.jdbc.pool.DataSource;
import org.apache.tomcat.jdbc.pool.PoolProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NamedUserDatabaseConnector implements DatabaseConnector {
	
	private static class LruCache<K, V> extends LinkedHashMap<K, V> {
		private final int cacheSize;

		LruCache(int cacheSize) {
			// The third argument switches to access order, so get moves an entry to the end and
			// the least recently used user is evicted first.
			super(16, 0.75f, true);
			this.cacheSize = cacheSize;
		}

		@Override
		protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
			// Checked after each insert; with cacheSize 100 the map never holds more than 99
			// pools. An evicted pool is closed: its idle connections at once, those in use when
			// they are returned.
			boolean evict = this.size() >= cacheSize;
			if (evict && eldest.getValue() instanceof DataSource dataSource) {
				dataSource.close();
			}
			return evict;
		}
	}	

	/** The logging facility. */
	private static final Logger logger = LoggerFactory.getLogger(NamedUserDatabaseConnector.class);
	
	/** A pool of all existing connection pools */
	private static LruCache <String, DataSource> userPool = new LruCache<>(100);
	
	/**
	 * Instantiates a new named user database connector.
	 */
	public NamedUserDatabaseConnector() {
		logger.debug("Start initialization of NamedUserDatabaseConnector.");
	}
	
	/* (non-Javadoc)
	 * @see com.sap.xsahaa.database.DatabaseConnector#getConnection()
	 */
	@Override
	public Connection getConnection() throws SQLException {
		logger.debug("Create database connection from NamedUserDatabaseConnector data-source.");
        // The pool chosen depends on the user of the current request.
        return getDataSource().getConnection();
	}
	
	/**
	 * Synchronized because an access-ordered LinkedHashMap changes even on get, so reads also need
	 * the lock.
	 */
	private synchronized DataSource getDataSource() {
		try {
			String user = AuthenticationContext.getUser();
			DataSource dataSource = userPool.get(user);
			
			if (dataSource == null) {
				logger.info("Creating new connection pool for user " + user);
				
				PoolProperties poolProperties = HanaDataSource.getDefaultPoolProperties();	
				String jdbcUrl = DeploymentContext.getJdbcUrl();
				
				poolProperties.setUrl(jdbcUrl);
				// The user name stays empty; the database identifies the user from the JWT passed
				// as password.
				poolProperties.setUsername("");
				poolProperties.setPassword(AuthenticationContext.getJwtToken());
				
				dataSource = new DataSource(poolProperties);
				userPool.put(user, dataSource);	
			} else {
				logger.info("Found existing connection pool for user " + user);
				// The password is refreshed with the current token on each call, so new physical
				// connections use the latest JWT.
				dataSource.setPassword(AuthenticationContext.getJwtToken());
			}
			return dataSource;
		} catch (Exception e) {
			// Wrapped unchecked because getConnection declares only SQLException.
			throw new RuntimeException(e);
		}
	}
}
