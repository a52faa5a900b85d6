/*
 * Tests how decodeLicense treats keys that carry no licence. An empty key becomes a trial that
 * lasts until the given trial-end date, while keys that are not valid give a licence that is
 * neither valid nor a trial.
 */
package com.peltalor.util.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class PatsLicenseTest {

	/**
	 * Shifts today by whole days, so a negative count gives a date in the past.
	 */
	private static Calendar daysFromNow(int days) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, days);
		return cal;
	}

	@Test
	public void emptyKeyGivesATrialUntilTheTrialEnd() {
		PatsLicense trial = PatsLicenseValidator.getLicenseValidator().decodeLicense("", daysFromNow(1));
		assertTrue(trial.isTrial());
		assertTrue(trial.isLicenseValid());
		// With the trial ending one day from now, one expiry day is left.
		assertEquals(1, trial.getExpiryDays());
		// A trial end of yesterday makes the empty-key trial invalid.
		assertFalse(PatsLicenseValidator.getLicenseValidator().decodeLicense("", daysFromNow(-1)).isLicenseValid());
	}

	@Test
	public void keyThatIsNotHexOrDecodesToNonsenseGivesNoLicence() {
		// Nonsense text is an expired licence, not an exception and not a trial.
		for (String key : new String[] { "xyz", "zz", "00112233445566778899aabbccddeeff", "not a hex key at all" }) {
			PatsLicense licence = PatsLicenseValidator.getLicenseValidator().decodeLicense(key, daysFromNow(1));
			assertFalse(key, licence.isLicenseValid());
			assertFalse(key, licence.isTrial());
		}
	}
}
