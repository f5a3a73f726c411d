package de.obvara.security.method.common.signature;

import de.obvara.security.app.validation.ValidationContextDecoratorRegistry;
import de.obvara.security.app.validation.commonpki.ades.AdESValidationContextDecorator;
import de.obvara.security.signature.policy.common.SPURIQualifierFactory;
import de.obvara.security.signature.policy.common.SPUserNoticeQualifierFactory;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.IOutlet;
import de.obvara.tools.factory.Outlet;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

/**
 * This configuration will install some global resources for AdES signature
 * policy qualifiers and validation.
 */
public class AdESConfiguration {

	/** A decorator to add dynamic parts to the validation context. */
	private AdESValidationContextDecorator decorator;

	/** The factory to create an URI qualifier. */
	private IFactory uriQualifierfactory;

	/** The factory to create notice qualifiers. */
	private IFactory noticeQualifierfactory;

	@PreDestroy
	public void destroy() {
		IOutlet factoryOutlet = Outlet.get();
		factoryOutlet.unregisterFactory(uriQualifierfactory.getId());
		factoryOutlet.unregisterFactory(noticeQualifierfactory.getId());
		ValidationContextDecoratorRegistry.get().unregisterDecorator("AdES",
				decorator);
	}

	@PostConstruct
	public void install() {
		// add to factory outlet
		IOutlet factoryOutlet = Outlet.get();
		{
			uriQualifierfactory = (IFactory) new SPURIQualifierFactory();
			factoryOutlet.registerFactory(uriQualifierfactory.getId(),
					uriQualifierfactory);
		}
		{
			noticeQualifierfactory = (IFactory) new SPUserNoticeQualifierFactory();
			factoryOutlet.registerFactory(noticeQualifierfactory.getId(),
					noticeQualifierfactory);
		}
		// add to ValidationContextDecoratorRegistry
		decorator = new AdESValidationContextDecorator();
		ValidationContextDecoratorRegistry.get().registerDecorator("AdES",
				decorator);
	}
}
