package de.obvara.security.device.smartcard.device;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.authentication.IAuthenticator;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.validation.ValidationTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CertificateValidator;
import de.obvara.security.certificate.filter.CertificateFilterTools;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.EnumDeviceState;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.security.device.smartcard.app.authenticate.SmartcardAuthenticator;
import de.obvara.security.device.smartcard.app.signing.SmartcardSigner;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.security.smartcard.card.CardEvent;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.CardTools;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.cardterminal.CardTerminalTools;
import de.obvara.security.smartcard.cardterminal.FeatureList;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.ICardPublicKeyCertificate;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.concurrent.TaskCallbackAdapter;
import de.obvara.tools.concurrent.TaskFailed;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.notice.Notice;
import de.obvara.tools.reflect.FieldException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A smartcard based device for generic card systems.
 */
public class SmartcardDevice extends CommonDevice {
	/**
	 * Message bundle for this package.
	 */
	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * The application argument for the authentication prompt text.
	 * 
	 * @see #getAuthenticationPrompt(IArgs)
	 */
	public static final String ARG_AUTHENTICATION_PROMPT = "authenticationPrompt";

	/**
	 * if true a certificate path will be included within the authenticators
	 * requests.
	 * 
	 */
	public static final String ARG_INCLUDECERTIFICATECHAIN = "includeCertificateChain";

	/**
	 * Names the card application class to use. The authenticator defaults to
	 * IAuthenticateApplication and the signer to ISignApplication; both are loaded through this
	 * class's class loader.
	 */
	public static final String ARG_CARD_APPLICATION_TYPE = "cardApplicationType";

	/**
	 * A card application chosen before, used as is by {@link #withCardApplication}.
	 */
	public static final String ARG_CARD_APPLICATION = "cardApplication";

	// the attribute we use to store cached principal objects in.
	private static final Attribute ATTR_PRINCIPAL = new Attribute("principal");

	public static final String CFG_PRINCIPAL_SELECTOR = "principalSelector";
	public static final String CFG_CREDENTIAL_SELECTOR = "credentialSelector";
	public static final String CFG_CLASS = "class";
	/**
	 * Read as a child of the principal and credential selector elements. When true, the selector
	 * runs as soon as it is created.
	 */
	private static final String CFG_AUTOSTART = "autostart";

	private final ICardTerminal cardTerminal;

	/**
	 * Registered in the constructor for CardEvent.ID only, so the cast holds.
	 */
	private final INotificationListener listenCardEvent = new INotificationListener() {
		public void handleEvent(Event event) {
			onCardEvent((CardEvent) event);
		}
	};

	private static final Logger Log = PACKAGE.Log;

	/**
	 * Also used as milliseconds when waiting for the principal selector result. The default 30000
	 * is 30 seconds.
	 */
	private int connectTimeout = 30000;

	/**
	 * Used as the card attribute key for the per-card selector and as the monitor guarding it. A
	 * newly inserted card therefore starts without a selector.
	 */
	private final Attribute attrPrincipalSelector = new Attribute(
			CFG_PRINCIPAL_SELECTOR);

	private final Attribute attrCredentialSelector = new Attribute(
			CFG_CREDENTIAL_SELECTOR);

	/**
	 * Updated from the configuration each time a credential selector is created. When true,
	 * ensureCredentialsAvailable does not run the selector a second time.
	 */
	private boolean credentialSelectorAutostart = false;

	/**
	 * Updated from the configuration each time a principal selector is created. When true,
	 * ensurePrincipalsAvailable does not run the selector a second time.
	 */
	private boolean principalSelectorAutostart = false;

	// Validator to validate public key certificates
	private CertificateValidator validator;

	/**
	 * Each child of this element sets one validator action. The child's name is the attribute, and
	 * its "value", "action" and "debug" attributes supply the rest.
	 */
	private static final String CFG_PRINCIPAL_VALIDATION = "principalValidation";

	/**
	 * Non-null only while a feature list request is in flight; guarded by lock.
	 */
	private CardTerminalFeatureSelector selector;

	/**
	 * Called by the provider, which keeps one device per terminal. The listener stays on the
	 * terminal for the lifetime of this device.
	 */
	protected SmartcardDevice(CommonDeviceProvider provider, ICardTerminal cardTerminal) {
		super(provider, DeviceTools.sanitizeId(cardTerminal.getName()));
		this.cardTerminal = cardTerminal;
		cardTerminal.addNotificationListener(CardEvent.ID, listenCardEvent);

		validator = new CertificateValidator();
		validator.setAddSubjectLabel(false);
		updateDevice();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.obvara.security.device.common.CommonDevice#basicCreateApplication
	 * (
	 * java.lang.Class, de.obvara.tools.functor.IArgs)
	 */
	@Override
	protected ISecurityApplication basicCreateApplication(Class applicationClass,
			IArgs args) throws ObjectCreationException {
		// Exact class identity: subtypes and any other class fall through to the superclass.
		try {
			// a card application chosen before (by the dispatching device) goes to the
			// provider's signer factory, which takes it through withCardApplication
			if (applicationClass == ISigner.class && ArgTools.getObject(args, ARG_CARD_APPLICATION, null) == null) {
				return createSigner(applicationClass, args);
			}
			if (applicationClass == IAuthenticator.class) {
				return createAuthenticator(applicationClass, args);
			}
		} catch (SecurityApplicationException e) {
			throw new ObjectCreationException(e);
		}
		return super.basicCreateApplication(applicationClass, args);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.obvara.security.device.common.CommonDevice#configure(de.obvara.
	 * tools.infoset.IElement)
	 */
	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);

		// Create and configure validator
		validator = new CertificateValidator();
		// Same setting as in the constructor. The fresh validator drops actions left over from any
		// earlier configure call.
		validator.setAddSubjectLabel(false);
		IElement validationElement = element.element(CFG_PRINCIPAL_VALIDATION);
		if (validationElement != null) {
			for (Iterator iterator = validationElement.elementIterator(); iterator
					.hasNext();) {
				IElement current = (IElement) iterator.next();
				String attribute = current.getName();
				String certificateType = current.attributeValue("value", null);
				// A missing "action" becomes "default"; missing "value" and "debug" stay null.
				String defaultAction = current.attributeValue("action", "default");
				String debugAction = current.attributeValue("debug", null);
				validator.setAction(attribute, certificateType, defaultAction,
						debugAction);
			}
		}
		// Drops the current card's selectors and clears principals and credentials. The next
		// access rebuilds the selectors from the new configuration.
		resetPrincipalSelector();
		resetCredentialSelector();
	}

	/**
	 * Create an IAuthenticator instance for this {@link SmartcardDevice} as
	 * configured with the arguments in <code>args</code>.
	 * <p>
	 * The following arguments are supported:
	 * <ul>
	 * <li>authenticationPrompt - the text to display to the user when
	 * contacting the card.</li>
	 * <li>cardApplicationType - the card application class to use.</li>
	 * <li>includeCertificateChain - build the certificate path.</li>
	 * </ul>
	 * 
	 * @param applicationClass
	 * @param args
	 * @return The IAuthenticator instance
	 * @throws SecurityApplicationException
	 */
	protected IAuthenticator createAuthenticator(
			Class<? extends ISecurityApplication> applicationClass, IArgs args)
			throws SecurityApplicationException {
		// a card application chosen before (by the dispatching device) is used as is
		IAuthenticateApplication cardApplication = (IAuthenticateApplication) ArgTools.getObject(args,
				ARG_CARD_APPLICATION, null);
		ICard card = getCard();
		// getCard also returns null for a card in an invalid state.
		if (card == null && cardApplication == null) {
			throw new SecurityApplicationException("no card");
		}
		ICardConnection connection = null;
		try {
			if (cardApplication == null) {
				Class cardApplicationClass = ArgTools.getClass(args,
						ARG_CARD_APPLICATION_TYPE, IAuthenticateApplication.class, getClass()
								.getClassLoader());
				// On success the connection stays open for the authenticator. It is closed here only
				// when a later step fails.
				connection = CardTools.connectTransacted(card, getConnectTimeout());
				ICardProduct cardProduct = CardProductTools.getCardProduct(connection);
				cardApplication = (IAuthenticateApplication) cardProduct
						.createCardApplication(connection, cardApplicationClass);
				ICardHolderCertificate certificate = getSignerCertificate(cardApplication,
						args);
				cardApplication.setCardHolderCertificate(certificate);
			}
			SmartcardAuthenticator authenticator = new SmartcardAuthenticator(this,
					cardApplication);
			// A failure to build the path is ignored; the authenticator is returned without the
			// chain.
			if (isIncludeCertificateChain(args)) {
				try {
					authenticator.buildCertificatePath();
				} catch (Exception e) {
				}
			}
			authenticator.setPasswordProvider(SecurityEnvironment.get()
					.getPasswordProvider());
			authenticator.setAuthenticationPrompt(getAuthenticationPrompt(args));
			return authenticator;
		} catch (Exception e) {
			if (connection != null) {
				try {
					// Errors while closing are swallowed so that the original failure is the one
					// reported.
					connection.close(1);
				} catch (CardException e1) {
				}
			}
			throw new SecurityApplicationException(e);
		}
	}

	/**
	 * A configuration error is only logged; the selector is still returned and used. Autostart is
	 * read after configure here, and only when a configuration element exists.
	 */
	protected CredentialSelector createCredentialSelector() {
		CredentialSelector credentialSelector = new CredentialSelector(this);
		if (getConfiguration() != null) {
			IElement element = getConfiguration().element(CFG_CREDENTIAL_SELECTOR);
			if (element != null) {
				try {
					credentialSelector.configure(element);
				} catch (ConfigurationException e) {
					Log.log(Level.SEVERE, getLogPrefix() + " error configuring "
							+ credentialSelector, e);
				}
				credentialSelectorAutostart = ElementTools.getBool(element,
						CFG_AUTOSTART, credentialSelectorAutostart);
			}
		}
		credentialSelector.addTaskCallback(new TaskCallbackAdapter() {
			public void finished(Object value) {
				// The selector result replaces the device's credential list.
				setCredentials((List) value);
				addNotice(new Notice(10, Msg
						.getString("SmartcardDevice.receivedCredentials"), null, false));
			}
		});
		return credentialSelector;
	}

	/**
	 * Create the issuer {@link SmartcardPrincipal}s along the certificate path of
	 * <code>smartcardPrincipal</code>, each one installed as the issuer of the
	 * previous one.
	 * 
	 * @param smartcardPrincipal
	 *            The principal to create the issuer principals for.
	 * @return The first issuer {@link SmartcardPrincipal} or <code>null</code>
	 */
	protected SmartcardPrincipal createIssuer(SmartcardPrincipal smartcardPrincipal) {

		// Each principal in turn becomes the issuer of the previous one. The certificate that maps
		// to smartcardPrincipal itself is skipped. That skip relies on createPrincipal returning
		// the cached instance for the principal's own certificate.
		IX509Certificate[] certPath = ValidationTools.getCertificatePath(
				smartcardPrincipal.getX509PublicKeyCertificate(), true);
		SmartcardPrincipal issuerPrincipal = smartcardPrincipal;
		SmartcardPrincipal rootPrincipal = null;

		for (IX509Certificate certificate : certPath) {
			SmartcardPrincipal cachedIssuerPrincipal = createPrincipal((IX509PublicKeyCertificate) certificate);
			if (cachedIssuerPrincipal != smartcardPrincipal) {
				// Holds the first issuer found, which is the direct issuer of smartcardPrincipal.
				// Null is returned when the path yields no other principal.
				if (rootPrincipal == null) {
					rootPrincipal = cachedIssuerPrincipal;
				}

				// the next issuer for this principal
				issuerPrincipal.setIssuer(cachedIssuerPrincipal);

				// the next principal to set an issuer for
				issuerPrincipal = cachedIssuerPrincipal;
			}
		}

		return rootPrincipal;
	}

	/**
	 * Create a new or retrieve a cached {@link SmartcardPrincipal} associated
	 * with <code>publicKeyCertificate</code>.
	 * <p>
	 * A newly created {@link SmartcardPrincipal} receives the notices of the
	 * certificate validation.
	 * <p>
	 * The newly created {@link SmartcardPrincipal} will be cached within the
	 * <code>publicKeyCertificate</code>.
	 * 
	 * @param publicKeyCertificate
	 *            The public key certificate to create the
	 *            {@link SmartcardPrincipal} for.
	 * @return The existing or newly created {@link SmartcardPrincipal}
	 */
	public SmartcardPrincipal createPrincipal(
			IX509PublicKeyCertificate publicKeyCertificate) {

		// The principal is created once per certificate object. Validation runs only on creation,
		// so its notices are added once.
		SmartcardPrincipal principal = (SmartcardPrincipal) publicKeyCertificate
				.getAttribute(ATTR_PRINCIPAL);
		if (principal == null) {
			// Checked first, so a certificate that is both kinds becomes a key owner. Only card
			// holder certificates are marked as key owners.
			if (publicKeyCertificate instanceof ICardHolderCertificate) {
				principal = new SmartcardPrincipal(this,
						(ICardHolderCertificate) publicKeyCertificate);
				principal.setKeyOwner(true);
			} else if (publicKeyCertificate instanceof ICardPublicKeyCertificate) {
				principal = new SmartcardPrincipal(this,
						(ICardPublicKeyCertificate) publicKeyCertificate);
				principal.setKeyOwner(false);
			} else {
				principal = new SmartcardPrincipal(this, publicKeyCertificate);
				principal.setKeyOwner(false);
			}

			// Validate public key certificate and add notices to the
			// principal.
			for (Notice notice : (List<Notice>) (List) validator.validate(
					publicKeyCertificate).getNotices()) {
				principal.addNotice(notice);
			}

			// cache the principal
			publicKeyCertificate.setAttribute(ATTR_PRINCIPAL, principal);
		}

		return principal;
	}

	/**
	 * Create a principal selector for this {@link SmartcardDevice}.
	 * <p>
	 * A {@link PrincipalSelectorAllCertificates} is used. If a configuration is
	 * available, it is configured with the child element named
	 * <code>CFG_PRINCIPAL_SELECTOR</code>, which may also provide the
	 * <code>autostart</code> setting.
	 * <p>
	 * The created selector is initialized with a task callback replacing the
	 * devices current principal list with what the selector returned.
	 * 
	 * @return A {@link PrincipalSelectorAllCertificates}
	 */
	protected CommonPrincipalSelector createPrincipalSelector() {
		
		CommonPrincipalSelector selector = null;
		if (getConfiguration() == null) {
			selector = new PrincipalSelectorAllCertificates(this);
		} else {
			// The same selector type as without a configuration. The child element only adjusts
			// it.
			selector = new PrincipalSelectorAllCertificates(this);
			IElement element = getConfiguration().element(CFG_PRINCIPAL_SELECTOR);
			if (element != null) {
				// Autostart is read before configure, so it applies even when configure fails.
				principalSelectorAutostart = ElementTools.getBool(element,
						CFG_AUTOSTART, principalSelectorAutostart);
				try {
					selector.configure(element);
				} catch (ConfigurationException e) {
					Log.log(Level.SEVERE, getLogPrefix() + " error configuring "
							+ selector, e);
				}
			}
		}
		selector.addTaskCallback(new TaskCallbackAdapter() {
			public void finished(Object value) {
				// The selector result replaces the device's principal list.
				setPrincipals((List) value);
				addNotice(new Notice(10, Msg
						.getString("SmartcardDevice.receivedPrincipals"), null, false));
			}
		});
		return selector;
	}

	/**
	 * Create a ISigner instance for this {@link SmartcardDevice} as configured with the
	 * arguments in <code>args</code>.
	 * <p>
	 * The following arguments are supported:
	 * <ul>
	 * <li>authenticationPrompt - the text to display to the user when
	 * contacting the card.</li>
	 * <li>cardApplicationType - the card application class to use.</li>
	 * <li>includeCertificateChain - build the certificate path.</li>
	 * </ul>
	 * 
	 * @param applicationClass
	 * @param args
	 * @return The ISigner instance
	 * @throws SecurityApplicationException
	 */
	protected ISigner createSigner(Class<? extends ISecurityApplication> applicationClass,
			IArgs args) throws SecurityApplicationException {
		ICard card = getCard();
		if (card == null) {
			throw new SecurityApplicationException("no card");
		}
		Class cardApplicationClass;
		ICardConnection connection;
		// Connecting is kept separate: a failure here leaves no connection to close. A timeout
		// gets its own message.
		try {
			cardApplicationClass = ArgTools.getClass(args,
					ARG_CARD_APPLICATION_TYPE, ISignApplication.class, getClass()
							.getClassLoader());
			connection = CardTools.connectTransacted(card, getConnectTimeout());
		} catch (TimeoutException e) {
			throw new SecurityApplicationException("Das Ger\u00e4t antwortet nicht", e);
		} catch (Exception e) {
			throw new SecurityApplicationException(e);
		}
		try {
			// From here on, the open connection is closed if any step fails. On success it is kept
			// for the signer.
			ICardProduct cardProduct = CardProductTools.getCardProduct(connection);
			ISignApplication cardApplication = (ISignApplication) cardProduct
					.createCardApplication(connection, cardApplicationClass);
			ICardHolderCertificate certificate = getSignerCertificate(cardApplication,
					args);
			SmartcardSigner signer = new SmartcardSigner(this, cardApplication,
					certificate);
			// A failure to build the path is ignored; the signer is returned without the chain.
			if (isIncludeCertificateChain(args)) {
				try {
					signer.buildCertificatePath();
				} catch (Exception e) {
				}
			}
			signer.setPasswordProvider(SecurityEnvironment.get().getPasswordProvider());
			signer.setAuthenticationPrompt(getAuthenticationPrompt(args));
			return signer;
		} catch (Exception e) {
			if (connection != null) {
				try {
					connection.close(1);
				} catch (CardException e1) {
				}
			}
			throw new SecurityApplicationException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.device.common.CommonDevice#
	 * ensureCredentialsAvailable()
	 */
	@Override
	protected void ensureCredentialsAvailable() {
		super.ensureCredentialsAvailable();
		try {
			// if we are in an error state, do not even try to contact a card
			EnumDeviceState state = getCurrentState();
			if (state == EnumDeviceState.INVALID || state.isUnavailable()) {
				return;
			}
			CredentialSelector credentialSelector = getCredentialSelector();
			// With autostart the selector already ran in getCredentialSelector. The result arrives
			// only through the selector callback.
			if (credentialSelector != null && !credentialSelectorAutostart) {
				credentialSelector.run();
			}
		} catch (Exception e) {
			Log.log(Level.WARNING, getLogPrefix() + " error waiting for credentials ", e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.device.common.CommonDevice#
	 * ensurePrincipalsAvailable()
	 */
	@Override
	protected void ensurePrincipalsAvailable() {
		super.ensurePrincipalsAvailable();
		try {
			// if we are in an error state, do not even try to contact a card
			EnumDeviceState state = getCurrentState();
			if (state == EnumDeviceState.INVALID || state.isUnavailable()) {
				return;
			}
			CommonPrincipalSelector principalSelector = getPrincipalSelector();
			// With autostart the selector already ran in getPrincipalSelector. Otherwise this
			// waits up to connectTimeout milliseconds and stores the result directly; a timeout is
			// only logged.
			if (principalSelector != null && !principalSelectorAutostart) {
				principalSelector.run();
				setPrincipals((List) principalSelector.get(getConnectTimeout(),
						TimeUnit.MILLISECONDS));
			}
		} catch (Exception e) {
			Log.log(Level.WARNING, getLogPrefix() + " error waiting for principals ", e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.device.common.CommonDevice#freeSecondaryResources
	 * ()
	 */
	public void freeSecondaryResources() {
		getCardTerminal().freeSecondaryResources();
	}

	/**
	 * Return the text prompt to show the user when the PIN is requested, as
	 * given in {@link #ARG_AUTHENTICATION_PROMPT}, or <code>null</code>.
	 * 
	 * @return the text that should be shown to the user
	 */
	public String getAuthenticationPrompt(IArgs args) {
		return ArgTools.getString(args, ARG_AUTHENTICATION_PROMPT, null);
	}

	/**
	 * Return the current {@link ICard} for this device.
	 * <p>
	 * This method will return <code>null</code> if this device does not contain a
	 * card.
	 * 
	 * @return The current {@link ICard}
	 */
	public ICard getCard() {
		ICard card = getCardTerminal().getCard();
		// A card in an invalid state is reported as no card, so every caller treats it as absent.
		if (card != null && !card.getState().isInvalid()) {
			return card;
		}
		return null;
	}

	/**
	 * Return the cardTerminal.
	 * 
	 * @return Returns the card terminal.
	 */
	public ICardTerminal getCardTerminal() {
		return cardTerminal;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	/**
	 * Return the {@link CredentialSelector} for the current {@link ICard} installed
	 * in this {@link SmartcardDevice}.
	 * <p>
	 * If we have no current card, <code>null</code> is returned.
	 * <p>
	 * If no selector is attached to the card yet, a new {@link CredentialSelector}
	 * will be created and attached to the card. If the selector should be started
	 * automatically, this will be done immediately according to the autostart
	 * setting.
	 * 
	 * @return The {@link CredentialSelector}
	 */
	protected CredentialSelector getCredentialSelector() {
		CredentialSelector credentialSelector;
		synchronized (attrCredentialSelector) {
			ICard card = getCard();
			if (card == null) {
				return null;
			}
			credentialSelector = (CredentialSelector) card
					.getAttribute(attrCredentialSelector);
			if (credentialSelector == null) {
				credentialSelector = createCredentialSelector();
				card.setAttribute(attrCredentialSelector, credentialSelector);
				if (credentialSelectorAutostart) {
					credentialSelector.run();
				}
			}
		}
		return credentialSelector;
	}

	protected EnumDeviceState getCurrentState() {
		// Terminal invalid gives INVALID and no usable card gives UNAVAILABLE. Not connected or
		// connected shared gives AVAILABLE. Any other card state gives INUSE.
		if (getCardTerminal().getState().isInvalid()) {
			return EnumDeviceState.INVALID;
		}
		ICard card = getCard();
		if (card == null || card.getState().isInvalid()) {
			return EnumDeviceState.UNAVAILABLE;
		}
		if (card.getState().isNotConnected() || card.getState().isConnectedShared()) {
			return EnumDeviceState.AVAILABLE;
		}
		return EnumDeviceState.INUSE;
	}

	/**
	 * Return the card terminal features. If they are not yet available, a request
	 * is started in the background and <code>null</code> is returned.
	 * 
	 * @return the card terminal features
	 */
	protected FeatureList getFeatureList() {
		// Never blocks. The first call returns null and starts a background request, whose result
		// is announced as a "cardTerminalIsSPE" change.
		FeatureList featureList = CardTerminalTools.getFeatureList(getCardTerminal());
		if (featureList == null) {
		    requestFeatureList();
		}
		return featureList;
	}

	public String getLabel() {
		return cardTerminal.getName();
	}

	/**
	 * Return the {@link CommonPrincipalSelector} for the current {@link ICard}
	 * installed in this {@link SmartcardDevice}.
	 * <p>
	 * If we have no current card, <code>null</code> is returned.
	 * <p>
	 * If no selector is attached to the card yet, a new
	 * {@link CommonPrincipalSelector} will be created and attached to the card.
	 * If the selector should be started automatically, this will be done
	 * immediately according to the autostart setting.
	 * 
	 * @return The {@link CommonPrincipalSelector}
	 */
	protected CommonPrincipalSelector getPrincipalSelector() {
		CommonPrincipalSelector principalSelector;
		synchronized (attrPrincipalSelector) {
			ICard card = getCard();
			if (card == null) {
				return null;
			}
			principalSelector = (CommonPrincipalSelector) card
					.getAttribute(attrPrincipalSelector);
			if (principalSelector == null) {
				principalSelector = createPrincipalSelector();
				// The selector is stored before it runs, so a concurrent caller waiting on the
				// monitor reuses it.
				card.setAttribute(attrPrincipalSelector, principalSelector);
				if (principalSelectorAutostart) {
					principalSelector.run();
				}
			}
		}
		return principalSelector;
	}

	/**
	 * Return the card holder certificate to use when signing.
	 * The certificate referenced by the "signerIdentifier" argument is searched
	 * in the supported certificate list of the application. If no filter is given
	 * or no certificate matches, a {@link CardApplicationException} is thrown.
	 */
	protected ICardHolderCertificate getSignerCertificate(ICardHolderApplication application, IArgs args) throws CardApplicationException {
		return getSignerCertificate(application, args, "signerIdentifier");
	}

	protected ICardHolderCertificate getSignerCertificate(ICardHolderApplication application, IArgs args,
			String argName) throws CardApplicationException {
		// get the certificate selector for the right X509 certificate to use.
		IX509CertificateFilter filter = null;
		try {
			// Reads the argName argument. Without it no certificate can be chosen.
			filter = CertificateFilterTools.getCertificateFilter(args, argName);
		}
		catch (Exception ex) {
			throw CardApplicationException.create(ex);
		}

		if (filter == null) {
			throw new CardApplicationException("certificate not found");
		}
		// The first accepted certificate wins, in the order the application lists them.
		for (ICardHolderCertificate certificate : (List<ICardHolderCertificate>) (List) application.getSupportedCardHolderCertificates()) {
			if (filter.accept(certificate)) {
				return certificate;
			}
		}
		throw new CardApplicationException("certificate not found");
	}

	/**
	 * Apply <code>function</code> to the card application given in the args
	 * ({@link #ARG_CARD_APPLICATION}) or else to a new one of <code>type</code> (or
	 * {@link #ARG_CARD_APPLICATION_TYPE}) on this device's card, set to the certificate the
	 * <code>certificateArgName</code> argument selects. The connection of a new application stays
	 * open for the result and is closed if the function fails.
	 */
	@SuppressWarnings("unchecked")
	public <A extends ICardHolderApplication, R> R withCardApplication(Class<A> type, IArgs args,
			String certificateArgName, Function<A, R> function) throws Exception {
		A given = (A) ArgTools.getObject(args, ARG_CARD_APPLICATION, null);
		if (given != null) {
			return function.apply(given);
		}
		ICard card = getCard();
		if (card == null) {
			throw new SecurityApplicationException("no card");
		}
		Class<?> cardApplicationClass = ArgTools.getClass(args, ARG_CARD_APPLICATION_TYPE, type,
				getClass().getClassLoader());
		ICardConnection connection = CardTools.connectTransacted(card, getConnectTimeout());
		try {
			A app = CardProductTools.getCardProduct(connection).createCardApplication(connection,
					(Class<A>) cardApplicationClass);
			app.setCardHolderCertificate(getSignerCertificate(app, args, certificateArgName));
			return function.apply(app);
		} catch (Exception e) {
			try {
				connection.close(1);
			} catch (CardException e1) {
			}
			throw e;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.tools.descriptor.IFieldAccess#getValue(java.lang.String)
	 */
	@Override
	public Object getValue(String fieldName) throws FieldException {
		// Stored as a card attribute under the field name itself. Without a card the lookup falls
		// through to the superclass.
		if ("cardSerialNumber".equals(fieldName)) {
			ICard card = getCard();
			if (card != null) {
				return card.getAttribute(fieldName);
			}
		} else if ("cardProductId".equals(fieldName)) {
			ICard card = getCard();
			if (card != null) {
				ICardProduct cardProduct = CardProductTools.getCardProduct(card);
				if (cardProduct != null) {
					return cardProduct.getId();
				}
			}
		} else
		if ("cardTerminalIsSPE".equals(fieldName)) {
			// Returns null, without falling through, while the features are still being requested.
			// A nonzero verify-PIN feature in either form yields true.
			FeatureList featureList = getFeatureList();
			if (featureList != null) {
				return featureList.getVerifyPinDirect() != 0
						|| featureList.getVerifyPinStart() != 0;
			}
			return null;
		}
		return super.getValue(fieldName);
	}

	/**
	 * Evaluate the {@link #ARG_INCLUDECERTIFICATECHAIN} argument.
	 * <p>
	 * By default, this method will return <code>true</code>.
	 * </p>
	 * 
	 * @param args
	 *            arguments to be used to configure the application
	 * @return Returns the <code>includeCertificateChain</code> to set.
	 */
	public boolean isIncludeCertificateChain(IArgs args) {
		// Defaults to true when the argument is absent.
		return ArgTools.getBool(args, ARG_INCLUDECERTIFICATECHAIN, true);
	}

	/**
	 * handler for all kind of {@link CardEvent}
	 * 
	 * @param e
	 */
	protected void onCardEvent(CardEvent e) {
		// The device is updated before the event, so listeners read the refreshed state. The event
		// carries no old or new value.
		updateDevice();
		triggerEvent(new AttributeChangedEvent(this, IDevice.ATTR_STATE, null, null));
	}

	protected void requestFeatureList() {
	    synchronized (lock) {
	        // At most one request runs at a time. Both callbacks clear the field, so a later call
	        // can retry after a failure.
	        if (selector != null) {
	            // already running
	            return;
	        }
	        selector = new CardTerminalFeatureSelector(this);
	        selector.addTaskCallback(new TaskCallbackAdapter<FeatureList>() {
	            @Override
	            public void failed(TaskFailed exception) {
	                synchronized (lock) {
	                    selector = null;
	                }
	                Log.log(Level.FINE, "card terminal features request failed");
	            }

	            @Override
	            public void finished(FeatureList results) {
	                synchronized (lock) {
	                    selector = null;
	                }
	                Log.log(Level.FINE, "card terminal features request finished");
	                // Announced under the same field name that getValue answers, with the feature
	                // list as the new value.
	                triggerEvent(new AttributeChangedEvent(SmartcardDevice.this, "cardTerminalIsSPE",
	                        null, results));
	            }
	        });
	    }
	    Thread thread = new Thread(selector, "card terminal feature requester");
	    thread.start();
	}
	
	/**
	 * Reset the {@link CredentialSelector} for the current {@link ICard}.
	 * <p>
	 * If a request is currently being processed, it will be canceled. The
	 * credentials of this device are cleared.
	 */
	protected void resetCredentialSelector() {
		synchronized (attrCredentialSelector) {
			ICard card = getCard();
			if (card != null) {
				// The stored selector is cancelled as a Future, with interruption. Clearing the
				// attribute makes the next access create a new one.
				Future future = (Future) card.getAttribute(attrCredentialSelector);
				if (future != null) {
					future.cancel(true);
				}
				card.setAttribute(attrCredentialSelector, null);
			}
		}
		// Credentials are cleared even when no card is present.
		setCredentials(new ArrayList(0));
	}

	/**
	 * Reset the {@link CommonPrincipalSelector} for the current {@link ICard}.
	 * <p>
	 * If a request is currently being processed, it will be canceled. The
	 * principals of this device are cleared.
	 */
	protected void resetPrincipalSelector() {	
		synchronized (attrPrincipalSelector) {
			ICard card = getCard();
			if (card != null) {
				Future future = (Future) card.getAttribute(attrPrincipalSelector);
				if (future != null) {
					future.cancel(true);
				}
				card.setAttribute(attrPrincipalSelector, null);
			}
		}
		// Principals are cleared even when no card is present.
		setPrincipals(new ArrayList(0));
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.obvara.tools.descriptor.IFieldAccess#setValue(java.lang.String,
	 * java.lang.Object)
	 */
	@Override
	public Object setValue(String fieldName, Object newValue) throws FieldException {
		ICard card = getCard();
		// Only the card serial number is writable here, and only while a card is present.
		if (card != null && "cardSerialNumber".equals(fieldName)) {
			return card.setAttribute(fieldName, newValue);
		}
		return super.setValue(fieldName, newValue);
	}

	/**
	 * Ensure a {@link CredentialSelector} exists for the current card. It is
	 * started immediately if configured with <code>autostart</code>.
	 */
	protected void updateCredentials() {
		getCredentialSelector();
	}

	/**
	 * Update this device to latest card/terminal state.
	 * <p>
	 * If the device is invalid or unavailable, all notices are cleared and the
	 * principal and credential selectors are reset. If the device is available,
	 * principals and credentials are updated.
	 */
	protected void updateDevice() {
		EnumDeviceState currentState = getCurrentState();
		// The state comes from getCurrentState. In the INUSE state neither branch applies and nothing
		// changes.
		if (currentState == EnumDeviceState.INVALID || currentState.isUnavailable()) {
			// no card or disconnected or physically removed, lost reference to
			// card or anything else that disallows us to access a card...
			// rebuild all notices
			clearNotices();
			setStateUnavailable(currentState.getLabel());

			resetPrincipalSelector();
			resetCredentialSelector();
		} else {
			// we have a usable card to work with ...
			setStateAvailable();
			if (currentState == EnumDeviceState.AVAILABLE) {
				// Only ensures the selectors exist; they run now only with autostart.
				updatePrincipals();
				updateCredentials();
			}
		}
	}

	/**
	 * Ensure a {@link CommonPrincipalSelector} exists for the current card. It is
	 * started immediately if configured with <code>autostart</code>.
	 */
	protected void updatePrincipals() {
		getPrincipalSelector();
	}
}
