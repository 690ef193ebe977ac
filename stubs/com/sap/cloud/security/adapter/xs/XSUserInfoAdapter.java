/*
 * Stand-in for SAP's security library (the XSUAA sign-in service's client), which is the product
 * maker's and not rebuilt: the user information of an access token.
 */
package com.sap.cloud.security.adapter.xs;

import com.sap.cloud.security.token.AccessToken;
import com.sap.xsa.security.container.XSUserInfoException;

/**
 * The user information of an access token.
 */
public class XSUserInfoAdapter {

	private final AccessToken token;

	public XSUserInfoAdapter(AccessToken token) {
		this.token = token;
	}

	/**
	 * @return The token HANA logs on with: the encoded JWT itself.
	 */
	public String getHdbToken() throws XSUserInfoException {
		return token.getTokenValue();
	}
}
