/*
 * Checks that PCClientTypes maps client names ignoring case, with an unknown name giving the same
 * value as "portal", and that a system property overrides a PCHelperConstant setting read from
 * file.
 */
package com.zallavia.paracloud.constant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class ConstantsTest {

	@Test
	void clientTypesMapKnownNamesIgnoringCaseAndUnknownToThePortal() {
		assertEquals(1, PCClientTypes.getClientType("portal"));
		assertEquals(3, PCClientTypes.getClientType("BluSync"));
		assertEquals(1, PCClientTypes.getClientType("kiosk"));
	}

	@Test
	void settingsComeFromTheFileAndASystemPropertyOverridesThem() {
		assertEquals(10, PCHelperConstant.getReportDisplayRecords());
		assertFalse(PCHelperConstant.isBrevityLogging());
		// Cleared in finally, so the override never reaches other tests.
		System.setProperty("report.display.records", "25");
		try {
			assertEquals(25, PCHelperConstant.getReportDisplayRecords());
		} finally {
			System.clearProperty("report.display.records");
		}
	}
}
