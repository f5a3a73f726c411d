package de.obvara.security.app.common;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.IDevice;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.presentation.IPresentationSupport;

/**
 * A {@link ISecurityApplication} that delegates all functionality to a wrapped
 * instance.
 * 
 */
abstract public class DelegatingSecurityApplication implements
		ISecurityApplication, IPresentationSupport {

	private final ISecurityApplication wrapped;

	private final IDevice device;

	public DelegatingSecurityApplication(IDevice device,
			ISecurityApplication wrapped) {
		super();
		this.device = device;
		this.wrapped = wrapped;
	}

	/**
	 * Subclasses are encouraged to override this method.
	 * 
	 */
	@Override
	public void authenticate() throws SecurityApplicationException {
		wrapped.authenticate();
	}

	public String basicGetLabel() {
		return getClass().getName();
	}

	@Override
	public void deauthenticate() throws SecurityApplicationException {
		wrapped.deauthenticate();
	}

	@Override
	public void dispose() {
		wrapped.dispose();
	}

	/**
	 * Returns a tip how to authenticate the application.
	 * 
	 */
	@Override
	public String getAuthenticationPrompt() {
		return wrapped.getAuthenticationPrompt();
	}

	@Override
	public String getDescription() {
		if (getWrapped() instanceof IPresentationSupport) {
			return ((IPresentationSupport) getWrapped()).getDescription();
		}
		return getTip();
	}

	/**
	 * The {@link IDevice} the application is running on.
	 * 
	 */
	@Override
	public IDevice getDevice() {
		return device;
	}

	@Override
	public String getIconName() {
		if (getWrapped() instanceof IPresentationSupport) {
			return ((IPresentationSupport) getWrapped()).getIconName();
		}
		return null;
	}

	@Override
	public String getLabel() {
		if (getWrapped() instanceof IPresentationSupport) {
			return ((IPresentationSupport) getWrapped()).getLabel();
		}
		return basicGetLabel();
	}

	/**
	 * An {@link IPasswordProvider}. This provider is obtained by the
	 * {@link #getPasswordProvider()} method and is queried whenever a password
	 * is needed for authentication etc.
	 * 
	 */
	@Override
	public IPasswordProvider getPasswordProvider() {
		return wrapped.getPasswordProvider();
	}

	/**
	 * The effective restriction count.
	 * 
	 */
	@Override
	public int getRestrictionCount() {
		return wrapped.getRestrictionCount();
	}

	/**
	 * The effective restriction time.
	 * 
	 */
	@Override
	public int getRestrictionTime() {
		return wrapped.getRestrictionTime();
	}

	@Override
	public String getTip() {
		if (getWrapped() instanceof IPresentationSupport) {
			return ((IPresentationSupport) getWrapped()).getTip();
		}
		return getLabel();
	}

	protected ISecurityApplication getWrapped() {
		return wrapped;
	}

	@Override
	public boolean isDisposed() {
		return wrapped.isDisposed();
	}

	@Override
	public boolean isValid() {
		return wrapped.isValid();
	}

	/**
	 * Set the authentication prompt.
	 * <p>
	 * the prompt may contain expression markers %{} to influence the result.
	 * these are evaluated with a {@link TemplateEvaluator}. variables are
	 * <ul>
	 * <li>prompt.default - the default authentication prompt</li>
	 * </ul>
	 * 
	 */
	@Override
	public void setAuthenticationPrompt(String authenticationPrompt) {
		wrapped.setAuthenticationPrompt(authenticationPrompt);
	}

	@Override
	public void setPasswordProvider(IPasswordProvider passwordProvider) {
		wrapped.setPasswordProvider(passwordProvider);
	}

	/**
	 * Set the number of signing operations allows for one logon.
	 * 
	 */
	@Override
	public void setRestrictionCount(int restrictionCount) {
		wrapped.setRestrictionCount(restrictionCount);
	}

	/**
	 * Set the number of milliseconds the logon is valid.
	 * 
	 */
	@Override
	public void setRestrictionTime(int restrictionTime) {
		wrapped.setRestrictionTime(restrictionTime);
	}

	@Override
	public String toString() {
		return getLabel();
	}

}
