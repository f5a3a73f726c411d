/*
 * Drives licence accounts against a settable clock: a global account defaulting to 10 per minute,
 * product accounts with plain, missing and unlimited defaults, and a delegating account. It also
 * compares License.parseProperty values by size. Between calls the test moves the TestClock's now
 * field forward, so refills and resets show without waiting.
 */
package de.obvara.tools.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;

import org.junit.jupiter.api.Test;

/**
 * Per-minute accounts, account defaults and the largest licence property.
 */
class LicenseAccountTest {

	/**
	 * Clock whose instant is whatever is stored in now, so a test moves time by assigning the
	 * field; withZone returns the same instance and the zone stays UTC.
	 */
	static class TestClock extends Clock {
		Instant now;

		TestClock(Instant now) {
			this.now = now;
		}

		@Override
		public ZoneId getZone() {
			return ZoneOffset.UTC;
		}

		@Override
		public Instant instant() {
			return now;
		}

		@Override
		public Clock withZone(ZoneId zone) {
			return this;
		}
	}

	@Test
	void perMinuteAccountRefillsEachMinute() {
		// Starting 20 seconds into the minute puts the refill 40 seconds later, at 10:01:00,
		// rather than a full minute after the first withdrawal.
		TestClock clock = new TestClock(Instant.parse("2026-06-01T10:00:20Z"));
		LicenseEnvironment environment = new LicenseEnvironment();
		environment.setClock(clock);
		environment.getLicenseAccountGlobalDefault("account_sign").setValueUnit(10, LicensePropertyUnit.PER_MINUTE);
		ILicenseAccount account = environment.getLicenseAccountGlobal("account_sign");
		// Repeated lookups by name return the identical account object, so withdrawals made
		// through account persist.
		assertTrue(account == environment.getLicenseAccountGlobal("account_sign"));

		account.withdraw(4);
		account.withdraw(6);
		assertEquals(0, account.getBalance());
		assertThrows(LicenseException.class, () -> account.withdraw(1));
		// Once drained, the next reset is the start of the following minute, and until then the
		// account's state reads MISSING.
		assertEquals(Instant.parse("2026-06-01T10:01:00Z"), account.getNextReset());
		assertEquals(EnumLicenseState.MISSING, account.getLicenseState());

		// Moving 40 seconds forward reaches 10:01:00, so the balance is back at the full 10;
		// asking for 11 still fails because one withdrawal cannot exceed the limit.
		clock.now = clock.now.plus(Duration.ofSeconds(40));
		assertEquals(10, account.getBalance());
		assertThrows(LicenseException.class, () -> account.withdraw(11));
		account.withdraw(10);
		assertEquals(0, account.getBalance());
	}

	@Test
	void accountsWithoutDefaultOrWithPlainUnits() {
		TestClock clock = new TestClock(Instant.parse("2026-06-01T10:00:00Z"));
		LicenseEnvironment environment = new LicenseEnvironment();
		environment.setClock(clock);
		ILicenseAccount none = environment.getLicenseAccountGlobal("account_decrypt");
		// An account with no default set has a limit of 0, so even a withdrawal of 1 throws.
		assertEquals(0, none.getLimit());
		assertThrows(LicenseException.class, () -> none.withdraw(1));

		LicenseProduct product = new LicenseProduct();
		product.setId("p.a");
		environment.addProduct(product);
		ILicenseAccount total = product.getAccount("total");
		total.setDefaultValueUnit(3, LicensePropertyUnit.NONE);
		// A default set on the product's account is visible through the environment under the
		// product id p.a.
		assertEquals(3, environment.getLicenseAccountDefault("p.a", "total").getValueInt());
		total.withdraw(3);
		clock.now = clock.now.plus(Duration.ofDays(1));
		// With unit NONE there is no reset time, and a day later the 3 already used are still
		// gone.
		assertNull(total.getNextReset());
		assertThrows(LicenseException.class, () -> total.withdraw(1));

		ILicenseAccount unlimited = product.getAccount("unlimited");
		unlimited.setDefaultValueUnit(LicenseProperty.UNLIMITED, LicensePropertyUnit.PER_MINUTE);
		// With UNLIMITED as value, a withdrawal of 1,000,000 leaves the balance at UNLIMITED.
		unlimited.withdraw(1_000_000);
		assertEquals(LicenseProperty.UNLIMITED, unlimited.getBalance());
		// The product holds two accounts here, total and unlimited, so subtracting total leaves
		// one.
		assertEquals(1, product.getAccounts().size() - 1 /* total */ );

		DelegatingLicenseAccount delegating = new DelegatingLicenseAccount() {
			@Override
			protected ILicenseAccount getBaseAccount() {
				return total;
			}
		};
		// The delegating account follows its base account total, which is exhausted, and reports
		// total's product p.a.
		assertThrows(LicenseException.class, () -> delegating.withdraw(1));
		assertEquals("p.a", delegating.getLicenseProduct().getId());
	}

	@Test
	void largestPropertyAndUnits() {
		LicenseProperty two = License.parseProperty("max", "2");
		LicenseProperty unlimited = License.parseProperty("max", "-1");
		// Any property is greater than null, and -1 ranks above 2, so the comparison is not plain
		// numeric order.
		assertTrue(two.isGreaterThan(null));
		assertTrue(unlimited.isGreaterThan(two));
		assertTrue(!two.isGreaterThan(unlimited));
		// A value such as 5/minute splits into the number 5 and the PER_MINUTE unit; an unknown
		// unit word such as fortnight throws LicenseException.
		assertEquals(LicensePropertyUnit.PER_MINUTE, License.parseProperty("account", "5/minute").getUnit());
		assertEquals(5, License.parseProperty("account", "5/minute").getValueInt());
		assertThrows(LicenseException.class, () -> License.parseProperty("account", "5/fortnight"));
	}
}
