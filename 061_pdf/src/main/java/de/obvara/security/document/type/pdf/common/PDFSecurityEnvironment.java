/*
 * Holds the single process-wide PDF security configuration, reached through get(). Signature
 * decorator factories are looked up on the first request and then cached. The transient locator
 * factory is the one set explicitly or, when none is set, is fetched from the service locator on
 * each call.
 */
package de.obvara.security.document.type.pdf.common;

import de.obvara.security.document.type.pdf.signature.ISignatureDecorator;
import de.obvara.tools.component.SingletonClass;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.locator.ITransientLocatorFactory;
import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * An environment that provides configuration for PDF
 */
@SingletonClass
public class PDFSecurityEnvironment {

	public static PDFSecurityEnvironment get() {
		return ACTIVE;
	}

	/**
	 * Created eagerly when the class loads, so get() never returns null.
	 */
	private static final PDFSecurityEnvironment ACTIVE = new PDFSecurityEnvironment();

	private IFactory[] signatureDecoratorFactories;

	private ITransientLocatorFactory transientLocatorFactory;

	private PDFSecurityEnvironment() {
		// to avoid instantiation
	}

	public IFactory[] getSignatureDecoratorFactories() {
		if (signatureDecoratorFactories == null) {
			IFactory[] factories = Outlet.get().lookupFactories(
					ISignatureDecorator.class);
			// Stores a copy, so the cache does not share the array instance that the lookup
			// returned; later calls reuse this copy.
			signatureDecoratorFactories = factories.clone();
		}
		return signatureDecoratorFactories;
	}

	/**
	 * @return The {@link ITransientLocatorFactory} that is used to create
	 *         {@link ITransientLocator}s
	 */
	public ITransientLocatorFactory getTransientLocatorFactory() {
		// The service locator result is not kept, so each call without an explicit factory repeats
		// the lookup.
		if (transientLocatorFactory == null) {
			return ServiceLocator.get().get(ITransientLocatorFactory.class);
		} else {
			return transientLocatorFactory;
		}
	}

	public void setTransientLocatorFactory(
			ITransientLocatorFactory transientLocatorFactory) {
		this.transientLocatorFactory = transientLocatorFactory;
	}

}
