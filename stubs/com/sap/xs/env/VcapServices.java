/*
 * Stand-in for SAP's xs-env library, which is the product maker's and not taken from a registry:
 * a small, real reader of the VCAP_SERVICES environment variable. Only the members this project
 * calls are here.
 */
package com.sap.xs.env;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * The service bindings: an object of service lists whose entries have a "name" and "credentials".
 */
public class VcapServices {

	private final Map<String, List<JsonObject>> services;

	private VcapServices(Map<String, List<JsonObject>> services) {
		this.services = services;
	}

	/**
	 * Parses the service bindings.
	 *
	 * @param json
	 *            The content of VCAP_SERVICES.
	 * @return The service bindings.
	 * @throws IllegalArgumentException
	 *             If the JSON is null or malformed.
	 */
	public static VcapServices from(String json) throws IllegalArgumentException {
		Map<String, List<JsonObject>> services;
		try {
			services = new Gson().fromJson(json, new TypeToken<Map<String, List<JsonObject>>>() {}.getType());
		} catch (JsonParseException e) {
			throw new IllegalArgumentException("VCAP_SERVICES is malformed: " + e.getMessage(), e);
		}
		if (services == null) {
			throw new IllegalArgumentException("VCAP_SERVICES is not set.");
		}
		return new VcapServices(services);
	}

	/**
	 * Gets the credentials of the service entry with the given name.
	 *
	 * @param serviceName
	 *            The "name" of the service entry.
	 * @return Its credentials, or null if no entry of that name has any.
	 */
	public Credentials getCredentials(String serviceName) {
		for (List<JsonObject> entries : services.values()) {
			for (JsonObject entry : entries) {
				JsonElement name = entry.get("name");
				if (name != null && name.isJsonPrimitive() && name.getAsString().equals(serviceName)
						&& entry.get("credentials") instanceof JsonObject) {
					return new Credentials(entry.getAsJsonObject("credentials"));
				}
			}
		}
		return null;
	}
}
