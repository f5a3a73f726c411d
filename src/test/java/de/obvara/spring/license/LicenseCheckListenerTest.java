/*
 * Checks that the licence check refuses the start with an EvaluationException-free path: it throws
 * LicenseException both with no product at all and with a main product that has no licence. The
 * shared LicenseEnvironment is reset before the check and after each test.
 */
package de.obvara.spring.license;

import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.license.LicenseProduct;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The start is refused without a main product and without a licence for it.
 */
class LicenseCheckListenerTest {

	/**
	 * LicenseEnvironment.get is shared, so it is reset after each test to leave no products
	 * behind.
	 */
	@AfterEach
	void reset() {
		LicenseEnvironment.get().reset();
	}

	@Test
	void startWithoutValidLicenceIsRefused() {
		LicenseEnvironment environment = LicenseEnvironment.get();
		environment.reset();
		LicenseCheckListener listener = new LicenseCheckListener();
		// An empty environment has no main product, so the check throws.
		assertThrows(LicenseException.class, () -> listener.checkLicense(environment));
		// A main product is described with this test as its context, but no licence exists for it,
		// and the check still throws.
		LicenseProduct product = new LicenseProduct();
		product.setId("de.obvara.cloudsuite.product.gears");
		product.setMain(true);
		product.setContext(this);
		assertThrows(LicenseException.class, () -> listener.checkLicense(environment));
	}
}
