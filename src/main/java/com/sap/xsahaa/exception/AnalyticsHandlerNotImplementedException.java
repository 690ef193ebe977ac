/*
 * Exception whose message is always the fixed text below; no custom message can be supplied.
 */
package com.sap.xsahaa.exception;

public class AnalyticsHandlerNotImplementedException extends Exception {

	/** Serial Version UID. */
	private static final long serialVersionUID = 1L;
	
	@Override
	public String getMessage() {
		return "Analytics Handler not implemented.";
	}

}
