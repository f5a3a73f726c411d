package de.obvara.stage.product.signlive;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.tools.license.LicenseException;

import org.junit.jupiter.api.Test;

class SignLiveTest {

	@Test
	void withoutLicenceNothingIsSigned() {
		// no licence file is installed: the gate must stay closed
		assertFalse(SignLive.getLicenseStateSign().isAuthorized());
		assertThrows(LicenseException.class, SignLive::withdrawSign);
	}
}
