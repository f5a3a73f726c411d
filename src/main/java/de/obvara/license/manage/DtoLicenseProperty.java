package de.obvara.license.manage;

import de.obvara.tools.license.LicenseProperty;

/**
 * JSON view over a LicenseProperty: name, value and unit id. Every getter reads the property on
 * each call.
 */
public class DtoLicenseProperty {
	private final LicenseProperty property;

	public DtoLicenseProperty(LicenseProperty property) {
		super();
		this.property = property;
	}

	public String getName() {
		return property.getName();
	}

	/**
	 * The unit's id, null for a property without unit.
	 */
	public String getUnit() {
		return property.getUnit() == null ? null : property.getUnit().getId();
	}

	public String getValue() {
		return property.getValue();
	}
}
