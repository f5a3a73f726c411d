/*
 * Counts how many units one named account has used against the limit of the licence property that
 * governs it. Each call fetches that property again from the environment, so a licence read later
 * or a changed default takes effect at once. Before counting, refresh restarts the count whenever
 * the unit's current period has changed.
 */
package de.obvara.tools.license;

import java.time.Instant;

/**
 * The account of one name, global or of one product, in one licence environment. It counts the
 * units used in the current period of the unit of its licence property.
 */
class LicenseAccount implements ILicenseAccount {

	private final LicenseEnvironment environment;

	private final String name;

	/**
	 * Stays null for a unit without periods, so such a count never restarts.
	 */
	private Instant periodStart;

	private final LicenseProduct product;

	private int used;

	LicenseAccount(LicenseEnvironment environment, LicenseProduct product, String name) {
		this.environment = environment;
		this.product = product;
		this.name = name;
	}

	@Override
	public synchronized int getBalance() {
		LicenseProperty property = getLicenseProperty();
		refresh(property, environment.now());
		int limit = property.getValueInt();
		// The balance is clamped at 0 if the limit falls below the used count. For example, limit
		// 5 with 7 used gives 0.
		return limit == LicenseProperty.UNLIMITED ? LicenseProperty.UNLIMITED : Math.max(0, limit - used);
	}

	@Override
	public String getLabel() {
		return name;
	}

	@Override
	public LicenseProduct getLicenseProduct() {
		return product;
	}

	@Override
	public LicenseProperty getLicenseProperty() {
		return environment.getAccountProperty(product, name);
	}

	@Override
	public EnumLicenseState getLicenseState() {
		return environment.getPropertyState(product, name, null);
	}

	@Override
	public int getLimit() {
		return getLicenseProperty().getValueInt();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Instant getNextReset() {
		return getLicenseProperty().getUnit().getPeriodEnd(environment.now());
	}

	protected String getProductId() {
		// NA maps to a null id, so the key matches the one getLicenseAccountGlobalDefault uses.
		return product == LicenseProduct.NA ? null : product.getId();
	}

	/**
	 * Starts a new count when the current period of the unit is another than the counted one.
	 */
	protected void refresh(LicenseProperty property, Instant now) {
		Instant start = property.getUnit().getPeriodStart(now);
		// For a per-minute unit at 10:05:30 the start is 10:05:00. If the stored start is
		// 10:04:00, the count restarts at 0.
		if (start != null && !start.equals(periodStart)) {
			periodStart = start;
			used = 0;
		}
	}

	@Override
	public void setDefaultValueUnit(int value, LicensePropertyUnit unit) {
		environment.getLicenseAccountDefault(getProductId(), name).setValueUnit(value, unit);
	}

	@Override
	public String toString() {
		return "licence account " + name + (product == LicenseProduct.NA ? "" : " of " + product.getId());
	}

	@Override
	public synchronized void withdraw(int units) throws LicenseException {
		LicenseProperty property = getLicenseProperty();
		refresh(property, environment.now());
		int limit = property.getValueInt();
		// With limit 1000 and 998 used, withdrawing 3 gives 1001, which throws and leaves the used
		// count unchanged.
		if (limit != LicenseProperty.UNLIMITED && used + units > limit) {
			throw new LicenseException("licence account " + name + " exhausted: " + used + " of " + limit
					+ (property.getUnit() == LicensePropertyUnit.NONE ? "" : " per " + property.getUnit().getId())
					+ " used");
		}
		used += units;
	}
}
