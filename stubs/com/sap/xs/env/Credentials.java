/*
 * Stand-in for SAP's xs-env library, which is the product maker's and not taken from a registry:
 * the credentials of one service binding, as VcapServices reads them.
 */
package com.sap.xs.env;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The "credentials" object of a service binding.
 */
public class Credentials {

	private final JsonObject credentials;

	Credentials(JsonObject credentials) {
		this.credentials = credentials;
	}

	/** @return The "url" credential, or null. */
	public String getUrl() {
		return get("url");
	}

	/** @return The "user" credential, or null. */
	public String getUser() {
		return get("user");
	}

	/** @return The "password" credential, or null. */
	public String getPassword() {
		return get("password");
	}

	private String get(String name) {
		JsonElement value = credentials.get(name);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}
}
