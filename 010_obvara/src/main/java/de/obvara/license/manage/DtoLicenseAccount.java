/*
 * Exposes an ILicenseAccount's balance, limit, label, next reset time and product, property and
 * unit ids as a JSON-friendly view. The account is read on every getter call.
 */
package de.obvara.license.manage;

import de.obvara.tools.license.ILicenseAccount;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

public class DtoLicenseAccount {
	private final ILicenseAccount account;

	public DtoLicenseAccount(ILicenseAccount account) {
		super();
		this.account = account;
	}

	public int getBalance() {
		return account.getBalance();
	}

	public String getLabel() {
		return account.getLabel();
	}

	public int getLimit() {
		return account.getLimit();
	}

	public String getNextReset() {
		// Returns null when no reset time is set. Otherwise it formats the time as an ISO
		// date-time in the JVM's default zone, so the output depends on the host time zone.
		return account.getNextReset() == null ? null
				: DateTimeFormatter.ISO_DATE_TIME.withZone(ZoneId.systemDefault())
						.format(account.getNextReset());
	}

	public String getProduct() {
		return account.getLicenseProduct().getId();
	}

	public String getProperty() {
		return account.getName();
	}

	public String getUnit() {
		return account.getLicenseProperty().getUnit().getId();
	}
}
