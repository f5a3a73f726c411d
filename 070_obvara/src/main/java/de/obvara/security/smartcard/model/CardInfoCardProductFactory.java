/*
 * Builds card products from a card info XML resource. On first use it loads the description and
 * turns it, in a fixed order, into product settings, properties, private key, PIN and certificate
 * infos and card application factories, all held in this factory's fields. Every getter of loaded
 * data first calls initialize, so loading is lazy and happens once; a load that fails or has no
 * file configured leaves the CiCard.FAILED marker and is not retried. create instantiates the
 * product class, lets the product check the connection against the loaded description, and returns
 * it only if accepted.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.cardinfo.CiApplication;
import de.obvara.security.smartcard.cardinfo.CiCard;
import de.obvara.security.smartcard.cardinfo.CiCertificate;
import de.obvara.security.smartcard.cardinfo.CiFile;
import de.obvara.security.smartcard.cardinfo.CiPin;
import de.obvara.security.smartcard.cardinfo.CiPrivateKey;
import de.obvara.security.smartcard.cardinfo.CiTools;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationFactoryAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationNotSupported;
import de.obvara.security.smartcard.model.app.ICardApplicationFactory;
import de.obvara.tools.dom.ElementTools;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.ArgsConfigurationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;

/**
 * CardProductFactory specific for CardInfo xml data.
 * 
 */
public class CardInfoCardProductFactory extends CommonCardProductFactory {

	private static final Logger Log = PACKAGE.Log;

	/**
	 * The location (resource) of the card info xml data.
	 */
	private String cardInfoFile;

	/**
	 * The card description as it is read from cardInfo xml file.
	 */
	private CiCard cardInfo;

	/**
	 * Bundle of texts read from the location of the card info file; built during initialize and
	 * used there for PIN labels.
	 */
	private MessageBundle messageBundle;

	/**
	 * Infos for every certificate in the card description, in document order; filled one entry at
	 * a time while loading so later entries can reference earlier ones by id.
	 */
	private ICardCertificateInfo[] cardCertificateInfos;

	private ICardOperatingSystem cardOperatingSystem;

	/**
	 * Product subclass named in the card description; null makes basicCreate fall back to a plain
	 * CardInfoCardProduct.
	 */
	private Class<? extends CardInfoCardProduct> cardProductClass;

	/**
	 * Application factories keyed by the application type each one reports; at most one per type,
	 * and every access holds lock.
	 */
	private final Map<Class, ICardApplicationFactory> factories = new HashMap<Class, ICardApplicationFactory>();

	private String issuer;

	private String name;

	private IPinInfo[] pinInfos;

	private IPrivateKeyInfo[] privateKeyInfos;

	/**
	 * Properties copied from the card description; setProperty writes here and lookupProperty
	 * reads straight from this map.
	 */
	private Map<String, String> properties = new HashMap<String, String>();

	/**
	 * Monitor for initialize and for every access to the factories map.
	 */
	private final Object lock = new Object();

	/**
	 * Creates an unchecked product bound to this factory and to the connection's card. The
	 * configured product class is instantiated reflectively as a CardInfoCardProduct; without one
	 * the default class is used.
	 */
	protected CardInfoCardProduct basicCreate(ICardConnection connection)
			throws ObjectCreationException {
		CardInfoCardProduct product = null;
		if (getCardProductClass() == null) {
			product = new CardInfoCardProduct();
		} else {
			product = (CardInfoCardProduct) ObjectTools.createObject(
					getCardProductClass(), CardInfoCardProduct.class);
		}
		product.setFactory(this);
		product.setCard(connection.getCard());
		return product;
	}

	/**
	 * Reads the cardInfoFile argument, keeping the current value when the argument is absent. This
	 * must happen before the first getter call, because the loaded description is cached and the
	 * file is not read again.
	 */
	@Override
	public void configure(IArgs args) throws ArgsConfigurationException {
		super.configure(args);

		setCardInfoFile(ArgTools.getString(args, "cardInfoFile",
				getCardInfoFile()));
	}

	/**
	 * Returns a product only when it accepts the loaded description for this connection, then lets
	 * it finish setup through accepted; null means the card is not this product. Any exception,
	 * including one from creating the product class, is logged as a warning and also yields null,
	 * so the caller can move on to the next factory.
	 */
	@Override
	public ICardProduct create(ICardConnection connection) {
		initialize();
		try {
			Log.log(Level.FINEST, getLogPrefix() + " create test product");
			CardInfoCardProduct product = basicCreate(connection);
			if (!product.accept(getCardInfo(), connection)) {
				return null;
			}
			Log.log(Level.FINEST, getLogPrefix() + " product accepted");
			product.accepted(getCardInfo(), connection);
			return product;
		} catch (Exception e) {
			Log.log(Level.WARNING, getLogPrefix() + " error creating product ("
					+ e.getLocalizedMessage() + ")");
		}
		return null;
	}

	/**
	 * Looks up the factory registered for exactly the requested type (map key equality, no subtype
	 * search) and lets it build the application; an unknown type raises
	 * CardApplicationNotSupported. A failure from the factory is logged at FINEST together with
	 * the factory class and rethrown unchanged.
	 */
	@SuppressWarnings("unchecked")
	public <T extends ICardApplication> T createCardApplication(
			ICardProduct product, ICardConnection connection,
			Class<T> applicationType) throws CardApplicationException {
		ICardApplicationFactory factory = lookupCardApplicationFactory(applicationType);
		if (factory == null) {
			throw new CardApplicationNotSupported(applicationType);
		}
		try {
			return (T) factory.createCardApplication(product, connection);
		} catch (CardApplicationException e) {
			if (Log.isLoggable(Level.FINEST)) {
				Log.log(Level.FINEST,
						"Factory '" + factory.getClass().getName() + "': "
								+ e.getLocalizedMessage(), e);
			}
			throw e;
		}
	}

	/**
	 * Returns an array copied under the lock, so later registrations don't change it.
	 */
	public ICardApplicationFactory[] getCardApplicationFactories() {
		synchronized (lock) {
			initialize();
			return factories.values().toArray(
					new ICardApplicationFactory[factories.size()]);
		}
	}

	public ICardCertificateInfo[] getCardCertificateInfos() {
		initialize();
		return cardCertificateInfos;
	}

	/**
	 * Filters the certificate infos down to holder infos, keeping their order; returns null rather
	 * than an empty array when no certificate infos were loaded.
	 */
	public ICardHolderCertificateInfo[] getCardHolderCertificateInfos() {
		ICardCertificateInfo[] cisi = getCardCertificateInfos();
		if (cisi == null) {
			return null;
		}
		List<ICardHolderCertificateInfo> result = new ArrayList<ICardHolderCertificateInfo>();
		for (int i = 0; i < cisi.length; i++) {
			if (cisi[i] instanceof ICardHolderCertificateInfo) {
				result.add((ICardHolderCertificateInfo) cisi[i]);
			}
		}
		return result.toArray(new ICardHolderCertificateInfo[result.size()]);
	}

	public CiCard getCardInfo() {
		initialize();
		return cardInfo;
	}

	public String getCardInfoFile() {
		return cardInfoFile;
	}

	public ICardOperatingSystem getCardOperatingSystem() {
		initialize();
		return cardOperatingSystem;
	}

	public Class<? extends CardInfoCardProduct> getCardProductClass() {
		initialize();
		return cardProductClass;
	}

	public String getIssuer() {
		initialize();
		return issuer;
	}

	@Override
	protected String getLogPrefix() {
		return "card product factory " + getId();
	}

	public MessageBundle getMessageBundle() {
		return messageBundle;
	}

	public String getName() {
		initialize();
		return name;
	}

	public IPinInfo[] getPinInfos() {
		initialize();
		return pinInfos;
	}

	public IPrivateKeyInfo[] getPrivateKeyInfos() {
		initialize();
		return privateKeyInfos;
	}

	/**
	 * Returns a copy, so changes made by the caller do not reach the factory's properties.
	 */
	public Map<String, String> getProperties() {
		initialize();
		return new HashMap<String, String>(properties);
	}

	/**
	 * Unlike getProperties, this returns the key set of the map itself, not a copy.
	 */
	@Override
	public Set<String> getPropertyNames() {
		initialize();
		return properties.keySet();
	}

	/**
	 * An implementation element, when present, is instantiated through ElementTools and takes
	 * precedence over the plain class name; both paths use this class's class loader. Adapter
	 * factories also get the application's directory and the certificate and PIN infos it
	 * references, resolved by id among the infos built earlier in initialize. Registration at the
	 * end throws if another factory already serves the same application type, which aborts
	 * loading.
	 */
	protected void initCardApplicationFactory(CiApplication ciApplication)
			throws Exception {
		String cls = ciApplication.getCardApplicationFactory();
		// use impl elem if available
		ICardApplicationFactory factory;
		if (ciApplication.getImplementation() instanceof Element) {
			factory = (ICardApplicationFactory) ElementTools.createObject(
					(Element) ciApplication.getImplementation(),
					ICardApplicationFactory.class, this.getClass()
							.getClassLoader());
		} else {
			factory = (ICardApplicationFactory) ObjectTools.createObject(cls,
					ICardApplicationFactory.class, this.getClass()
							.getClassLoader());
		}
		if (factory instanceof CardApplicationFactoryAdapter) {
			CardApplicationFactoryAdapter f = (CardApplicationFactoryAdapter) factory;
			if (ciApplication.getDirectory() != null) {
				f.setDirectory(ciApplication.getDirectory().asSelector());
			}
			if (ciApplication.getCertificates() != null) {
				List<ICardHolderCertificateInfo> hcis = new ArrayList<ICardHolderCertificateInfo>();
				// The cast requires each referenced certificate info to implement
				// ICardHolderCertificateInfo.
				for (CiCertificate ciCertificate : (List<CiCertificate>) ciApplication
						.getCertificates()) {
					// must be a holder certificate info (check?)
					hcis.add((ICardHolderCertificateInfo) lookupCardCertificateInfo(ciCertificate
							.getId()));
				}
				f.setCardHolderCertificateInfos(hcis
						.toArray(new ICardHolderCertificateInfo[hcis.size()]));
			}
			if (ciApplication.getPins() != null) {
				List<IPinInfo> pis = new ArrayList<IPinInfo>();
				for (CiPin ciPin : (List<CiPin>) ciApplication.getPins()) {
					pis.add(lookupPinInfo(ciPin.getId()));
				}
				f.setPinInfos(pis.toArray(new IPinInfo[pis.size()]));
			}
		}
		registerCardApplicationFactory(factory);
	}

	/**
	 * A certificate without a private key becomes a plain CardCertificateInfo. One with a key
	 * becomes a CardHolderCertificateInfo and must reference a key and a PIN that were built
	 * already, otherwise IllegalStateException. Its attribute and CA certificates are looked up by
	 * id among the certificate infos built so far, so they have to appear earlier in the card
	 * description.
	 */
	protected CardCertificateInfo initCardCertificateInfo(
			CiCertificate ciCertificate) throws Exception {
		String id = ciCertificate.getId();
		CardFileSelector selector = null;
		if (ciCertificate.getFile() != null) {
			selector = ciCertificate.getFile().asSelector();
		}
		CertificateUsage usage = CertificateUsage.createFromName(ciCertificate
				.getUsage());

		if (ciCertificate.getPrivateKey() == null) {
			return new CardCertificateInfo(id, selector, usage);
		} else {
			IPrivateKeyInfo privateKeyInfo = lookupPrivateKeyInfo(ciCertificate
					.getPrivateKey().getId());
			if (privateKeyInfo == null) {
				throw new IllegalStateException("private key can't be null");
			}
			IPinInfo pin = lookupPinInfo(ciCertificate.getPin().getId());
			if (pin == null) {
				throw new IllegalStateException("pin can't be null");
			}
			List<ICardCertificateInfo> attributeCertificateInfos = new ArrayList<ICardCertificateInfo>();
			if (ciCertificate.getAttributeCertificates() != null) {
				for (CiCertificate attCert : ciCertificate
						.getAttributeCertificates()) {
					if (attCert == null) {
						throw new IllegalStateException(
								"certificate can't be null");
					}
					attributeCertificateInfos.add(lookupCardCertificateInfo(attCert
							.getId()));
				}
			}
			List<ICardCertificateInfo> caCertificateInfos = new ArrayList<ICardCertificateInfo>();
			if (ciCertificate.getCaCertificates() != null) {
				for (CiCertificate caCert : ciCertificate.getCaCertificates()) {
					if (caCert == null) {
						throw new IllegalStateException(
								"certificate can't be null");
					}
					caCertificateInfos.add(lookupCardCertificateInfo(caCert
							.getId()));
				}
			}
			return new CardHolderCertificateInfo(id, selector, usage,
					privateKeyInfo, pin,
					attributeCertificateInfos
							.toArray(new ICardCertificateInfo[attributeCertificateInfos
									.size()]),
					caCertificateInfos
							.toArray(new ICardCertificateInfo[caCertificateInfos
									.size()]));
		}
	}

	protected void initCiCardApplicationFactories(CiCard ciCard)
			throws Exception {
		for (CiApplication ciApplication : ciCard.getApplications()) {
			initCardApplicationFactory(ciApplication);
		}
	}

	/**
	 * Publishes the partial array after every entry, so initCardCertificateInfo can find
	 * certificates defined earlier when it resolves attribute and CA references; the current entry
	 * and later ones are not visible yet.
	 */
	protected void initCiCardCertificateInfos(CiCard ciCard) throws Exception {
		List<CiCertificate> ciCertificates = ciCard.getCertificates();
		List<ICardCertificateInfo> result = new ArrayList<ICardCertificateInfo>();
		for (CiCertificate ciCertificate : ciCertificates) {
			result.add(initCardCertificateInfo(ciCertificate));
			setCardCertificateInfos(result
					.toArray(new ICardCertificateInfo[result.size()]));
		}
	}

	/**
	 * As with certificates, the array is republished after each PIN, so a reset PIN can refer to a
	 * PIN listed before it.
	 */
	protected void initCiPinInfos(CiCard ciCard) throws Exception {
		List<CiPin> ciPins = ciCard.getPins();
		List<IPinInfo> result = new ArrayList<IPinInfo>();
		for (CiPin ciPin : ciPins) {
			result.add(initPinInfo(ciPin));
			setPinInfos(result.toArray(new IPinInfo[result.size()]));
		}
	}

	/**
	 * Builds one info per private key in description order, replacing the array after each entry.
	 */
	protected void initCiPrivateKeyInfos(CiCard ciCard) throws Exception {
		List<CiPrivateKey> ciPrivateKeys = ciCard.getPrivateKeys();
		List<IPrivateKeyInfo> result = new ArrayList<IPrivateKeyInfo>();
		for (CiPrivateKey ciPrivateKey : ciPrivateKeys) {
			result.add(initPrivateKeyInfo(ciPrivateKey));
			setPrivateKeyInfos(result.toArray(new IPrivateKeyInfo[result.size()]));
		}
	}

	/**
	 * Copies name and issuer. An operating system element is instantiated as an
	 * ICardOperatingSystem, and a product element supplies, through its class attribute, the
	 * product class used by basicCreate. Both elements are optional and leave their fields
	 * untouched when absent.
	 */
	protected void initCiProduct(CiCard ciCard) throws Exception {
		setName(ciCard.getName());
		setIssuer(ciCard.getIssuer());
		if (ciCard.getOperatingSystemElement() instanceof Element) {
			setCardOperatingSystem((ICardOperatingSystem) ElementTools
					.createObject(
							(Element) ciCard.getOperatingSystemElement(),
							ICardOperatingSystem.class, null));
		}
		if (ciCard.getProductElement() instanceof Element) {
			setCardProductClass(ElementTools.createClass(
					(Element) ciCard.getProductElement(), "class",
					CardInfoCardProduct.class, null));
		}
	}

	/**
	 * Copies each property pair into this factory; a description without a property map adds
	 * nothing.
	 */
	protected void initCiProperties(CiCard ciCard) {
		if (ciCard.getProperties() != null) {
			for (Map.Entry<String, String> entry : ciCard.getProperties()
					.entrySet()) {
				setProperty(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Loads the description once, under the lock. A non-null cardInfo means loading has already
	 * happened, successfully or not. An empty file name or any exception sets CiCard.FAILED, so a
	 * broken description is logged once and never read again.
	 */
	protected void initialize() {
		synchronized (lock) {
			if (cardInfo != null) {
				return;
			}
			if (StringTools.isEmpty(getCardInfoFile())) {
				cardInfo = CiCard.FAILED;
				Log.log(Level.INFO, getLogPrefix() + " no card info file defined");
				return;
			}
			try {
				// cardInfo is assigned before the derived data is built, so getters called by the
				// init steps see a non-null value and return at once instead of loading again. The
				// steps run in dependency order: messages before PIN labels, keys and PINs before
				// certificates, and certificates and PINs before application factories.
				cardInfo = CiTools.getCiCard(this.getClass(), getCardInfoFile());
				initMessageBundle();
				initCiProduct(cardInfo);
				initCiProperties(cardInfo);
				initCiPrivateKeyInfos(cardInfo);
				initCiPinInfos(cardInfo);
				initCiCardCertificateInfos(cardInfo);
				initCiCardApplicationFactories(cardInfo);
			} catch (Exception e) {
				cardInfo = CiCard.FAILED;
				Log.log(Level.WARNING, "ICardProductFactory error interpreting '"
						+ getCardInfoFile() + "': " + e.getLocalizedMessage(), e);
			}
		}
	}

	/**
	 * Derives the bundle name from the card info file: slashes and backslashes in the path name
	 * FileTools returns become dots and a leading dot is dropped, so a path name of /a/b gives the
	 * bundle a.b.messages. The bundle is loaded through the thread's context class loader.
	 */
	protected void initMessageBundle() {
		// compute users bundle name
		String bundleName = FileTools.getPathName(getCardInfoFile(), "").replace(
				"/", ".").replace("\\", ".");
		if (bundleName.startsWith(".")) {
			bundleName = bundleName.substring(1);
		}
		ClassLoader ccl = Thread.currentThread().getContextClassLoader();
		messageBundle = new MessageBundle(bundleName + ".messages", ccl);

	}

	/**
	 * The label comes from the bundle key <id>.label and falls back to the PIN id when the bundle
	 * lacks that key. A PIN that names a resetted PIN becomes a ResetPinInfo pointing at that
	 * already built PinInfo. The transport value, when given, is stored as a char array.
	 */
	protected PinInfo initPinInfo(CiPin ciPin) throws Exception {
		CardFileSelector selector = null;
		if (ciPin.getDirectory() != null) {
			selector = ciPin.getDirectory().asSelector();
		}
		int ref = ciPin.getRef();
		IPinCodec codec = ciPin.getCodec().asCodec();
		String id = ciPin.getId();
		boolean fixed = ciPin.isFixed();
		int transportLength = ciPin.getTransportLength();
		String transportLabel = ciPin.getTransportLabel();
		String transportValue = ciPin.getTransportValue();
		String resettedName = null;
		if (getMessageBundle() != null) {
			resettedName = getMessageBundle().basicGetString(
					ciPin.getId() + ".label");
		}
		if (resettedName == null) {
			resettedName = ciPin.getId();
		}
		PinInfo result = null;
		CiPin resettedPin = ciPin.getResettedPin();
		if (resettedPin != null) {
			// Only PINs listed earlier are found here, because initCiPinInfos publishes the array
			// one entry at a time.
			PinInfo resettedPinInfo = (PinInfo) lookupPinInfo(resettedPin.getId());
			boolean retryCounterOnly = ciPin.isRetryCounterOnly();
			result = new ResetPinInfo(id, ref, codec, selector, resettedPinInfo,
					retryCounterOnly);
		} else {
			result = new PinInfo(id, ref, codec, selector);
		}
		result.setFixed(fixed);
		result.setLabel(resettedName);
		result.setTransportLength(transportLength);
		result.setTransportLabel(transportLabel);
		if (transportValue != null) {
			result.setTransportValue(transportValue.toCharArray());
		}
		return result;
	}

	protected PrivateKeyInfo initPrivateKeyInfo(CiPrivateKey ciPrivateKey)
			throws Exception {
		String id = ciPrivateKey.getId();
		CardFileSelector directory = null;
		if (ciPrivateKey.getDirectory() != null) {
			directory = ciPrivateKey.getDirectory().asSelector();
		}
		int ref = ciPrivateKey.getRef();
		return new PrivateKeyInfo(id, directory, ref);
	}

	/**
	 * Exact-type lookup under the lock; the first call also triggers loading.
	 */
	public ICardApplicationFactory lookupCardApplicationFactory(
			Class<? extends ICardApplication> applicationType) {
		synchronized (lock) {
			initialize();
			return factories.get(applicationType);
		}
	}

	/**
	 * Linear search by id over the loaded certificate infos. The first match wins; null means
	 * there are no infos or no match.
	 */
	public ICardCertificateInfo lookupCardCertificateInfo(String certificateInfoId) {
		if (getCardCertificateInfos() == null) {
			return null;
		}
		for (ICardCertificateInfo cci : getCardCertificateInfos()) {
			if (certificateInfoId.equals(cci.getId())) {
				return cci;
			}
		}
		return null;
	}

	/**
	 * Returns null both when the description failed to load and when its file system has no file
	 * of that name.
	 */
	public CardFileSelector lookupFileSelector(String fileName) {
		if (getCardInfo() == CiCard.FAILED) {
			return null;
		}
		CiFile ciFile = getCardInfo().getFileSystem().lookupFile(fileName);
		if (ciFile == null) {
			return null;
		}
		return ciFile.asSelector();
	}

	/**
	 * Same first-match search as lookupCardCertificateInfo, over the PIN infos.
	 */
	public IPinInfo lookupPinInfo(String pinInfoId) {
		if (getPinInfos() == null) {
			return null;
		}
		for (IPinInfo pi : getPinInfos()) {
			if (pinInfoId.equals(pi.getId())) {
				return pi;
			}
		}
		return null;
	}

	/**
	 * Same first-match search, over the private key infos.
	 */
	public IPrivateKeyInfo lookupPrivateKeyInfo(String privateKeyInfoId) {
		if (getPrivateKeyInfos() == null) {
			return null;
		}
		for (IPrivateKeyInfo pki : getPrivateKeyInfos()) {
			if (privateKeyInfoId.equals(pki.getId())) {
				return pki;
			}
		}
		return null;
	}

	@Override
	public String lookupProperty(String key) {
		initialize();
		return properties.get(key);
	}

	/**
	 * Keys the factory by the type it reports. A second factory for the same type is rejected with
	 * IllegalStateException and does not replace the first.
	 */
	public void registerCardApplicationFactory(ICardApplicationFactory factory) {
		synchronized (lock) {
			if (factories.containsKey(factory.getCardApplicationType())) {
				throw new IllegalStateException("factory "
						+ factory.getCardApplicationType()
						+ " already registered");
			}
			factories.put(factory.getCardApplicationType(), factory);
		}
	}

	public void setCardCertificateInfos(
			ICardCertificateInfo[] cardCertificateInfos) {
		this.cardCertificateInfos = cardCertificateInfos;
	}

	public void setCardInfoFile(String cardInfoFile) {
		this.cardInfoFile = cardInfoFile;
	}

	public void setCardOperatingSystem(
			ICardOperatingSystem cardOperatingSystem) {
		this.cardOperatingSystem = cardOperatingSystem;
	}

	public void setCardProductClass(
			Class<? extends CardInfoCardProduct> cardProductClass) {
		this.cardProductClass = cardProductClass;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public void setMessageBundle(MessageBundle bundle) {
		this.messageBundle = bundle;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPinInfos(IPinInfo[] pinInfos) {
		this.pinInfos = pinInfos;
	}

	public void setPrivateKeyInfos(IPrivateKeyInfo[] privateKeyInfos) {
		this.privateKeyInfos = privateKeyInfos;
	}

	/**
	 * An existing key is overwritten.
	 */
	protected void setProperty(String propertyName, String value) {
		properties.put(propertyName, value);
	}

	/**
	 * Removes whatever factory is registered for the same application type, even if it is a
	 * different instance.
	 */
	public void unregisterCardApplicationFactory(ICardApplicationFactory factory) {
		synchronized (lock) {
			factories.remove(factory.getCardApplicationType());
		}
	}
}
