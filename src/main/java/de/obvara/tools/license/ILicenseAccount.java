package de.obvara.tools.license;

import java.time.Instant;

/**
 * A licence account: the units an operation may use, as granted by the licence property of the
 * account's name (for example <code>account_sign=1000/minute</code>) or, while no valid licence
 * grants it, by the account's default. A per-minute account is filled again at the start of each
 * clock minute. A limit of -1 is unlimited.
 */
public interface ILicenseAccount extends ILicenseStateSupport {

	/**
	 * The units left in the current period; -1 when unlimited.
	 */
	public int getBalance();

	public String getLabel();

	/**
	 * The product the account belongs to; {@link LicenseProduct#NA} for a global account.
	 */
	public LicenseProduct getLicenseProduct();

	/**
	 * The property that currently sets the limit and unit.
	 */
	public LicenseProperty getLicenseProperty();

	/**
	 * The units per period (or in total for a unit without periods); -1 when unlimited.
	 */
	public int getLimit();

	public String getName();

	/**
	 * When the balance is filled again; null for a unit without periods.
	 */
	public Instant getNextReset();

	/**
	 * Sets the default that applies while no valid licence grants the account.
	 */
	public void setDefaultValueUnit(int value, LicensePropertyUnit unit);

	/**
	 * Takes <code>units</code> from the balance.
	 *
	 * @throws LicenseException
	 *             The balance of the current period is too low.
	 */
	public void withdraw(int units) throws LicenseException;

}
