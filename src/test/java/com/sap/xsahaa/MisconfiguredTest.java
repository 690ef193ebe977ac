/*
 * Starts the shared embedded webapp and checks two effects of a faulty environment: a service call
 * fails with 500 and error JSON that names the missing 'hana' credentials, and a non-numeric
 * routing percent reads as 0.0.
 */
package com.sap.xsahaa;

import static com.sap.xsahaa.WebappServer.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.xsahaa.context.DeploymentContext;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A VCAP_SERVICES without a binding of the env-entry's name, and SECONDARY_ROUTING_PERCENT=abc.
 */
class MisconfiguredTest {

	@BeforeAll
	static void startWebapp() throws Exception {
		WebappServer.start();
	}

	@Test
	void aMissingBindingIsAnsweredWithTheErrorJson() throws Exception {
		HttpResponse<String> response = call("GET", "GetServerInfo", null, null);
		assertEquals(500, response.statusCode());
		assertTrue(response.body().contains("Credentials not found for service 'hana'."), response.body());
	}

	@Test
	void aNonNumericRoutingPercentGivesTheDefault() {
		// The value is read statically, without a request; 0.0 sends no call to the secondary
		// system.
		assertEquals(0.0, DeploymentContext.getSecondaryRoutingPercent());
	}
}
