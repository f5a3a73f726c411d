/*
 * Chooses the IOSDependentConfiguration once, at class initialization. Every provider from
 * ProviderTools whose isSupported returns true replaces the current choice, so the last supported
 * one wins; if there is none, SharedConfiguration stays. Each Throwable raised while fetching or
 * asking a provider is logged at FINE and skipped.
 */
package de.obvara.tools.http.httpcomponents;

import de.obvara.tools.provider.ProviderTools;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A outlet for {@link IOSDependentConfiguration} objects. The last supported
 * object found among the registered providers is used, defaulting to
 * {@link SharedConfiguration}.
 * 
 */
public class OSDependentConfigurationOutlet {

	private static IOSDependentConfiguration Active = new SharedConfiguration();
	private static final Logger Log = PACKAGE.Log;

	static {
		for (Iterator iter = ProviderTools
				.providers(IOSDependentConfiguration.class); iter.hasNext();) {
			// Catching Throwable keeps one failing provider from aborting class initialization and
			// the check of the remaining providers.
			try {
				IOSDependentConfiguration service = (IOSDependentConfiguration) iter
						.next();
				if (service.isSupported()) {
					Active = service;
					if (Log.isLoggable(Level.FINE)) {
						Log.log(Level.FINE,
								"IOSDependentConfiguration "
										+ service.getClass().getName()
										+ " registered");
					}
				}
			} catch (Throwable e) {
				if (Log.isLoggable(Level.FINE)) {
					Log.log(Level.FINE,
							"IOSDependentConfiguration not loaded ("
									+ e.getMessage() + ")");
				}
			}
		}
	}

	public static IOSDependentConfiguration get() {
		return Active;
	}

}
