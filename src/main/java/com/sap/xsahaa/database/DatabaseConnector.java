package com.sap.xsahaa.database;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.NamingException;

/**
 * Interface to all database connectors.
 * 
 */
public interface DatabaseConnector {

	/**
	 * Acquires a database connection from the specific data source. Hides the
	 * specific connection acquisition from the rest of the application.
	 * 
	 * @return The database connection.
	 */
	public Connection getConnection()
			throws NamingException, ClassNotFoundException, SQLException, IOException;
}
