package com.sap.xsahaa.exception;

/**
 * Thrown if it can not be found the dedicated service in the service bindings.
 */
public class CredentialsNotFoundException extends Exception {

	/** Serial Version UID. */
	private static final long serialVersionUID = 1L;
	
	/** The explanatory message text. */
	private String message = null;
	
	/**
	 * Instantiates a new credentials not found exception.
	 */
	public CredentialsNotFoundException(String serviceName) {
		super();
		
		StringBuilder buffer = new StringBuilder();
		buffer.append("Credentials not found for service '");
		buffer.append(serviceName);
		buffer.append("'.");
		// The message is built once here; a null service name appears as the text null. Example:
		// service name hana gives "Credentials not found for service 'hana'."
		this.message = buffer.toString();
	}
	
	@Override
	public String getMessage() {
		return message;
	}	
}
