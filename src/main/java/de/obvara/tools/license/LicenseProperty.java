package de.obvara.tools.license;

/**
 * A named value granted by a licence (<code>sign=true</code>, <code>batchsize=50</code>,
 * <code>account_sign=1000/minute</code>), or the default of an account that applies while no
 * licence grants it. An int value of -1 means unlimited.
 */
public class LicenseProperty {

	public static final int UNLIMITED = -1;

	private final String name;

	private LicensePropertyUnit unit = LicensePropertyUnit.NONE;

	private String value;

	public LicenseProperty(String name) {
		this.name = name;
	}

	public LicenseProperty(String name, String value, LicensePropertyUnit unit) {
		this.name = name;
		this.value = value;
		this.unit = unit == null ? LicensePropertyUnit.NONE : unit;
	}

	public String getName() {
		return name;
	}

	public LicensePropertyUnit getUnit() {
		return unit;
	}

	public String getValue() {
		return value;
	}

	/**
	 * The value as int; a missing or non numeric value counts as 0, so it grants nothing.
	 */
	public int getValueInt() {
		if (value == null) {
			return 0;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * True when the int value of this is larger than the one of <code>other</code>, unlimited (-1)
	 * being the largest.
	 */
	boolean isGreaterThan(LicenseProperty other) {
		if (other == null) {
			return true;
		}
		int mine = getValueInt();
		int theirs = other.getValueInt();
		if (theirs == UNLIMITED) {
			return false;
		}
		return mine == UNLIMITED || mine > theirs;
	}

	public synchronized void setValueUnit(int value, LicensePropertyUnit unit) {
		this.value = Integer.toString(value);
		this.unit = unit == null ? LicensePropertyUnit.NONE : unit;
	}

	@Override
	public String toString() {
		return name + "=" + value + (unit == LicensePropertyUnit.NONE ? "" : "/" + unit.getId());
	}
}
