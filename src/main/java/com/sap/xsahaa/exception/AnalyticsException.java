package com.sap.xsahaa.exception;

/**
 * Analytics Exception
 * Abstract exception that provides an enriched message and a number.
 */
public abstract class AnalyticsException extends Exception {

	/** Serial Version UID. */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Gets an enriched message from implementing exception.
	 *
	 * @return enriched message
	 */
	@Override
	public abstract String getMessage();
	
	/**
	 * Gets the number.
	 *
	 * @return the number
	 */
	public abstract int getNumber();
}
