package de.obvara.tools.application;

import de.obvara.tools.component.ComponentInfo;
import de.obvara.tools.reflect.ClassTools;
import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * Describes the running application: its version and the prefix of its configuration
 * properties ("cloudsuite.", as in <code>cloudsuite.data.dir</code>). {@link #get()} returns the
 * instance held by the {@link ServiceLocator}.
 */
public class ApplicationComponent {

	public static final String DEFAULT_PREFIX = "cloudsuite."; //$NON-NLS-1$

	static public ApplicationComponent get() {
		return ServiceLocator.get().get(ApplicationComponent.class);
	}

	private ComponentInfo info;

	public ApplicationComponent() {
		super();
	}

	/**
	 * The prefix of the application's configuration properties.
	 */
	public String getPrefix() {
		return DEFAULT_PREFIX;
	}

	/**
	 * The version from the manifest ("Implementation-Version") of the jar holding the
	 * application classes, or null if it has none.
	 */
	public synchronized String getVersion() {
		if (info == null) {
			info = new ComponentInfo();
			info.readFromContainer(ClassTools.getContainerResourceUrl(getClass()));
		}
		return info.getVersion();
	}

	/**
	 * The full name of the application property name, for example "cloudsuite.i18n.dir" for
	 * "i18n.dir".
	 */
	public String prefixProperty(String name) {
		return getPrefix() + name;
	}

}
