/*
 * Registers Santuario's local-filesystem resource resolver once, when the singleton from the
 * ServiceLocator is constructed; the true flag places it ahead of resolvers already registered.
 */
package de.obvara.security.method.xml.signature;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

import jakarta.annotation.PostConstruct;

import org.apache.xml.security.utils.resolver.ResourceResolver;
import org.apache.xml.security.utils.resolver.implementations.ResolverLocalFilesystem;

@SingletonProvider
public class XMLSignatureEnvironment {
	/**
	 * Return the instance of the {@link XMLSignatureEnvironment} singleton.
	 *
	 * @return The {@link XMLSignatureEnvironment} instance.
	 */
	public static synchronized XMLSignatureEnvironment get() {
		// Synchronized so that concurrent first callers share one lookup through the
		// ServiceLocator.
		return (XMLSignatureEnvironment) ServiceLocator.get().get(XMLSignatureEnvironment.class);
	}

	@PostConstruct
	public void install() {
		ResourceResolver.register(new ResolverLocalFilesystem(), true);
	}

}
