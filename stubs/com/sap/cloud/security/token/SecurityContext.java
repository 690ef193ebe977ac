/*
 * Stand-in for SAP's security library (the XSUAA sign-in service's client), which is the product
 * maker's and not rebuilt: it holds the access token of the request on the current thread.
 */
package com.sap.cloud.security.token;

/**
 * The access token of the current thread's request.
 */
public final class SecurityContext {

	private static final ThreadLocal<AccessToken> accessToken = new ThreadLocal<>();

	private SecurityContext() {
	}

	/** @return The current thread's access token, or null. */
	public static AccessToken getAccessToken() {
		return accessToken.get();
	}

	/** Binds the token to the current thread, for one request. */
	public static void setToken(AccessToken token) {
		accessToken.set(token);
	}

	/** Removes the current thread's token. */
	public static void clear() {
		accessToken.remove();
	}
}
