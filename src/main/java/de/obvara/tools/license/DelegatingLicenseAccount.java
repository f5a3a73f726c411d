/*
 * Forwards every account operation to the account the subclass returns, fetched afresh on each
 * call, so the base account may change between calls.
 */
package de.obvara.tools.license;

import java.time.Instant;

/**
 * An account that hands every call to the account {@link #getBaseAccount()} returns at the time
 * of the call; subclasses may tell their own licence state.
 */
public abstract class DelegatingLicenseAccount implements ILicenseAccount {

	/**
	 * Called once per forwarded operation; a null result makes that operation fail with a
	 * NullPointerException.
	 */
	protected abstract ILicenseAccount getBaseAccount();

	@Override
	public int getBalance() {
		return getBaseAccount().getBalance();
	}

	@Override
	public String getLabel() {
		return getBaseAccount().getLabel();
	}

	@Override
	public LicenseProduct getLicenseProduct() {
		return getBaseAccount().getLicenseProduct();
	}

	@Override
	public LicenseProperty getLicenseProperty() {
		return getBaseAccount().getLicenseProperty();
	}

	@Override
	public EnumLicenseState getLicenseState() {
		return getBaseAccount().getLicenseState();
	}

	@Override
	public int getLimit() {
		return getBaseAccount().getLimit();
	}

	@Override
	public String getName() {
		return getBaseAccount().getName();
	}

	@Override
	public Instant getNextReset() {
		return getBaseAccount().getNextReset();
	}

	@Override
	public void setDefaultValueUnit(int value, LicensePropertyUnit unit) {
		getBaseAccount().setDefaultValueUnit(value, unit);
	}

	@Override
	public void withdraw(int units) throws LicenseException {
		// A withdrawal the base account refuses passes its LicenseException on unchanged.
		getBaseAccount().withdraw(units);
	}

	@Override
	public String toString() {
		// Shows the base account of the moment, prefixed to mark the delegation.
		return "delegating " + getBaseAccount();
	}
}
