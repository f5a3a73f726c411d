package de.obvara.security.app;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.tools.activity.IPrompter;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.api.ILogger;

/**
 * A Common {@link ISecurityApplicationPolicy} implementation.
 * 
 * This implements some usual conventions for application policies.
 * 
 */
abstract public class CommonSecurityApplicationPolicy<A extends ISecurityApplication>
		implements ISecurityApplicationPolicy<A>, IElementConfigurable {
	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private CommonDeviceProvider<?> deviceProvider;

	protected CommonSecurityApplicationPolicy(
			CommonDeviceProvider<?> deviceProvider) {
		super();
		this.deviceProvider = deviceProvider;
	}

	protected void clearSecret(IX509PublicKeyCertificate cert) {
		String id = CertificateTools.getUniqueIdentifier(cert);
		SecurityEnvironment.get().clearSecret(id);
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// NOP
	}

	/**
	 * @return A prompt that will be used for the user password request.
	 */
	protected String getAuthenticationPrompt(IArgs args) {
		// This is null when the args hold no prompt.
		return ArgTools.getString(args, ISecurityApplication.ARG_AUTHENTICATION_PROMPT,
				null);
	}

	public CommonDeviceProvider<?> getDeviceProvider() {
		return deviceProvider;
	}

	protected String getLogPrefix() {
		return "policy " + getClass().getName(); //$NON-NLS-1$
	}

	protected IPasswordProvider getPasswordProvider(IArgs args) {
		// An args entry overrides the environment's default provider. An entry of another type
		// fails the cast with a ClassCastException.
		IPasswordProvider passwordProvider = (IPasswordProvider) ArgTools.getObject(args,
				ISecurityApplication.ARG_PASSWORD_PROVIDER, SecurityEnvironment.get()
						.getPasswordProvider());
		return passwordProvider;
	}

	/**
	 * Collect a {@link Secret} for the {@link IX509PublicKeyCertificate}.
	 * 
	 * If provided explicitly via an {@link IArgs} object, return it. If some
	 * cached {@link Secret} exist for the certificate if cache is allowed, return
	 * it. Returns null or an empty secret if no secret can be retrieved.
	 * 
	 * @param cert
	 *            The {@link IX509PublicKeyCertificate}.
	 * 
	 * @return An existing {@link Secret}, or null or an empty one.
	 */
	public Secret getSecret(IArgs args, String name, IX509PublicKeyCertificate cert) {
		Secret secret = null;
		// An explicit secret in the args takes priority, but it is read only when the device
		// provider permits secrets from the API.
		if (isAllowedSecretFromAPI()) {
			secret = ArgTools.getSecretHide(args, name, Secret.EMPTY);
			if (!CryptoTools.isEmpty(secret)) {
				Log.debug("{} receive secret from API", getLogPrefix());
			}
		}
		// The cache is consulted only when no API secret was found. The lookup key is the
		// certificate's unique identifier, the same key clearSecret removes.
		if (CryptoTools.isEmpty(secret) && isAllowedSecretFromCache()) {
			String id = CertificateTools.getUniqueIdentifier(cert);
			secret = SecurityEnvironment.get().getSecret(id);
			if (!CryptoTools.isEmpty(secret)) {
				Log.debug("{} receive secret from cache", getLogPrefix());
			}
		}
		// This is null when neither source is allowed, and may be empty when a lookup found
		// nothing.
		return secret;
	}

	@Override
	public void initAuthentication(ISecurityApplication securityApp, IX509PublicKeyCertificate cert,
			IArgs args, String name) throws de.obvara.security.app.SecurityApplicationException {
		securityApp.setAuthenticationPrompt(getAuthenticationPrompt(args));
		securityApp.setPasswordProvider(getPasswordProvider(args));
		Secret pin = getSecret(args, name, cert);
		if (CryptoTools.isEmpty(pin)) {
			// With no known secret, a batch run may still ask for a PIN here; otherwise pin stays
			// null.
			pin = initAuthenticationCheckBatch(securityApp, args, name, cert);
		} else {
			// a supplied secret that fails authentication is removed from the cache
			securityApp.addNotificationListener(AuthenticationExceptionEvent.ID, event -> {
				Log.warn("{} secret invalid, clear cache", getLogPrefix());
				clearSecret(cert);
			});
		}
		// This must happen before authenticate(), as ISecurityApplication requires.
		securityApp.setAuthenticationPin(pin);
	}

	protected Secret initAuthenticationCheckBatch(ISecurityApplication securityApp, IArgs args,
			String name, IX509PublicKeyCertificate cert) throws SecurityApplicationException {
		// The PIN is asked for up front only in a batch run that allows caching, on a single-use
		// application, with a non-silent toolkit. The PIN obtained is not cached here.
		if (isAllowedSecretFromCache() && isBatch(args)
				&& securityApp.getRestrictionCount() == 1 && !Toolkit.get().isSilent()) {
			IMessage msg = Msg.getMessage("SmartcardDevice.NoBatchCard");
			// Only prompting providers show the explanatory message; other providers get none.
			if (securityApp.getPasswordProvider() instanceof IPrompter) {
				((IPrompter) securityApp.getPasswordProvider()).setMessage(msg);
			}
			Secret pin = securityApp.getPasswordProvider().getPassword();
			// An empty or null answer throws an error instead of returning null.
			if (CryptoTools.isEmpty(pin)) {
				msg = Msg.getMessage("SmartcardDevice.ErrorNoBatchCard");
				throw new SecurityApplicationException(msg.getString());
			}
			return pin;
		}
		// Null means no PIN was obtained here.
		return null;
	}

	protected boolean isAllowedSecretFromAPI() {
		// This needs a device provider; a null one from the constructor or setDeviceProvider fails
		// here with a NullPointerException.
		return getDeviceProvider().isAllowSecretFromAPI();
	}

	protected boolean isAllowedSecretFromCache() {
		return getDeviceProvider().isAllowSecretFromCache();
	}

	/**
	 * @return Wether a batch process is running that does not allow fancy user
	 *         interaction.
	 */
	protected boolean isBatch(IArgs args) {
		// This reads the plain key "batch" and defaults to false.
		return ArgTools.getBool(args, "batch", false);
	}

	public void setDeviceProvider(CommonDeviceProvider<?> deviceProvider) {
		this.deviceProvider = deviceProvider;
	}

}
