package com.sap.xsahaa;

import static com.sap.xsahaa.WebappServer.call;
import static com.sap.xsahaa.WebappServer.json;
import static com.sap.xsahaa.WebappServer.jwt;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The binding's technical user (SBSS_TEST) with PERSONALIZE_JWT=true.
 */
class PersonalizedTest {

	@BeforeAll
	static void startWebapp() throws Exception {
		WebappServer.start();
	}

	@Test
	void aFailedPersonalizationGivesItsConnectionBack() throws Exception {
		// As many calls without a token as the pool has connections.
		for (int i = 0; i < 100; i++) {
			assertEquals(500, call("GET", "HeartBeat", null, null).statusCode());
		}
		assertEquals("ALICE", json(call("GET", "HeartBeat", null, jwt("ALICE"))).get("applicationUser").getAsString());
	}
}
