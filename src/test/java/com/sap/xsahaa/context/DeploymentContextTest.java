/*
 * Checks how DeploymentContext reads a boolean setting, with its environment lookup replaced by a
 * fixed map.
 */
package com.sap.xsahaa.context;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

class DeploymentContextTest {

	@Test
	void onlyTrueAfterTrimmingTurnsASettingOn() {
		// The expected results show that trimming applies but case does: " true " turns the
		// setting on, "TRUE" and "1" do not, and an unset name reads as false.
		Map<String, String> environment = Map.of("SPACED", " true ", "UPPER", "TRUE", "ONE", "1");
		DeploymentContext context = new DeploymentContext() {
			@Override
			protected String getEnvironmentVariable(String name) {
				return environment.get(name);
			}
		};
		assertTrue(context.getBooleanEnvironmentVariable("SPACED"));
		assertFalse(context.getBooleanEnvironmentVariable("UPPER"));
		assertFalse(context.getBooleanEnvironmentVariable("ONE"));
		assertFalse(context.getBooleanEnvironmentVariable("UNSET"));
	}
}
