/*
 * Builds licence texts by hand and runs them through LicenseTools parsing, evaluation, loading and
 * saving, and through a LicenseEnvironment fed from licence files. Each text places owner,
 * product, optional version, period and two properties between BEGIN, SIGNATURE and END markers.
 * The shared LicenseEnvironment is reset after each test, so products and licences added by one
 * test do not reach the next.
 */
package de.obvara.tools.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.tools.locator.ByteArrayLocator;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Licences without a valid signature, out of period or for another product are refused.
 */
class LicenseCheckTest {

	/**
	 * The signature argument is written verbatim on the line after the SIGNATURE marker; a null
	 * version leaves the version line out entirely.
	 */
	static String licence(String product, String version, String from, String to, String signature) {
		return LicenseTools.BEGIN + "\nowner=ACME\nproduct=" + product + "\n" + (version == null ? "" : "version=" + version + "\n")
				+ "validFrom=" + from + "\nvalidTo=" + to + "\nproperty.sign=true\nproperty.account_sign=1000/minute\n"
				+ LicenseTools.SIGNATURE + "\n" + signature + "\n" + LicenseTools.END + "\n";
	}

	/**
	 * Fails unless the text yields exactly one licence, then returns it.
	 */
	static License parse(String text) throws IOException {
		List<License> licenses = LicenseTools.parse(new StringReader(text));
		assertEquals(1, licenses.size());
		return licenses.get(0);
	}

	@AfterEach
	void reset() {
		LicenseEnvironment.get().reset();
	}

	@Test
	void licenceStatesWithoutValidSignature() throws IOException {
		Instant now = Instant.parse("2026-06-01T00:00:00Z");
		License current = parse(licence("p.a", "3", "2026-01-01", "2026-12-31", "AAAA"));
		assertEquals("ACME", current.getOwnerKey());
		assertTrue(current.isValidPeriod(now));
		// in period, right product: refused for its signature
		assertEquals(EnumLicenseState.INVALID, LicenseTools.evaluate(current, "p.a", "3.1", now));
		assertEquals(EnumLicenseState.INVALID, LicenseTools.evaluate(current, "p.a", "3.1", "sign", "true", now));
		// another product, another version, a property not held
		assertEquals(EnumLicenseState.MISSING, LicenseTools.evaluate(current, "p.b", "3.1", now));
		// Asking for version 4.0 of a licence written for version 3 gives INVALID, while another
		// product or a property the licence does not carry gives MISSING.
		assertEquals(EnumLicenseState.INVALID, LicenseTools.evaluate(current, "p.a", "4.0", now));
		assertEquals(EnumLicenseState.MISSING, LicenseTools.evaluate(current, "p.a", "3.1", "pinchange", "true", now));
		// out of its period, the last day counts fully
		License expired = parse(licence("p.a", null, "2025-01-01", "2025-12-31", "AAAA"));
		assertEquals(EnumLicenseState.EXPIRED, LicenseTools.evaluate(expired, "p.a", "3.1", now));
		// A validTo of 2025-12-31 still admits 23:59:59 UTC on that day and refuses midnight at
		// the start of the next.
		assertTrue(expired.isValidPeriod(Instant.parse("2025-12-31T23:59:59Z")));
		assertFalse(expired.isValidPeriod(Instant.parse("2026-01-01T00:00:00Z")));
		// best keeps the better of two states: EXPIRED wins over INVALID, and neither EXPIRED nor
		// MISSING counts as authorized.
		assertFalse(EnumLicenseState.EXPIRED.best(EnumLicenseState.MISSING).isAuthorized());
		assertTrue(EnumLicenseState.INVALID.best(EnumLicenseState.EXPIRED) == EnumLicenseState.EXPIRED);
	}

	@Test
	void malformedFilesAreRefusedAndSavedFilesKeepTheirSignature() throws IOException {
		// Text without a BEGIN marker, a block without a signature and a month of 13 each throw
		// LicenseException.
		assertThrows(LicenseException.class, () -> LicenseTools.parse(new StringReader("product=p.a\n")));
		assertThrows(LicenseException.class, () -> LicenseTools.parse(
				new StringReader(LicenseTools.BEGIN + "\nproduct=p.a\n" + LicenseTools.END + "\n")));
		assertThrows(LicenseException.class, () -> parse(licence("p.a", null, "2026-13-01", "2026-12-31", "AAAA")));

		String text = licence("p.a", null, "2026-01-01", "2026-12-31", "c2lnbmF0dXJl");
		// Saving the repository must reproduce the loaded text byte for byte, signature line and
		// trailing newline included.
		License license = LicenseTools.loadLicense(new ByteArrayLocator(text.getBytes(StandardCharsets.UTF_8), "a.lic"))
				.get(0);
		LicenseRepository repository = new LicenseRepository(null);
		repository.addLicense(license);
		ByteArrayLocator saved = new ByteArrayLocator("license.lic");
		LicenseTools.saveRepository(repository, saved);
		assertEquals(text, new String(saved.getBytes(), StandardCharsets.UTF_8));
	}

	@Test
	void forgedLicenceFilesGrantNothing(@TempDir Path dir) throws IOException {
		// Two files sit in the directory: a licence whose signature does not verify and one that
		// is no licence at all.
		Files.writeString(dir.resolve("a.lic"), licence("p.main", null, "2020-01-01", "2099-12-31", "AAAA"));
		Files.writeString(dir.resolve("b.lic"), "not a licence");
		LicenseEnvironment environment = LicenseEnvironment.get();
		environment.reset();
		LicenseProduct product = new LicenseProduct();
		product.setId("p.main");
		product.setMain(true);
		product.setContext(this);
		// createProduct with this context and id p.main returns the very product configured above.
		assertTrue(product == LicenseTools.createProduct(this, "p.main"));
		LicenseLoader loader = new LicenseLoader();
		loader.setPath(dir.toFile());
		// One loader points at the directory and one at a file that does not exist; afterwards the
		// environment holds no licence.
		LicenseLoader missing = new LicenseLoader();
		missing.setPath(new File(dir.toFile(), "nothing.lic"));

		assertTrue(environment.getLicenses().isEmpty());
		assertEquals(product, environment.getLicenseProduct());
		assertEquals(EnumLicenseState.MISSING, environment.getLicenseProductState(product));
		assertEquals(EnumLicenseState.MISSING, environment.getLicensePropertyWithValueStateGlobal("sign", "true"));
		// With no accepted licence, professional authorization is refused and there is no maximum
		// value for account_sign.
		assertFalse(environment.isAuthorizedProfessional());
		assertEquals(null, LicenseEnvironment.getLicensePropertyMax("account_sign"));
		// the account keeps its default, the licence's 1000/minute does not apply
		assertEquals(0, product.getAccount("account_sign").getLimit());
		assertEquals(EnumLicenseState.MISSING, LicenseTools.getLicenseState(product, "sign", "true"));
		// An unknown product id yields the NA product, not null.
		assertEquals(LicenseProduct.NA, environment.lookupProduct("p.other"));
	}
}
