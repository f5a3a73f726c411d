package de.obvara.tools.license;

import de.obvara.tools.locator.ILocator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The licences of one licence file, in file order. {@link LicenseTools#saveRepository} writes
 * them back unchanged, signatures included.
 */
public class LicenseRepository {

	private final List<License> licenses = new ArrayList<>();

	private final ILocator location;

	/**
	 * @param location
	 *            Where the licences come from; null for a repository built in memory.
	 */
	public LicenseRepository(ILocator location) {
		this.location = location;
	}

	/**
	 * Adds a licence; the same licence object twice is kept once.
	 */
	public synchronized void addLicense(License license) {
		if (!licenses.contains(license)) {
			licenses.add(license);
		}
	}

	public synchronized List<License> getLicenses() {
		return Collections.unmodifiableList(new ArrayList<>(licenses));
	}

	public ILocator getLocation() {
		return location;
	}

}
