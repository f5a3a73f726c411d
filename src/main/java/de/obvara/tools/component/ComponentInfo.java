package de.obvara.tools.component;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Version data of a component, read from the manifest of the jar or directory holding it.
 */
public class ComponentInfo {

	/** Manifest attribute holding the build number. */
	public static final String ATTR_BUILD = "Implementation-Build"; //$NON-NLS-1$

	/** Manifest attribute holding the build time. */
	public static final String ATTR_TIMESTAMP = "Build-Timestamp"; //$NON-NLS-1$

	private String build;

	private String timestamp;

	private String version;

	public ComponentInfo() {
		super();
	}

	public String getBuild() {
		return build;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * Read version ("Implementation-Version"), build and timestamp from the manifest of the
	 * container (a jar file or a class directory). Values not found stay null; a null or
	 * unreadable container changes nothing.
	 */
	public void readFromContainer(URL container) {
		if (container == null) {
			return;
		}
		Manifest manifest = null;
		try {
			File file = new File(container.toURI());
			if (file.isDirectory()) {
				File mf = new File(file, JarFile.MANIFEST_NAME);
				if (mf.isFile()) {
					try (InputStream is = mf.toURI().toURL().openStream()) {
						manifest = new Manifest(is);
					}
				}
			} else if (file.isFile()) {
				try (JarFile jar = new JarFile(file)) {
					manifest = jar.getManifest();
				}
			}
		} catch (IOException | IllegalArgumentException | java.net.URISyntaxException e) {
			return;
		}
		if (manifest == null) {
			return;
		}
		Attributes attributes = manifest.getMainAttributes();
		version = attributes.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
		build = attributes.getValue(ATTR_BUILD);
		timestamp = attributes.getValue(ATTR_TIMESTAMP);
	}

}
