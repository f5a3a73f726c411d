package de.obvara.security.app.common;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.ResolveAny;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.ILicenseAccountSupport;
import de.obvara.tools.presentation.IPresentationSupport;

/**
 * The abstract implementation of an {@link ISecurityApplication} that wraps
 * another delegate application that does the actual work.
 * <p>
 * The delegate serves as the "state holder" for all related application data
 * like pin and real authentication state.
 */
public abstract class DelegatingSecurityApplication<T extends ISecurityApplication>
		extends LocalSecurityApplication {

	private final T wrapped;

	protected DelegatingSecurityApplication(CommonDevice device, T wrapped) {
		super(device);
		assert wrapped != null;
		this.wrapped = wrapped;
		disposed = wrapped.isDisposed();
	}

	/**
	 * Prepare the state of the application to provide certain certificates and
	 * perform private operations using these certificates.
	 * 
	 */
	@Override
	public IConversation<Void> authenticate() throws SecurityApplicationException {
		checkDispose();
		return wrapped.authenticate();
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		basicDisposeLocal();
		basicDisposeWrapped();
	}

	protected void basicDisposeLocal() {
	}

	protected void basicDisposeWrapped() {
		wrapped.dispose();
	}

	/**
	 * Get a default label that represents this application, the name of its
	 * class.
	 * 
	 * @return The default label of this application.
	 */
	public String basicGetLabel() {
		return getClass().getName();
	}

	protected void checkDispose() throws SecurityApplicationException {
		if (isDisposed()) {
			throw new SecurityApplicationException(
					"Das Gerät ist nicht mehr verfügbar. Möglicherweise liegt eine Zeitüberschreitung vor.");
		}
	}

	@Override
	public void deauthenticate() throws SecurityApplicationException {
		checkDispose();
		wrapped.deauthenticate();
	}

	@Override
	public String getAuthenticationPrompt() {
		return wrapped.getAuthenticationPrompt();
	}

	/**
	 * Get a default description for this application.
	 * 
	 * @return The description of this application.
	 */
	@Override
	public String getDescription() {
		if (getWrapped() instanceof IPresentationSupport) {
			return ((IPresentationSupport) getWrapped()).getDescription();
		}
		return getTip();
	}

	@Override
	public String getIconName() {
		if (getWrapped() instanceof IPresentationSupport) {
			return ((IPresentationSupport) getWrapped()).getIconName();
		}
		return null;
	}

	/**
	 * Get a label that represents this application. If the wrapped object
	 * provides a label use this else use a default constructed label (see
	 * {@link #basicGetLabel()}).
	 * 
	 * @return The label of this application.
	 */
	@Override
	public String getLabel() {
		if (getWrapped() instanceof IPresentationSupport) {
			return ((IPresentationSupport) getWrapped()).getLabel();
		}
		return basicGetLabel();
	}

	@Override
	public ILicenseAccount getLicenseAccount() {
		if (wrapped instanceof ILicenseAccountSupport) {
			ILicenseAccount delegateAccount = ((ILicenseAccountSupport) wrapped)
					.getLicenseAccount();
			return delegateAccount;
		}
		return super.getLicenseAccount();
	}

	@Override
	public IPasswordProvider getPasswordProvider() {
		return wrapped.getPasswordProvider();
	}

	@Override
	public int getRestrictionCount() {
		return wrapped.getRestrictionCount();
	}

	@Override
	public int getRestrictionTime() {
		return wrapped.getRestrictionTime();
	}

	/**
	 * Get a tooltip that represents this application. If the wrapped object
	 * provides a tooltip use this else use the default label (see
	 * {@link #getLabel()}).
	 * 
	 * @return The tooltip of this application.
	 */
	@Override
	public String getTip() {
		if (getWrapped() instanceof IPresentationSupport) {
			return ((IPresentationSupport) getWrapped()).getTip();
		}
		return getLabel();
	}

	@Override
	public int getUseCount() {
		return wrapped.getUseCount();
	}

	/**
	 * @return Returns the wrapped.
	 */
	public T getWrapped() {
		return wrapped;
	}

	@Override
	public boolean isDisposed() {
		return super.isDisposed() || wrapped.isDisposed();
	}

	@Override
	public boolean isValid() {
		return !basicIsDisposed() && wrapped.isValid();
	}

	/**
	 * Resolve any expression by the wrapped application, if it can evaluate.
	 */
	@ResolveAny
	public Object resolveAny(String expression, IArgs args)
			throws EvaluationException {
		if (wrapped instanceof IStringEvaluator) {
			return ((IStringEvaluator) wrapped).evaluate(expression, args);
		}
		throw new EvaluationException("can't evaluate " + expression);
	}

	/*
	 * These methods generally forward to the delegate.
	 */

	@Override
	public void setAuthenticationPin(Secret authenticationPin) {
		wrapped.setAuthenticationPin(authenticationPin);
	}

	@Override
	public void setAuthenticationPrompt(String authenticationPrompt) {
		wrapped.setAuthenticationPrompt(authenticationPrompt);
	}

	@Override
	public void setPasswordProvider(IPasswordProvider authenticator) {
		wrapped.setPasswordProvider(authenticator);
	}

	@Override
	public void setRestrictionCount(int restrictionCount) {
		wrapped.setRestrictionCount(restrictionCount);
	}

	@Override
	public void setRestrictionTime(int restrictionTime) {
		wrapped.setRestrictionTime(restrictionTime);
	}

	@Override
	public String toString() {
		return getLabel();
	}

}
