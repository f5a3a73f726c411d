/*
 * Builds the license file that is handed to bridge participants. A static initializer collects the
 * licenses of the license environment, then those of a demo file on the class path, keeps only
 * those for the bridge product whose validity period holds, and serializes them once into an
 * in-memory locator. getLicenses returns that cached locator when no extra licenses are given, and
 * otherwise serializes a new repository that holds the kept licenses plus the extras.
 */
package de.obvara.cloudsuite.meeting.bridglet;

import de.obvara.tools.license.License;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.license.LicenseRepository;
import de.obvara.tools.license.LicenseTools;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ClassLoaderResourceLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ClassLoaderTools;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BridgletLicenseTools {
	private static final Logger Log = LoggerFactory
			.getLogger(BridgletLicenseTools.class);

	/**
	 * A license is kept only if its product id equals this value.
	 */
	private static final String PRODUCT_BRIDGE = "de.obvara.stage.product.bridge";

	private static final Collection<License> LICENSES;

	private static final ILocator LICENSES_SERIALIZED;

	static {
		Stream<License> seed = LicenseEnvironment.get().getLicenses().stream();

		seed = Stream.concat(seed, loadDemoLicenses().stream());

		// The period check runs once, when the class is initialized, so the set is fixed from then
		// on for as long as the class stays loaded.
		LICENSES = seed
				.filter(l -> PRODUCT_BRIDGE.equals(l.getProductId()))
				.filter(License::isValidPeriod)
				.collect(Collectors.toUnmodifiableSet());

		// Cached result for the common case of no additional licenses, shared by all callers.
		LICENSES_SERIALIZED = createLicensesSerialized(Collections.emptySet());
	}

	private static ILocator createLicensesSerialized(
			Collection<License> additionalLicenses) {
		LicenseRepository repository = new LicenseRepository(null);

		// Filtered base licenses go in first and the caller's extras after them.
		LICENSES.forEach(l -> repository.addLicense(l));
		additionalLicenses.forEach(l -> repository.addLicense(l));

		ILocator licensesSerialized = new ByteArrayLocator("license.lic");
		try {
			// On an IOException the warning is logged and the locator is still returned.
			LicenseTools.saveRepository(repository, licensesSerialized);
		} catch (IOException ex) {
			Log.warn(ex.getMessage(), ex);
		}
		return licensesSerialized;
	}

	public static ILocator getLicenses(Collection<License> additionalLicenses) {
		// additionalLicenses must not be null. An empty collection reuses the cached locator, and
		// each non-empty call serializes a new one.
		if (additionalLicenses.isEmpty()) {
			return LICENSES_SERIALIZED;
		}
		return createLicensesSerialized(additionalLicenses);
	}

	private static Collection<License> loadDemoLicenses() {
		ILocator locator = new ClassLoaderResourceLocator(
				ClassLoaderTools.defaultClassLoader(), "bridge-test.lic");
		try {
			return LicenseTools.loadLicense(locator);
		} catch (LicenseException ex) {
			// A LicenseException is logged and replaced by an empty set, so the static initializer
			// continues with the environment licenses alone.
			Log.warn(ex.getMessage(), ex);
			return Collections.emptySet();
		}
	}
}
