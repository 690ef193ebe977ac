/*
 * Exercises the webapp with named users: each call carries an unsigned JWT from WebappServer.jwt.
 * The tests check that the session user and the application user follow the token, that
 * GetResponse reports the secondary system, and that a call without a token fails with the error
 * JSON.
 */
package com.sap.xsahaa;

import static com.sap.xsahaa.WebappServer.call;
import static com.sap.xsahaa.WebappServer.json;
import static com.sap.xsahaa.WebappServer.jwt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Calls the service with USE_NAMED_USER=true, PERSONALIZE_JWT=true and SECONDARY_ROUTING_PERCENT=100.
 */
class NamedUserTest {

	@BeforeAll
	static void startWebapp() throws Exception {
		WebappServer.start();
	}

	@Test
	void eachNamedUserGetsItsOwnPersonalizedSession() throws Exception {
		// ALICE comes twice, so a session still tied to BOB would show up as a wrong user name.
		for (String user : new String[] { "ALICE", "BOB", "ALICE" }) {
			JsonObject heartBeat = json(call("GET", "HeartBeat", null, jwt(user)));
			assertEquals(user, heartBeat.get("userName").getAsString());
			assertEquals(user, heartBeat.get("applicationUser").getAsString());
		}
	}

	@Test
	void getResponseRunsOnTheSecondarySystem() throws Exception {
		HttpResponse<String> response = call("POST", "GetResponse", "{\"Analytics\":{}}", jwt("ALICE"));
		assertEquals(200, response.statusCode());
		assertEquals("secondary", json(response).get("System").getAsString());
	}

	@Test
	void aCallWithoutTokenIsAnsweredWithTheErrorJson() throws Exception {
		HttpResponse<String> response = call("GET", "GetServerInfo", null, null);
		assertEquals(500, response.statusCode());
		assertTrue(json(response).has("Messages"));
	}
}
