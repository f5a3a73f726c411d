/*
 * Static access point that looks up the IConsentProvider registered with the ServiceLocator; it
 * cannot be instantiated.
 */
package de.obvara.ais;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

@SingletonProvider
public class ConsentProvider {

	static public IConsentProvider get() {
		return (IConsentProvider) ServiceLocator.get().get(IConsentProvider.class);
	}

	private ConsentProvider() {
		super();
	}

}
