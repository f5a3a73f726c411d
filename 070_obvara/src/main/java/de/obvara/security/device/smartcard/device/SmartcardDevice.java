/*
 * Wraps one card terminal as a device that offers signer and authenticator applications and lazily
 * built principal and credential selectors for the card currently inserted. Card events from the
 * terminal call onCardEvent, which runs updateDevice and then fires a state change. When there is
 * no usable card, updateDevice clears notices and resets both selectors; when the device is
 * available, it builds them. Selectors are stored as attributes on the current card, so each card
 * gets its own, and the selector Attribute fields double as locks. Principals are cached on their
 * certificates and linked into issuer chains by createIssuer.
 */
package de.obvara.security.device.smartcard.device;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.authentication.IAuthenticator;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.validation.ValidationTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.CertificateFilterTools;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.device.EnumDeviceState;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.smartcard.app.authenticate.SmartcardAuthenticator;
import de.obvara.security.device.smartcard.app.signing.SmartcardSigner;
import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.security.smartcard.card.CardEvent;
import de.obvara.security.smartcard.card.CardTools;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.concurrent.TaskListenerAdapter;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.ArgsConfigurationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A smartcard device can be used to access a smart card via periphery in a
 * generic manner.
 */
public class SmartcardDevice extends CommonDevice {
	/**
	 * Key in the args given to createApplication that names the card application class to request;
	 * it defaults to IAuthenticateApplication for authenticators and ISignApplication for signers.
	 */
	public static final String ARG_CARD_APPLICATION_TYPE = "cardApplicationType"; //$NON-NLS-1$

	/**
	 * Key inside the principalSelector args; any non-empty value selects
	 * PrincipalSelectorCardHolderCertificates, and the value itself is only tested for emptiness.
	 */
	public static final String ARG_CLASS = "class"; //$NON-NLS-1$
	/**
	 * Key of the sub-args in the device configuration for the principal selector; the
	 * credentialSelector key below plays the same role for the credential selector.
	 */
	public static final String ARG_PRINCIPAL_SELECTOR = "principalSelector"; //$NON-NLS-1$
	public static final String ARG_CREDENTIAL_SELECTOR = "credentialSelector"; //$NON-NLS-1$
	/**
	 * Key inside either selector's args; when true, the selector runs as soon as it is created,
	 * and the ensure methods then do not run it again.
	 */
	private static final String ARG_AUTOSTART = "autostart"; //$NON-NLS-1$

	/**
	 * Fixed for the device's lifetime; its name is passed to the super constructor and also serves
	 * as the label.
	 */
	private final ICardTerminal cardTerminal;

	/**
	 * Registered in the constructor under CardEvent.ID, so every card event from this terminal
	 * reaches onCardEvent.
	 */
	private final INotificationListener listenCardEvent = new INotificationListener() {
		@Override
		public void handleEvent(Event event) {
			onCardEvent((CardEvent) (Object) event);
		}
	};
	private static final Logger Log = PACKAGE.Log;

	/**
	 * The timeout we wait on certain blocking calls before we signal a timeout.
	 */
	private int connectTimeout = 30000;

	/**
	 * Per-device key used to store the principal selector on the card, and also the lock that
	 * serializes creating and resetting it.
	 */
	private final Attribute attrPrincipalSelector = new Attribute("principalSelector"); //$NON-NLS-1$

	private final Attribute attrCredentialSelector = new Attribute("credentialSelector"); //$NON-NLS-1$

	/**
	 * Read from configuration whenever a credential selector is built, with the current value as
	 * the default, so a true value stays true unless the configuration explicitly sets false.
	 */
	private boolean credentialSelectorAutostart = false;

	private boolean principalSelectorAutostart = false;

	/**
	 * Static key, so a principal cached on a certificate object is returned to whichever device
	 * asks first.
	 */
	private static final Attribute ATTR_PRINCIPAL = new Attribute("principal"); //$NON-NLS-1$

	protected SmartcardDevice(IDeviceProvider deviceProvider,
			ICardTerminal cardTerminal) {
		super(deviceProvider, cardTerminal.getName());
		this.cardTerminal = cardTerminal;
		// From this point, terminal card events drive updateDevice through listenCardEvent.
		this.cardTerminal.addNotificationListener(CardEvent.ID,
				listenCardEvent);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see de.obvara.tools.functor.IArgsConfigurable#configure(de.obvara.tools.functor.IArgs)
	 */
	@Override
    public void configure(IArgs args) throws ArgsConfigurationException {
		// Clearing the cached selectors makes the next access rebuild them from the new
		// configuration; the resets also publish empty principal and credential lists.
		super.configure(args);
		// will be recreated on demand in the configuration context
		resetPrincipalSelector();
		resetCredentialSelector();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see de.obvara.security.device.common.CommonDevice#createApplication(java.lang.Class,
	 * de.obvara.tools.functor.IArgs)
	 */
	@Override
    public <T extends ISecurityApplication> T createApplication(Class<T> c,
			IArgs args) throws SecurityApplicationException {
		// Uses identity comparison, so only the exact ISigner and IAuthenticator interfaces are
		// routed here; every other class goes to the super implementation.
		if (c == ISigner.class) {
			return (T) createSigner(c, args);
		} else if (c == IAuthenticator.class) {
			return (T) createAuthenticator(c, args);
		}
		return super.createApplication(c, args);
	}

	/**
	 * @return The authenticator application installed on the device.
	 */
	protected IAuthenticator createAuthenticator(
			Class<? extends ISecurityApplication> c, IArgs args)
			throws SecurityApplicationException {
		// A missing card and an invalid card both come back as null from getCard.
		ICard card = getCard();
		if (card == null) {
			throw new SecurityApplicationException("no card"); //$NON-NLS-1$
		}
		ICardConnection cardConnection = null;
		try {
			Class cardApplicationType = ArgTools.getClass(args,
					ARG_CARD_APPLICATION_TYPE, IAuthenticateApplication.class);
			// Opens a transacted connection, waiting up to getConnectTimeout() (30000 unless
			// changed).
			cardConnection = CardTools
					.connectTransacted(card, getConnectTimeout());
			IAuthenticateApplication cardApplication = (IAuthenticateApplication) CardProductTools
					.getCardProduct(cardConnection).createCardApplication(
							cardConnection,
							cardApplicationType);
			// Throws when no card holder certificate matches; that exception reaches the catch
			// below.
			ICardHolderCertificate certificate = getSignerCertificate(
					cardApplication, args);
			return new SmartcardAuthenticator(this, cardApplication,
					certificate);
		} catch (Exception e) {
			// The connection is closed only on failure; on success it stays open, held by the card
			// application that the authenticator wraps.
			if (cardConnection != null) {
				cardConnection.close(1);
			}
			// Every failure, including the certificate lookup failure, is wrapped in a
			// SecurityApplicationException.
			throw new SecurityApplicationException(e);
		}
	}

	/**
	 * Walks the certificate path returned by ValidationTools and chains a principal for each
	 * certificate as the issuer of the one before it. For a path [leaf, CA1, root] it sets
	 * leaf.issuer to CA1 and CA1.issuer to root, then returns CA1. It returns null when the path
	 * holds only the principal's own certificate.
	 */
	protected SmartcardPrincipal createIssuer(SmartcardPrincipal principal) {
		IX509Certificate[] certPath = ValidationTools.getCertificatePath(
				principal.getCertificate(), true);
		SmartcardPrincipal result = null;
		SmartcardPrincipal current = principal;
		for (IX509Certificate iX509Certificate : certPath) {
			SmartcardPrincipal next = createPrincipal(iX509Certificate);
			// first certificate is always identical to principal
			if (next != principal) {
				if (result == null) {
					result = next;
				}
				current.setIssuer(next);
				current = (SmartcardPrincipal) next;
			}
		}
		return result;
	}

	/**
	 * Caches the principal on the certificate under ATTR_PRINCIPAL. A card holder certificate gets
	 * keyOwner true, and any other public key certificate gets keyOwner false. For any other
	 * certificate, null is stored and returned, so the check is repeated on the next call.
	 */
	protected SmartcardPrincipal createPrincipal(IX509Certificate cert) {
		SmartcardPrincipal result = (SmartcardPrincipal) cert
				.getAttribute(ATTR_PRINCIPAL);
		if (result == null) {
			if (cert instanceof ICardHolderCertificate) {
				result = new SmartcardPrincipal(this,
						(ICardHolderCertificate) cert);
				result.setKeyOwner(true);
			} else if (cert instanceof IX509PublicKeyCertificate) {
				result = new SmartcardPrincipal(this,
						(IX509PublicKeyCertificate) cert);
				result.setKeyOwner(false);
			}
			cert.setAttribute(ATTR_PRINCIPAL, result);
		}
		return result;
	}

	/**
	 * Without configuration, builds a selector over all certificates. Otherwise it reads the
	 * principalSelector sub-args (empty by default), chooses the selector class from ARG_CLASS,
	 * and configures it. A configuration error is only logged, and the selector is still used.
	 */
	protected CommonPrincipalSelector createPrincipalSelector() {
		CommonPrincipalSelector principalSelector;
		if (getConfiguration() == null) {
			principalSelector = new PrincipalSelectorAllCertificates(this);
		} else {
			IArgs principalSelectorArgs = ArgTools.getArgs(
					getConfiguration(), ARG_PRINCIPAL_SELECTOR, Args.create());
			String clazz = ArgTools.getString(principalSelectorArgs, ARG_CLASS,
					null);
			if (StringTools.isEmpty(clazz)) {
				principalSelector = new PrincipalSelectorAllCertificates(this);
			} else {
				principalSelector = new PrincipalSelectorCardHolderCertificates(
					this);
			}
			try {
				principalSelector.configure(principalSelectorArgs);
			} catch (ArgsConfigurationException e) {
				Log.log(Level.SEVERE, "error configuring " + principalSelector, //$NON-NLS-1$
						e);
			}
			principalSelectorAutostart = ArgTools.getBool(
					principalSelectorArgs, ARG_AUTOSTART,
					principalSelectorAutostart);
		}
		// The selector's result list becomes the device's principal list each time a run finishes.
		principalSelector.setTaskListener(new TaskListenerAdapter() {
			@SuppressWarnings("unchecked")
			@Override
			public void taskFinished(Object task, Object result) {
				setPrincipals((List) result);
			}
		});
		if (principalSelectorAutostart) {
			// This run happens inside getPrincipalSelector's synchronized block, before the
			// selector is stored on the card.
			principalSelector.run();
		}
		return principalSelector;
	}

	/**
	 * Builds a single selector type for credentials from the credentialSelector sub-args. A
	 * configuration error is only logged, and autostart is read after the listener is attached.
	 */
	protected CredentialSelector createCredentialSelector() {
		CredentialSelector credentialSelector = new CredentialSelector(this);
		IArgs credentialSelectorArgs = ArgTools.getArgs(getConfiguration(),
				ARG_CREDENTIAL_SELECTOR, Args.create());
		try {
			credentialSelector.configure(credentialSelectorArgs);
		} catch (ArgsConfigurationException e) {
			Log.log(Level.SEVERE, "error configuring " + credentialSelector, //$NON-NLS-1$
					e);
		}
		credentialSelector.setTaskListener(new TaskListenerAdapter() {
			@SuppressWarnings("unchecked")
			@Override
			public void taskFinished(Object task, Object result) {
				// Each finished run replaces the device's credential list with its result.
				setCredentials((List) result);
			}
		});
		credentialSelectorAutostart = ArgTools.getBool(credentialSelectorArgs,
				ARG_AUTOSTART, credentialSelectorAutostart);
		if (credentialSelectorAutostart) {
			credentialSelector.run();
		}
		return credentialSelector;
	}

	/**
	 * @return The signer application installed on the device.
	 */
	protected ISigner createSigner(Class<? extends ISecurityApplication> c,
			IArgs args) throws SecurityApplicationException {
		ICard card = getCard();
		if (card == null) {
			throw new SecurityApplicationException("no card"); //$NON-NLS-1$
		}
		ICardConnection cardConnection = null;
		try {
			Class cardApplicationType = ArgTools.getClass(args,
					ARG_CARD_APPLICATION_TYPE, ISignApplication.class);
			cardConnection = CardTools
					.connectTransacted(card, getConnectTimeout());
			ISignApplication cardApplication = (ISignApplication) CardProductTools
					.getCardProduct(cardConnection).createCardApplication(
							cardConnection,
							cardApplicationType);
			ICardHolderCertificate certificate = getSignerCertificate(
					cardApplication, args);
			return new SmartcardSigner(this, cardApplication, certificate);
		} catch (Exception e) {
			if (cardConnection != null) {
				cardConnection.close(1);
			}
			throw new SecurityApplicationException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see de.obvara.security.device.common.CommonDevice#ensurePrincipalsAvailable()
	 */
	@Override
    protected void ensurePrincipalsAvailable() {
		// Does nothing more for an invalid or unavailable device. Otherwise it obtains (or
		// creates) the card's selector and runs it unless autostart already did. Any exception is
		// logged as a warning instead of propagating.
		super.ensurePrincipalsAvailable();
		try {
			EnumDeviceState state = getState();
			if (state.isInvalid()) {
				return;
			}
			if (state.isUnavailable()) {
				return;
			}
			CommonPrincipalSelector principalSelector = getPrincipalSelector();
			if (principalSelector != null) {
				// With autostart, the selector already ran when created, so it is not run a second
				// time here.
				if (!principalSelectorAutostart) {
					principalSelector.run();
				}
			}
		} catch (Exception ex) {
			Log.log(Level.WARNING, "error waiting for principals ", ex); //$NON-NLS-1$
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see de.obvara.security.device.common.CommonDevice#ensureCredentialsAvailable()
	 */
	@Override
    protected void ensureCredentialsAvailable() {
		// Mirrors ensurePrincipalsAvailable for credentials: it skips invalid or unavailable
		// devices, runs the selector only when autostart is off, and logs failures.
		super.ensureCredentialsAvailable();
		try {
			EnumDeviceState state = getState();
			if (state.isInvalid()) {
				return;
			}
			if (state.isUnavailable()) {
				return;
			}
			CredentialSelector credentialSelector = getCredentialSelector();
			if (credentialSelector != null) {
				if (!credentialSelectorAutostart) {
					credentialSelector.run();
				}
			}
		} catch (Exception ex) {
			Log.log(Level.WARNING, "error waiting for cedentials ", ex); //$NON-NLS-1$
		}
	}

	/**
	 * @return Returns the card.
	 */
	public ICard getCard() {
		// Treats an invalid card the same as no card, so callers only need a null check.
		ICard card = getCardTerminal().getCard();
		if ((card == null) || (card.getState().isInvalid())) {
			return null;
		}
		return card;
	}

	/**
	 * @return Returns the cardTerminal.
	 */
	public ICardTerminal getCardTerminal() {
		return cardTerminal;
	}

	/**
	 * @return Returns the connectTimeout.
	 */
	public int getConnectTimeout() {
		return connectTimeout;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see de.obvara.security.device.common.CommonDevice#getLabel()
	 */
	@Override
    public String getLabel() {
		return cardTerminal.getName();
	}

	/**
	 * Lazily creates one selector per card and stores it on the card. Synchronizing on the key
	 * keeps concurrent callers on this device from building two selectors. It returns null when
	 * there is no usable card.
	 */
	protected CommonPrincipalSelector getPrincipalSelector() {
		synchronized (attrPrincipalSelector) {
			ICard card = getCard();
			if (card == null) {
				return null;
			}
			CommonPrincipalSelector principalSelector = (CommonPrincipalSelector) card
					.getAttribute(attrPrincipalSelector);
			if (principalSelector == null) {
				principalSelector = createPrincipalSelector();
				card.setAttribute(attrPrincipalSelector, principalSelector);
			}
			return principalSelector;
		}
	}

	/**
	 * Same lazy per-card creation as getPrincipalSelector, for the credential selector.
	 */
	protected CredentialSelector getCredentialSelector() {
		synchronized (attrCredentialSelector) {
			ICard card = getCard();
			if (card == null) {
				return null;
			}
			CredentialSelector credentialSelector = (CredentialSelector) card
					.getAttribute(attrCredentialSelector);
			if (credentialSelector == null) {
				credentialSelector = createCredentialSelector();
				card.setAttribute(attrCredentialSelector, credentialSelector);
			}
			return credentialSelector;
		}
	}

	/**
	 * Builds a filter from the args key "signerIdentifier" and returns the first supported card
	 * holder certificate it accepts, in list order. An empty list or no match throws "certificate
	 * not found", and a failure to build the filter is wrapped in a CardApplicationException.
	 */
	protected ICardHolderCertificate getSignerCertificate(
			ICardHolderApplication cardApplication, IArgs args)
			throws CardApplicationException {
		// filter to identify matching certificates
		IX509CertificateFilter certificateFilter;
		try {
			certificateFilter = CertificateFilterTools.getCertificateFilter(
					args, "signerIdentifier"); //$NON-NLS-1$
		} catch (Exception e) {
			throw new CardApplicationException(e);
		}
		// identify matching keys
		List supportedKeys = cardApplication.getSupportedCardHolderCertificates();
		Iterator loop = supportedKeys.iterator();
		while (loop.hasNext()) {
			ICardHolderCertificate certificate = (ICardHolderCertificate) loop
					.next();
			if (certificateFilter.accept(certificate)) {
				return certificate;
			}
		}
		throw new CardApplicationException("certificate not found"); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see de.obvara.security.device.common.CommonDevice#getState()
	 */
	@Override
    public EnumDeviceState getState() {
		// An invalid terminal gives INVALID. A usable card that is not connected, or connected in
		// shared mode, gives AVAILABLE, and any other connection state gives INUSE. With no usable
		// card, the result is UNAVAILABLE.
		if (getCardTerminal().getState().isInvalid()) {
			return EnumDeviceState.INVALID;
		}
		ICard card = getCard();
		if (card != null) {
			if (!card.getState().isInvalid()) {
				if (card.getState().isNotConnected()
						|| card.getState().isConnectedShared()) {
					return EnumDeviceState.AVAILABLE;
				} else {
					return EnumDeviceState.INUSE;
				}
			}
		}
		return EnumDeviceState.UNAVAILABLE;
	}

	protected void onCardEvent(CardEvent cardEvent) {
		// Runs before the event fires, so listeners already see the reset or rebuilt selectors.
		updateDevice();
		// may trigger device.state
		triggerEvent(new AttributeChangedEvent(this, IDevice.ATTR_STATE, null,
				null));
	}

	/**
	 * Cancels any running selector on the current card and removes it from the card. The empty
	 * principal list is published even when there is no card.
	 */
	protected void resetPrincipalSelector() {
		synchronized (attrPrincipalSelector) {
			ICard card = getCard();
			if (card != null) {
				Future principalSelector = (Future) card
						.getAttribute(attrPrincipalSelector);
				if (principalSelector != null) {
					// The stored selector is treated as a Future; cancel(true) allows a running
					// selection to be interrupted.
					principalSelector.cancel(true);
				}
				card.setAttribute(attrPrincipalSelector, null);
			}
		}
		setPrincipals(new ArrayList<>(0));
	}

	protected void resetCredentialSelector() {
		synchronized (attrCredentialSelector) {
			ICard card = getCard();
			if (card != null) {
				Future credentialSelector = (Future) card
						.getAttribute(attrCredentialSelector);
				if (credentialSelector != null) {
					credentialSelector.cancel(true);
				}
				card.setAttribute(attrCredentialSelector, null);
			}
		}
		setCredentials(new ArrayList<>(0));
	}

	/**
	 * @param connectTimeout
	 *            The connectTimeout to set.
	 */
	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	/**
	 * Invalid or unavailable devices lose their notices and selectors, and available devices get
	 * their selectors built. An INUSE device is left unchanged.
	 */
	protected void updateDevice() {
		EnumDeviceState state = getState();
		if (state.isInvalid() || state.isUnavailable()) {
			getNotices().clear();
			resetPrincipalSelector();
			resetCredentialSelector();
		} else if (state.isAvailable()) {
			// Only creates the selectors, which run at once when autostart is set; otherwise they
			// wait for an ensure call.
			updatePrincipals();
			updateCredentials();
		}
	}

	protected void updatePrincipals() {
		// Called for its side effect of creating and storing the selector; the returned value is
		// not used.
		getPrincipalSelector();
	}

	protected void updateCredentials() {
		getCredentialSelector();
	}

	public void freeSecondaryResources() {
		getCardTerminal().freeSecondaryResources();
	}
}
