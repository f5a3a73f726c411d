package de.obvara.tools.license;

import de.obvara.tools.locator.ClassLoaderResourceLocator;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ClassLoaderTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

/**
 * Reads the licences from one place: a location (<code>classpath:license.lic</code> or a file
 * name) or a path (a licence file, or a directory whose <code>*.lic</code> files are read). A
 * loader adds itself to {@link LicenseEnvironment#get()} when created; the environment reads it
 * when licences are first asked for. A missing place gives no licences; an unreadable file is
 * logged and skipped.
 */
public class LicenseLoader {

	static public final String CLASSPATH_PREFIX = "classpath:";

	static public final String EXTENSION = ".lic";

	private String location;

	private File path;

	public LicenseLoader() {
		LicenseEnvironment.get().addLoader(this);
	}

	public String getLocation() {
		return location;
	}

	public File getPath() {
		return path;
	}

	protected List<ILocator> getLocators() {
		List<ILocator> result = new ArrayList<>();
		if (location != null && !location.isEmpty()) {
			if (location.startsWith(CLASSPATH_PREFIX)) {
				String name = location.substring(CLASSPATH_PREFIX.length());
				result.add(new ClassLoaderResourceLocator(ClassLoaderTools.defaultClassLoader(), name));
			} else {
				result.add(new FileLocator(location));
			}
		}
		if (path != null) {
			if (path.isDirectory()) {
				File[] files = path.listFiles((dir, name) -> name.endsWith(EXTENSION));
				if (files != null) {
					Arrays.sort(files);
					for (File file : files) {
						result.add(new FileLocator(file));
					}
				}
			} else {
				result.add(new FileLocator(path));
			}
		}
		return result;
	}

	/**
	 * The licences of every existing licence file of this loader, not yet verified.
	 */
	protected List<License> load() {
		List<License> result = new ArrayList<>();
		for (ILocator locator : getLocators()) {
			if (!locator.exists()) {
				PACKAGE.Log.log(Level.FINE, "no licence file " + locator);
				continue;
			}
			try {
				result.addAll(LicenseTools.loadLicense(locator));
			} catch (LicenseException e) {
				PACKAGE.Log.log(Level.WARNING, "licence file " + locator + " not read: " + e.getMessage(), e);
			}
		}
		return Collections.unmodifiableList(result);
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setPath(File path) {
		this.path = path;
	}

	@Override
	public String toString() {
		return "licence loader " + (location != null ? location : "") + (path != null ? path : "");
	}
}
