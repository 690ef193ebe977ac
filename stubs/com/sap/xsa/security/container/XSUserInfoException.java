/*
 * Stand-in for SAP's security library (the XSUAA sign-in service's client), which is the product
 * maker's and not rebuilt: the error of reading user information from a token.
 */
package com.sap.xsa.security.container;

/**
 * Thrown if user information cannot be read from a token.
 */
public class XSUserInfoException extends Exception {

	/** Serial Version UID. */
	private static final long serialVersionUID = 1L;
}
