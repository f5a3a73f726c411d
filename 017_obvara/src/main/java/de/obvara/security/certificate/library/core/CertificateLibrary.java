/*
 * Static access point that resolves the current ICertificateLibrary implementation through the
 * service locator on every call.
 */
package de.obvara.security.certificate.library.core;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

@SingletonProvider
public class CertificateLibrary {

	public static ICertificateLibrary get() {
		return ServiceLocator.get().get(ICertificateLibrary.class);
	}

}
