/*
 * Forwards every IValidationContext accessor to a wrapped context given at construction, so a
 * subclass can override single accessors and let the rest fall through. Each getter reaches the
 * target through getDelegate() rather than the field, so a subclass that overrides getDelegate
 * redirects all of them at once.
 */
package de.obvara.security.app.validation.commonpki;

import de.obvara.security.app.validation.ICRLService;
import de.obvara.security.app.validation.ICertificatePathBuilder;
import de.obvara.security.app.validation.ICertificatePathValidator;
import de.obvara.security.app.validation.ICertificateValidator;
import de.obvara.security.app.validation.IOCSPService;
import de.obvara.security.app.validation.ISignatureContainerEntryValidator;
import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.ITimestampValidator;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.tools.functor.IArgs;

/**
 * An abstract {@link IValidationContext} delegating to a wrapped
 * {@link IValidationContext}.
 * 
 */
public abstract class DelegatingValidationContext implements
		IValidationContext {
	/**
	 * Set only by the constructor and never reassigned here; the constructor does not check for
	 * null, and with a null delegate every forwarding getter throws NullPointerException.
	 */
	private IValidationContext delegate;

	public DelegatingValidationContext(IValidationContext delegate) {
		super();
		this.delegate = delegate;
	}

	public IArgs getArgs() {
		return getDelegate().getArgs();
	}

	public ICertificatePathBuilder getCertificatePathBuilder() {
		return getDelegate().getCertificatePathBuilder();
	}

	public ICertificatePathValidator getCertificatePathValidator() {
		return getDelegate().getCertificatePathValidator();
	}

	public ICertificateValidator getCertificateValidator() {
		return getDelegate().getCertificateValidator();
	}

	public ICRLService getCRLService() {
		return getDelegate().getCRLService();
	}

	/**
	 * Public so callers and subclasses can reach the wrapped context directly, for example to get
	 * past an override made by a subclass.
	 */
	public IValidationContext getDelegate() {
		return delegate;
	}

	public IOCSPService getOCSPService() {
		return getDelegate().getOCSPService();
	}

	public ISignatureContainerEntryValidator getSignatureContainerEntryValidator() {
		return getDelegate().getSignatureContainerEntryValidator();
	}

	public ISignatureContainerValidator getSignatureContainerValidator() {
		return getDelegate().getSignatureContainerValidator();
	}

	public ISignatureEntryValidator getSignatureEntryValidator() {
		return getDelegate().getSignatureEntryValidator();
	}

	public ITimestampValidator getTimestampValidator() {
		return getDelegate().getTimestampValidator();
	}

}
