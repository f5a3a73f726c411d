/*
 * Wraps a License as a read-only view whose getters form the JSON shape of a license. Each getter
 * forwards to the wrapped license at call time instead of copying values.
 */
package de.obvara.license.manage;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.obvara.tools.license.License;
import de.obvara.tools.license.LicenseProperty;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DtoLicense {
	private final License license;

	public DtoLicense(License license) {
		super();
		this.license = license;
	}

	public String getOwner() {
		return license.getOwnerKey();
	}

	public String getProductId() {
		return license.getProductId();
	}

	public String getProductVersion() {
		return license.getProductVersion();
	}

	public List<DtoLicenseProperty> getProperties() {
		// Builds a new list on each call by draining the license's property iterator and wrapping
		// each entry in DtoLicenseProperty. An empty iterator yields an empty list.
		Iterator<LicenseProperty> it = license.getProperties();
		List<DtoLicenseProperty> result = new ArrayList<>();
		while (it.hasNext()) {
			result.add(new DtoLicenseProperty(it.next()));
		}
		return result;
	}

	/**
	 * This is excluded from JSON and maps the validity period to an actuator status string. For
	 * example, a license outside its period gives DOWN.
	 */
	@JsonIgnore
	public String getStatusCode() {
		return license.isValidPeriod() ? "UP" : "DOWN";
	}

	public String getValidFrom() {
		return license.getValidFromString();
	}

	public String getValidTo() {
		return license.getValidToString();
	}

	/**
	 * Uses the same test as getStatusCode, but exposes it in the JSON as a boolean.
	 */
	public boolean isValid() {
		return license.isValidPeriod();
	}

}
