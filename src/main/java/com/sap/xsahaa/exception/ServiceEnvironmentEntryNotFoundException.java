package com.sap.xsahaa.exception;

/**
 * Thrown if it can not be found the dedicated service environment entry for the service extension in the service bindings.
 */
public class ServiceEnvironmentEntryNotFoundException extends Exception {

	/** Serial Version UID. */
	private static final long serialVersionUID = 1L;
	
	/** The explanatory message text. */
	private String message = null;
	
	/**
	 * Instantiates a new no service environment entry found exception.
	 */
	public ServiceEnvironmentEntryNotFoundException(String serviceEnvironmentEntryName) {
		super();
		
		StringBuilder buffer = new StringBuilder();
		buffer.append("Environment entry '");
		buffer.append(serviceEnvironmentEntryName);
		buffer.append("' not found for the HDI container service.");
		// The message is built once at construction and returned unchanged by getMessage. Example:
		// entry name url gives "Environment entry 'url' not found for the HDI container service."
		this.message = buffer.toString();
	}
	
	@Override
	public String getMessage() {
		return message;
	}	
}
