/*
 * Checks that stopping a timer that was never started throws PerformanceTimerException. It also
 * checks that the error JSON shows that exception with Type 2, its own Number 1001 and its
 * message.
 */
package com.sap.xsahaa.performance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sap.xsahaa.json.JsonErrorFormatter;

import org.junit.jupiter.api.Test;

class PerformanceTimerTest {

	@Test
	void stopWithoutStartFailsWithItsOwnErrorNumber() {
		PerformanceTimerException e = assertThrows(PerformanceTimerException.class, () -> new PerformanceTimer("EXECUTE_MDS").stop());
		assertEquals("{\"Messages\":[{\"Type\":2,\"Number\":1001,\"Text\":\"Performance timer 'EXECUTE_MDS' was stopped without being started.\"}]}",
				new JsonErrorFormatter().generateErrorMessage(e));
	}
}
