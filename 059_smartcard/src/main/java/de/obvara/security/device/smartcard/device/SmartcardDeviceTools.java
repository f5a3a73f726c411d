/*
 * Caches smartcard PINs and maps card-level exceptions to security application exceptions.
 * cachePins finds the device for a connection's terminal and reads its principals. For each
 * key-owner X.509 principal that the filter accepts, it creates a signer and authenticates it. A
 * password provider wrapper records the PIN that was entered, and the PIN is saved in the
 * SecretStore under the certificate's unique identifier. Progress goes to an optional listener as
 * Notification events, all under one EventType and told apart by their type string. lookupDevice
 * resolves a card or connection to its device through the registered SmartcardDeviceProvider.
 */
package de.obvara.security.device.smartcard.device;

import de.obvara.security.app.AuthenticationCanceled;
import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.app.AuthenticationTimeout;
import de.obvara.security.app.IAuthenticatedApplication;
import de.obvara.security.app.ParameterizationException;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.principal.IPrincipalReader;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IX509Principal;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationParameterizationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationCanceledException;
import de.obvara.security.smartcard.model.app.CardAuthenticationFailedException;
import de.obvara.security.smartcard.model.app.CardAuthenticationTimeout;
import de.obvara.tools.activity.RequestPassword;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.crypto.SecretStore;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.valueholder.IValueHolder;
import de.obvara.tools.valueholder.ObjectHolder;

import java.util.Iterator;

/**
 * Tools for working with smartcard devices.
 * 
 */
public final class SmartcardDeviceTools {

	/**
	 * Every instance shares the single EventType ID, so listeners tell notifications apart only by
	 * getType, which holds one of the TYPE_ constants below.
	 */
	public static class Notification extends Event {

		public static final EventType ID = new EventType(
				Notification.class.getName());

		private static final long serialVersionUID = 1L;

		private final String type;

		public Notification(Object source, String type) {
			super(source);
			this.type = type;
		}

		@Override
		public EventType getEventType() {
			return ID;
		}

		public String getType() {
			return type;
		}
	}

	/**
	 * Notification type strings sent by cachePins.
	 */
	public static final String TYPE_NO_PRINCIPALS = "NoPrincipals";

	public static final String TYPE_FAILED = "Failed";

	public static final String TYPE_AUTHENTICATION_FAILED = "AuthenticationFailed";

	public static final String TYPE_AUTHENTICATION_SUCCESS = "AuthenticationSuccess";

	public static final String TYPE_AUTHENTICATE = "Authenticate";

	public static final String TYPE_DEVICE_FOUND = "DeviceFound";

	public static final String TYPE_READY = "Ready";

	public static final String TYPE_DEVICE_NOT_FOUND = "DeviceNotFound";

	public static void cachePins(ICardConnection connection,
			IX509CertificateFilter filter,
			INotificationListener<Notification> listener) {
		try {
			// Sequence of events: DeviceNotFound alone and a return with no Ready. Otherwise
			// DeviceFound, then Authenticate plus AuthenticationSuccess or AuthenticationFailed
			// for each accepted principal, then NoPrincipals if none qualified, then Ready. Any
			// uncaught exception yields Failed.
			SmartcardDevice smartcardDevice = lookupDevice(connection);
			if (smartcardDevice == null) {
				trigger(listener, TYPE_DEVICE_NOT_FOUND);
				return;
			} else {
				trigger(listener, TYPE_DEVICE_FOUND);
				// readPrincipals
				{
					IArgs argsPrincipalReader = Args.create();
					argsPrincipalReader.put(
							"cardConnection",
							connection);
					IPrincipalReader appPrincipalReader = (IPrincipalReader) smartcardDevice
							.createApplication(
									IPrincipalReader.class.getName(),
									argsPrincipalReader);
					//
					// we browse through all available principals and cache the
					// PIN for each one accepted by the filter
					//
					Iterator<IPrincipal> itPrincipals = appPrincipalReader
							.loadPrincipals();
					// This becomes true once the filter accepts a principal, even if
					// authentication then fails, so NoPrincipals means no principal was accepted.
					boolean principalFound = false;
					while (itPrincipals.hasNext()) {
						IPrincipal principal = itPrincipals.next();
						//
						// we accept all key owner certificates
						//
						if (principal instanceof IX509Principal
								&& ((IX509Principal) principal).isKeyOwner()) {
							IX509PublicKeyCertificate cert = ((IX509Principal) principal)
									.getX509PublicKeyCertificate();
							// A null filter accepts every key-owner certificate.
							if (filter == null || filter.accept(cert)) {
								principalFound = true;
								String id = CertificateTools
										.getUniqueIdentifier(cert);
								try {
									//
									// We hook into the password provider to
									// keep a copy of the entered PIN.
									//
									IValueHolder<Secret> secretHolder = new ObjectHolder<>();
									RequestPassword.PasswordProvider pp = new RequestPassword.PasswordProvider() {

										@Override
										public Secret getPassword() {
											// The wrapper keeps the default behaviour and only
											// records the returned secret, so the PIN entered
											// during authenticate() can be read afterwards from
											// secretHolder.
											Secret secret = super.getPassword();
											secretHolder.set(secret);
											return secret;
										}
									};
									IArgs argsSigner = Args.create();
									argsSigner.put(
											"cardConnection",
											connection);
									argsSigner.put(
											"signerIdentifier",
											principal);
									argsSigner.put(
											"passwordProvider", pp);
									ISigner appSigner = (ISigner) smartcardDevice
											.createApplication(
													ISigner.class.getName(),
													argsSigner);
									//
									// clear any preset PIN before authenticating
									//
									((IAuthenticatedApplication) appSigner)
											.setAuthenticationPin(null);
									// authenticate().get() waits for the result, so an
									// authentication error reaches the catch below before the next
									// principal is tried.
									trigger(listener, TYPE_AUTHENTICATE);
									((IAuthenticatedApplication) appSigner)
											.authenticate().get();
									// An empty captured secret removes any cached entry for this
									// certificate; otherwise the entered PIN is stored under its
									// unique identifier.
									if (CryptoTools
											.isEmpty(secretHolder.get())) {
										// looks like no PIN needed
										SecretStore.get().clearSecret(id);
									} else {
										SecretStore.get().setSecret(id,
												secretHolder.get(), true);
									}
									trigger(listener, TYPE_AUTHENTICATION_SUCCESS);
								} catch (Exception e) {
									// Only an AuthenticationFailed cause clears the cached PIN.
									// Other errors, such as cancellation, keep any existing entry.
									// Every case sends AuthenticationFailed and moves on to the
									// next principal.
									Throwable unwrap = ExceptionTools
											.unwrap(e);
									if (unwrap instanceof AuthenticationFailed) {
										AuthenticationFailed af = (AuthenticationFailed) unwrap;
										// ensure cleanup of stale PIN object ...
										SecretStore.get().clearSecret(id);
									}
									trigger(listener,
											TYPE_AUTHENTICATION_FAILED);
								}
							}
						}
					}
					if (!principalFound) {
						trigger(listener, TYPE_NO_PRINCIPALS);
					}
				}
			}
			trigger(listener, TYPE_READY);
		} catch (Exception e) {
			trigger(listener, TYPE_FAILED);
		}
	}

	public static SecurityApplicationException createSecurityApplicationException(
			Exception e) {
		// Order matters: an exception that is already a SecurityApplicationException is returned
		// as it is. Known card exceptions map to their security counterparts with the same
		// localized message and the original as cause. Anything else becomes a plain
		// SecurityApplicationException.
		if (e instanceof SecurityApplicationException) {
			return ((SecurityApplicationException) e);
		} else if (e instanceof CardApplicationParameterizationException) {
			return new ParameterizationException(e.getLocalizedMessage(), e);
		} else if (e instanceof CardAuthenticationCanceledException) {
			return new AuthenticationCanceled(e.getLocalizedMessage(), e);
		} else if (e instanceof CardAuthenticationFailedException) {
			return new AuthenticationFailed(e.getLocalizedMessage(), e);
		} else if (e instanceof CardAuthenticationTimeout) {
			return new AuthenticationTimeout(e.getLocalizedMessage(), e);
		}
		return new SecurityApplicationException(e.getLocalizedMessage(), e);
	}

	public static SmartcardDevice lookupDevice(ICard card) {
		// cachePins treats a null result from the provider as no device for this terminal.
		SmartcardDeviceProvider provider = (SmartcardDeviceProvider) DeviceTools
				.lookupDeviceProvider(SmartcardDeviceProvider.class);
		return provider.getDevice(card.getCardTerminal());
	}

	public static SmartcardDevice lookupDevice(ICardConnection connection) {
		return lookupDevice(connection.getCard());
	}

	protected static void trigger(
			INotificationListener<Notification> listener, String string) {
		// A null listener is allowed and makes notifications no-ops. The event source is always
		// the SmartcardDeviceTools class, not an instance.
		if (listener != null) {
			listener.handleEvent(new Notification(SmartcardDeviceTools.class,
					string));
		}
	}

	/**
	 * Static utility holder; the private constructor stops instantiation.
	 */
	private SmartcardDeviceTools() {
	}

}
