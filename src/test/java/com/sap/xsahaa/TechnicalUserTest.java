/*
 * Exercises the webapp with the binding's technical user and no secondary routing. Server info
 * names SBSS_TEST and the application path, and GetResponse echoes the request from the primary
 * system. HeartBeat hides the user, and failures come back as error JSON with 404, 500 or 401.
 */
package com.sap.xsahaa;

import static com.sap.xsahaa.WebappServer.call;
import static com.sap.xsahaa.WebappServer.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Calls the service with the binding's technical user (SBSS_TEST) and SECONDARY_ROUTING_PERCENT=0.
 */
class TechnicalUserTest {

	@BeforeAll
	static void startWebapp() throws Exception {
		WebappServer.start();
	}

	@Test
	void getServerInfoAnswersWithTheServerInformation() throws Exception {
		HttpResponse<String> response = call("GET", "GetServerInfo", null, null);
		assertEquals(200, response.statusCode());
		JsonObject session = json(response).getAsJsonObject("Session");
		assertEquals("SBSS_TEST", session.get("User").getAsString());
		assertEquals("sap.bc.ina.service.v2", session.get("Application").getAsString());
	}

	@Test
	void getResponseRunsOnThePrimarySystem() throws Exception {
		String request = "{\"Analytics\":{\"DataSource\":{\"ObjectName\":\"SALES\"}}}";
		HttpResponse<String> response = call("POST", "GetResponse", request, null);
		assertEquals(200, response.statusCode());
		assertEquals("primary", json(response).get("System").getAsString());
		// Comparing parsed trees rather than strings makes the check independent of whitespace and
		// key order in the server's output.
		assertEquals(JsonParser.parseString(request), json(response).get("Request"));
	}

	@Test
	void heartBeatHidesTheTechnicalUser() throws Exception {
		JsonObject heartBeat = json(call("GET", "HeartBeat", null, null));
		// Without a token the heartbeat masks the technical user's name and gives applicationUser
		// as JSON null.
		assertEquals("<technical user>", heartBeat.get("userName").getAsString());
		assertEquals("sap.bc.ina.service.v2", heartBeat.get("applicationName").getAsString());
		assertTrue(heartBeat.get("applicationUser").isJsonNull());
		assertTrue(heartBeat.get("URL").getAsString().endsWith("/sap/bc/ina/service/v2/HeartBeat"));
	}

	@Test
	void failuresAreAnsweredWithTheErrorJson() throws Exception {
		// GetCatalog has no mapping, so the catch-all handler answers 404 with Type 2 and Number
		// 0.
		HttpResponse<String> unknown = call("GET", "GetCatalog", null, null);
		assertEquals(404, unknown.statusCode());
		assertEquals("{\"Messages\":[{\"Type\":2,\"Number\":0,\"Text\":\"Analytics Handler not implemented.\"}]}", unknown.body());

		// The truncated body reaches the MDS call, and its SQLException becomes a 500 that carries
		// the engine's message.
		HttpResponse<String> malformed = call("POST", "GetResponse", "{\"Analytics\":", null);
		assertEquals(500, malformed.statusCode());
		assertTrue(json(malformed).getAsJsonArray("Messages").get(0).getAsJsonObject().get("Text").getAsString().startsWith("MDS: the InA request is no JSON"));

		// A value with no dots fails AccessToken's three-part check inside the filter, which
		// answers 401 before any controller runs.
		HttpResponse<String> notAJwt = call("GET", "HeartBeat", null, "not-a-jwt");
		assertEquals(401, notAJwt.statusCode());
		assertEquals(2, json(notAJwt).getAsJsonArray("Messages").get(0).getAsJsonObject().get("Type").getAsInt());
	}
}
