/*
 * Supplies deployment settings from the process environment and from JNDI. Static methods delegate
 * to one shared instance whose protected methods do the reading. Variables are therefore read anew
 * on every call and nothing is cached. Database credentials take two steps: a JNDI entry names the
 * service, then that name is looked up in the VCAP_SERVICES JSON.
 */
package com.sap.xsahaa.context;

import com.sap.xs.env.Credentials;
import com.sap.xs.env.VcapServices;
import com.sap.xsahaa.exception.CredentialsNotFoundException;
import com.sap.xsahaa.exception.ServiceEnvironmentEntryNotFoundException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeploymentContext {
	private static final Logger logger = LoggerFactory.getLogger(DeploymentContext.class);


	private static final String vcapVariableName = "VCAP_SERVICES";
	private static final String serviceEnvironmentEntryName = "java:comp/env/serviceName";
	private static final String secondaryRoutingPercentVariableName = "SECONDARY_ROUTING_PERCENT";
	private static final String namedUserVariableName = "USE_NAMED_USER";
	private static final String jwtVariableName = "PERSONALIZE_JWT";



	/**
	 * Created when the class loads; getInstance always returns this object.
	 */
	protected static final DeploymentContext instance = new DeploymentContext();

	/**
	 * Parses the VCAP_SERVICES variable anew on each call; nothing is kept between calls.
	 */
	public static VcapServices getVcapServices() throws IllegalArgumentException {
		return VcapServices.from(System.getenv(vcapVariableName));
	}

	/**
	 * USE_NAMED_USER and PERSONALIZE_JWT follow the rule of getBooleanEnvironmentVariable and
	 * default to false.
	 */
	public static boolean useNamedUser() {
		return getInstance().useNamedUserInternal();
	}

	public static boolean isPersonalizeJwt() {
		return getInstance().isPersonalizeJwtInternal();
	}

	public static double getSecondaryRoutingPercent() {
		return getInstance().getSecondaryRoutingPercentInternal();
	}

	protected static DeploymentContext getInstance() {
	    return instance;
	}

	public static String getJdbcUrl() throws NamingException, CredentialsNotFoundException, ServiceEnvironmentEntryNotFoundException {
		return getDbCredentials().getUrl();
	}

	public static Credentials getDbCredentials() throws NamingException, CredentialsNotFoundException, ServiceEnvironmentEntryNotFoundException {
		logger.info("Start getting the database credentials from JVM context.");

		logger.debug("Getting JVM context.");
        Context ctx = new InitialContext();

		logger.debug("Getting Service Name using JNDI look up of environment entry '{}' in JVM context.", serviceEnvironmentEntryName);
		// The JNDI entry must hold a String; any other type fails this cast with
		// ClassCastException.
		String serviceName = (String)ctx.lookup(serviceEnvironmentEntryName);
		// A null lookup result is reported with the entry name, and missing credentials below with
		// the service name, so the exception shows which step failed.
		if(serviceName == null) {
			throw new ServiceEnvironmentEntryNotFoundException(serviceEnvironmentEntryName);
		}

		logger.debug("Getting credentials for Service Name '{}'.", serviceName);
        Credentials credentials =getVcapServices().getCredentials(serviceName);
		if(credentials == null) {
			throw new CredentialsNotFoundException(serviceName);
		}

		logger.info("Database credentials were successfully extracted from JVM context.");
		return credentials;
	}

	protected boolean useNamedUserInternal() {
		return getBooleanEnvironmentVariable(namedUserVariableName);
	}

	protected boolean isPersonalizeJwtInternal() {
		return getBooleanEnvironmentVariable(jwtVariableName);
	}

	protected double getSecondaryRoutingPercentInternal() {
		long defaultValue = 0;
		long configValue = getInstance().getLongEnvironmentVariable(secondaryRoutingPercentVariableName);

		// Maps 1 to 100 to a fraction: 25 gives 0.25 and 100 gives 1.0. Zero, unset, no number,
		// negative or above 100 all give 0.0.
		if(configValue > 0 && configValue <= 100) {
			logger.debug("Value found in environment for '{}': {}", secondaryRoutingPercentVariableName, configValue);
			return ((double) configValue) / 100;
		}

		// Only values below 0 or above 100 warn here, for example 150. Zero, unset or unparsable
		// input skips this and logs just the debug line below.
		if(configValue < 0 || configValue > 100) {
			logger.warn("Percent must be between [0, 100] for '{}', using default value {}.", secondaryRoutingPercentVariableName, defaultValue);
		}

		logger.debug("No value found for '{}', using default value {}.", secondaryRoutingPercentVariableName, defaultValue);
		// The long default widens to the double 0.0 on return.
		return defaultValue;
	}

	protected boolean getBooleanEnvironmentVariable(String name) {
		String environmentVariable = getEnvironmentVariable(name);
		if(environmentVariable != null) {
			// Only the exact lowercase text true, with surrounding spaces ignored, gives true: "
			// true " is true, while TRUE, yes or 1 are false.
			boolean value = environmentVariable.trim().equals("true");
			logger.debug("Boolean value found in environment for '{}': {}", name, value);
			return value;
		}

		logger.debug("No boolean value found in environment for '{}', using default value {}.", name, false);
		return false;
	}

	protected String getEnvironmentVariable(String name) {
		return System.getenv(name);
	}

	private long getLongEnvironmentVariable(String name) {
		long defaultValue = 0;
		String environmentVariable = getEnvironmentVariable(name);
		if(environmentVariable != null) {
			// The string is trimmed, as for booleans; a value that is still no number gives the
			// default value.
			try {
				// parseLong accepts a leading sign, so +25 gives 25 and -5 gives -5, while 25% or
				// 2.5 throw and fall back to 0.
				long value = Long.parseLong(environmentVariable.trim());
				logger.debug("Long value found in environment for '{}': {}", name, value);
				return value;
			} catch (NumberFormatException e) {
				logger.warn("Value '{}' for '{}' is no number, using default value {}.", environmentVariable, name, defaultValue);
			}
		}

		logger.debug("No long value found in environment for '{}', using default value {}.", name, defaultValue);
		return defaultValue;
	}
}
