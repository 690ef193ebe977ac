/*
 * Stand-in for SAP's security library (the XSUAA sign-in service's client), which is the product
 * maker's and not rebuilt: the token is decoded, not verified. Checking its signature is the
 * sign-in service's work.
 */
package com.sap.cloud.security.token;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * An access token made from an encoded JWT (header.payload.signature).
 */
public class AccessToken {

	private final String tokenValue;

	private final JsonObject claims;

	/**
	 * Decodes the JWT's payload.
	 *
	 * @param encodedJwt
	 *            The encoded JWT.
	 * @throws IllegalArgumentException
	 *             If the value is no decodable JWT.
	 */
	public AccessToken(String encodedJwt) throws IllegalArgumentException {
		String[] parts = encodedJwt.split("\\.", -1);
		if (parts.length != 3) {
			throw new IllegalArgumentException("The token is no JWT: it has not three parts.");
		}
		try {
			String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
			this.claims = JsonParser.parseString(payload).getAsJsonObject();
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("The token is no JWT: its payload is no JSON object.", e);
		}
		this.tokenValue = encodedJwt;
	}

	/** @return The encoded JWT. */
	public String getTokenValue() {
		return tokenValue;
	}

	/**
	 * @param name
	 *            The claim's name, e.g. "user_name".
	 * @return The claim as a string, or null if the token has none.
	 */
	public String getClaimAsString(String name) {
		JsonElement claim = claims.get(name);
		return claim == null || claim.isJsonNull() ? null : claim.getAsString();
	}
}
