/*
 * Turns a card description file into a card product factory. The file is parsed once, on the first
 * call of any accessor, and read under a lock in a fixed order: identity, properties, private
 * keys, PINs, certificates and then application factories. Later steps can resolve ids against the
 * entries built by earlier steps. When connecting, create builds a CardInfoCardProduct and keeps
 * it only if the product accepts the parsed card info and the connection. Application requests are
 * routed to the factory registered for the requested application type.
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
import de.obvara.security.smartcard.model.app.CardApplicationCardReset;
import de.obvara.security.smartcard.model.app.CardApplicationCardUnavailable;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationFactoryAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationNotSupported;
import de.obvara.security.smartcard.model.app.CardAuthenticationException;
import de.obvara.security.smartcard.model.app.ICardApplicationFactory;
import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.dom.ElementElementAdapter;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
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
 * The {@link ICardProductFactory} implementation to connect an
 * {@link ICardProduct} described in an xml file.
 * 
 */
@BeanComponent(role = "ICardProductFactory")
public class CardInfoCardProductFactory extends CommonCardProductFactory {

    private static final Logger Log = PACKAGE.Log;

    /** The name or resource describing the card profile. */
    private String cardInfoFile;

    /**
     * Holds the parsed card description. Null means not loaded yet, and CiCard.FAILED means there
     * was no file name or parsing failed. Because initialize returns as soon as this is non-null,
     * a failed load is never retried.
     */
    private CiCard cardInfo;

    /**
     * Holds messages found next to the card info file and is used for PIN labels. It is filled
     * during initialize, but this getter does not call initialize itself.
     */
    private MessageBundle messageBundle;

    /**
     * Stays null when the description lists no certificates, because the setter is only reached
     * inside the loop over the certificates.
     */
    private ICardCertificateInfo[] cardCertificateInfos;

    /**
     * Set only when the description has an operating system element, and null otherwise.
     */
    private ICardOperatingSystem cardOperatingSystem;

    /**
     * The optional subclass to be used for the ICardProduct.
     * 
     * If null, a default class will be instantiated.
     */
    private Class<? extends CardInfoCardProduct> cardProductClass;

    /** registered factories for applications supported by this card */
    private final Map<Class, ICardApplicationFactory> factories = new HashMap<Class, ICardApplicationFactory>();

    /** The human readable name of the card issuer (e.g. "BMI"). */
    private String issuer;

    /** the human readable name of the card */
    private String name;

    /** PIN descriptions */
    private IPinInfo[] pinInfos;

    /** private key descriptions */
    private IPrivateKeyInfo[] privateKeyInfos;

    /** well known card properties. */
    private final Map<String, String> properties = new HashMap<String, String>();

    /** the synchronization model of the whole class. */
    private final Object lock = new Object();

    /**
     * Uses the configured product subclass if there is one, and the default class if not.
     * getCardProductClass triggers initialize, so the card description is loaded before this
     * choice is made.
     */
    protected CardInfoCardProduct basicCreate(ICardConnection con)
            throws ObjectCreationException {
        CardInfoCardProduct result;
        if (getCardProductClass() == null) {
            result = new CardInfoCardProduct();
        } else {
            result = ObjectTools.createObject(getCardProductClass(),
                    CardInfoCardProduct.class);
        }
        // The product gets a link back to this factory and the card of the connection before
        // accept runs, so accept can already use them.
        result.setFactory(this);
        result.setCard(con.getCard());
        return result;
    }

    @Override
    public void configure(IElement configuration) throws ConfigurationException {
        // Takes the file name from the "cardInfoFile" setting and keeps the current value as the
        // default. The file is not read here; that waits until initialize first runs.
        super.configure(configuration);
        setCardInfoFile(ElementTools.getString(configuration, "cardInfoFile",
                getCardInfoFile()));
    }

    @Override
    public ICardProduct create(ICardConnection con) {
        // Loads the description if needed. A missing or broken description gives null, so the
        // caller can try the next factory.
        initialize();
        try {
            if (getCardInfo() == CiCard.FAILED) {
                return null;
            }
            Log.log(Level.FINEST, getLogPrefix()
                    + " create test product");
            CardInfoCardProduct result = basicCreate(con);
            // A product that refuses this card gives null. Any exception while building it is
            // logged as a warning and also gives null, so create never throws.
            if (!result.accept(getCardInfo(), con)) {
                return null;
            }
            Log.log(Level.FINEST, getLogPrefix() + " product accepted");
            // accepted is only called after accept returned true.
            result.accepted(getCardInfo(), con);
            return result;
        } catch (Exception e) {
            Log.log(Level.WARNING, getLogPrefix() + " error creating product ("
                    + e.getLocalizedMessage() + ")");
            return null;
        }
    }

    public <T extends ICardApplication> T createCardApplication(
            ICardProduct cardProduct, ICardConnection connection, Class<T> type)
            throws CardApplicationException {
        // Looks up the factory by the exact class object passed in. No type hierarchy is searched,
        // so a subtype of a registered type is not supported.
        ICardApplicationFactory factory = lookupCardApplicationFactory(type);
        if (factory == null) {
            throw new CardApplicationNotSupported(type);
        }
        try {
            @SuppressWarnings("unchecked")
            T application = (T) factory.createCardApplication(cardProduct,
                    connection);
            return application;
        } catch (CardAuthenticationException x) {
            throw x;
        } catch (CardApplicationCardUnavailable x) {
            throw x;
        } catch (CardApplicationCardReset x) {
            throw x;
        } catch (CardApplicationException e) {
            if (Log.isLoggable(Level.FINEST)) {
                Log.log(Level.FINEST, "Factory '" + factory.getClass().getName()
                        + "': " + e.getLocalizedMessage(), e);
            }
            throw e;
        }
    }

    /**
     * Returns a snapshot array taken under the lock. Later calls to register or unregister do not
     * change an array that was already returned.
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
     * Keeps only the entries that are holder certificates, meaning certificates described with a
     * private key. For example, if there are three certificates and one has a key, the result has
     * one element. The result is null when no certificates are known at all, and empty when none
     * of them has a key.
     */
    public ICardHolderCertificateInfo[] getCardHolderCertificateInfos() {
        ICardCertificateInfo[] cardCertificateInfos = getCardCertificateInfos();
        if (cardCertificateInfos == null) {
            return null;
        }
        List<ICardHolderCertificateInfo> result = new ArrayList<ICardHolderCertificateInfo>();
        for (int i = 0; i < cardCertificateInfos.length; i++) {
            if (cardCertificateInfos[i] instanceof ICardHolderCertificateInfo) {
                result
                        .add((ICardHolderCertificateInfo) cardCertificateInfos[i]);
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

    public Map<String, String> getProperties() {
        initialize();
        // Returns a copy, so callers cannot change the factory's properties through it.
        return new HashMap<String, String>(properties);
    }

    @Override
    public Set<String> getPropertyNames() {
        initialize();
        // Unlike getProperties, this returns the backing key set itself, not a copy.
        return properties.keySet();
    }

    /**
     * Builds the factory for one application entry. If the entry carries an implementation
     * element, the object is built from that element with this component's context. Otherwise it
     * is built from the class name through this class's class loader.
     */
    protected void initCardApplicationFactory(CiApplication info)
            throws Exception {
        String className = info.getCardApplicationFactory();
        ICardApplicationFactory result;
        if (info.getImplementation() instanceof Element) {
            result = (ICardApplicationFactory) ElementTools.createObject(
                    new ElementElementAdapter(
                            (Element) info.getImplementation()),
                    ICardApplicationFactory.class, getContext());
        } else {
            result = (ICardApplicationFactory) ObjectTools.createObject(
                    className, ICardApplicationFactory.class, getClass()
                            .getClassLoader());
        }
        // Only adapter factories get the directory, certificates and PINs of the application.
        // Other factory types are registered as they are.
        if (result instanceof CardApplicationFactoryAdapter) {
            CardApplicationFactoryAdapter adapter = (CardApplicationFactoryAdapter) result;
            if (info.getDirectory() != null) {
                adapter.setDirectory(info.getDirectory()
                        .asSelector());
            }
            List<CiCertificate> cinfos = info.getCertificates();
            if (cinfos != null) {
                List<ICardHolderCertificateInfo> list = new ArrayList<ICardHolderCertificateInfo>();
                // Certificate ids are resolved against the certificate infos built before this
                // step. This works because initCiCardCertificateInfos runs before the application
                // factories in initialize.
                for (CiCertificate cinfo : cinfos) {
                    list.add((ICardHolderCertificateInfo) lookupCardCertificateInfo(cinfo
                            .getId()));
                }
                adapter.setCardHolderCertificateInfos(list
                        .toArray(new ICardHolderCertificateInfo[list.size()]));
            }
            List<CiPin> pinInfos = info.getPins();
            if (pinInfos != null) {
                List<IPinInfo> list = new ArrayList<IPinInfo>();
                for (CiPin pinInfo : pinInfos) {
                    list.add(lookupPinInfo(pinInfo.getId()));
                }
                adapter.setPinInfos(list.toArray(new IPinInfo[list.size()]));
            }
        }
        // If a second factory for the same application type is registered, this throws. The
        // surrounding initialize then marks the whole card description as FAILED.
        registerCardApplicationFactory(result);
    }

    /**
     * Builds a plain certificate info when there is no private key. With a private key, it builds
     * a holder info that is linked to its key, its PIN and any attribute and CA certificates.
     */
    protected CardCertificateInfo initCardCertificateInfo(
            CiCertificate certificate) throws Exception {
        CardCertificateInfo result = null;

        String id = certificate.getId();
        CardFileSelector selector = null;
        if (certificate.getFile() != null) {
            selector = certificate.getFile().asSelector();
        }
        // The usage string is converted by CertificateUsage.createFromName.
        CertificateUsage usage = CertificateUsage.createFromName(certificate
                .getUsage());

        if (certificate.getPrivateKey() == null) {
            result = new CardCertificateInfo(id, selector, usage);
        } else {
            // The private key and PIN must already exist, because they are looked up among the
            // infos built earlier. If either cannot be found, this throws an
            // IllegalStateException, which makes initialize mark the description as FAILED.
            IPrivateKeyInfo privateKeyInfo = lookupPrivateKeyInfo(certificate
                    .getPrivateKey().getId());
            if (privateKeyInfo == null) {
                throw new IllegalStateException("private key can't be null");
            }
            IPinInfo pinInfo = lookupPinInfo(certificate.getPin().getId());
            if (pinInfo == null) {
                throw new IllegalStateException("pin can't be null");
            }
            List<ICardCertificateInfo> certificateInfos = new ArrayList<ICardCertificateInfo>();
            if (certificate.getAttributeCertificates() != null) {
                // Referenced attribute and CA certificates are resolved by id only among the
                // certificates already listed before this one. A certificate must therefore appear
                // after every certificate it refers to.
                for (CiCertificate attributeCertificate : certificate
                        .getAttributeCertificates()) {
                    if (attributeCertificate == null) {
                        throw new IllegalStateException(
                                "certificate can't be null");
                    }
                    certificateInfos
                            .add(lookupCardCertificateInfo(attributeCertificate
                                    .getId()));
                }
            }
            List<ICardCertificateInfo> caCertificateInfos = new ArrayList<ICardCertificateInfo>();
            if (certificate.getCaCertificates() != null) {
                for (CiCertificate ciCertificate : certificate
                        .getCaCertificates()) {
                    if (ciCertificate == null) {
                        throw new IllegalStateException(
                                "certificate can't be null");
                    }
                    caCertificateInfos
                            .add(lookupCardCertificateInfo(ciCertificate
                                    .getId()));
                }
            }
            result = new CardHolderCertificateInfo(id, selector, usage,
                    privateKeyInfo, pinInfo, certificateInfos
                            .toArray(new ICardCertificateInfo[certificateInfos
                                    .size()]), caCertificateInfos
                            .toArray(new ICardCertificateInfo[caCertificateInfos
                                    .size()]));
        }
        return result;
    }

    protected void initCiCardApplicationFactories(CiCard info) throws Exception {
        // Application factories are built in the order the description lists them.
        for (CiApplication applicationInfo : info.getApplications()) {
            initCardApplicationFactory(applicationInfo);
        }
    }

    protected void initCiCardCertificateInfos(CiCard info) throws Exception {
        List<CiCertificate> certificates = info.getCertificates();
        List<ICardCertificateInfo> list = new ArrayList<ICardCertificateInfo>();
        // The partial array is published after every element. That way, lookupCardCertificateInfo
        // can already find earlier certificates while a later one in the same list is being built.
        // If the list is empty, the field stays null.
        for (CiCertificate certificate : certificates) {
            list.add(initCardCertificateInfo(certificate));
            setCardCertificateInfos(list
                    .toArray(new ICardCertificateInfo[list.size()]));
        }
    }

    protected void initCiPinInfos(CiCard info) throws Exception {
        List<CiPin> pins = info.getPins();
        List<IPinInfo> list = new ArrayList<IPinInfo>();
        // The partial array is published after each PIN so that a resetting PIN can look up a PIN
        // listed before it. For this reason, a PIN that resets another must come after that PIN.
        for (CiPin pin : pins) {
            list.add(initPinInfo(pin));
            setPinInfos(list.toArray(new IPinInfo[list.size()]));
        }
    }

    protected void initCiPrivateKeyInfos(CiCard info) throws Exception {
        List<CiPrivateKey> keys = info.getPrivateKeys();
        List<IPrivateKeyInfo> list = new ArrayList<IPrivateKeyInfo>();
        // The array is published after each key, the same way as for PINs and certificates. If
        // there are no keys, the field stays null.
        for (CiPrivateKey key : keys) {
            list.add(initPrivateKeyInfo(key));
            setPrivateKeyInfos(list.toArray(new IPrivateKeyInfo[list.size()]));
        }
    }

    /**
     * Sets the id, name and issuer from the parsed card. An operating system object or a product
     * subclass is only set when the matching element exists in the description.
     */
    protected void initCiProduct(CiCard info) throws Exception {
        setId(cardInfo.getId());
        setName(info.getName());
        setIssuer(info.getIssuer());
        if (info.getOperatingSystemElement() instanceof Element) {
            setCardOperatingSystem((ICardOperatingSystem) ElementTools
                    .createObject(new ElementElementAdapter(
                            (Element) info.getOperatingSystemElement()),
                            ICardOperatingSystem.class, getContext()));
        }
        if (info.getProductElement() instanceof Element) {
            // The product class comes from the "class" attribute of the product element and must
            // be a subtype of CardInfoCardProduct.
            setCardProductClass(ElementTools.createClass(
                    new ElementElementAdapter(
                            (Element) info.getProductElement()), "class",
                    CardInfoCardProduct.class, null));
        }
    }

    /**
     * Copies every card property into the factory. If a key appears twice, the later value wins,
     * because setProperty overwrites.
     */
    protected void initCiProperties(CiCard info) {
        if (info.getProperties() != null) {
            for (Map.Entry<String, String> entry : info.getProperties()
                    .entrySet()) {
                setProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Loads the description at most once per factory, under the lock. cardInfo is assigned before
     * the init steps run, so getters called during those steps see a non-null value and return at
     * once instead of loading again. This works because Java locks are reentrant. Any exception in
     * any step replaces everything with FAILED, but fields set by earlier steps keep their values.
     */
    protected void initialize() {
        synchronized (lock) {
            if (cardInfo != null) {
                return;
            }
            if (StringTools.isEmpty(getCardInfoFile())) {
                cardInfo = CiCard.FAILED;
                Log.log(Level.INFO, getLogPrefix()
                        + " no card info file defined");
            } else {
                try {
                    cardInfo = CiTools.getCiCard(getClass(), getCardInfoFile());
                    // The message bundle must exist before initCiPinInfos runs, because PIN labels
                    // are read from it.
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
    }

    /**
     * Derives the bundle name from the directory part of the file path: slashes and backslashes
     * become dots, one leading dot is dropped, and ".messages" is appended. For example, a path
     * part "/a/b/c" becomes ".a.b.c", then "a.b.c", and finally "a.b.c.messages". The bundle is
     * loaded through the context class loader of the current thread.
     */
    protected void initMessageBundle() {
        String location = FileTools.getPathName(getCardInfoFile(), "").replace(
                "/", ".").replace("\\", ".");
        if (location.startsWith(".")) {
            location = location.substring(1);
        }
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        messageBundle = new MessageBundle(location + ".messages", cl);
    }

    /**
     * The label comes from the message pattern "<id>.label", and the PIN id is used when there is
     * no such pattern. A PIN that resets another becomes a ResetPinInfo linked to that PIN. The
     * other PIN is looked up among the PINs built so far and cast to PinInfo.
     */
    protected IPinInfo initPinInfo(CiPin pin) throws Exception {
        PinInfo result;
        CardFileSelector directory = null;
        if (pin.getDirectory() != null) {
            directory = pin.getDirectory().asSelector();
        }
        int ref = pin.getRef();
        IPinCodec pinCodec = pin.getCodec().asCodec();
        String id = pin.getId();
        boolean fixed = pin.isFixed();
        int chat = pin.getChatId();
        int transportLength = pin.getTransportLength();
        String transportLabel = pin.getTransportLabel();
        String transportValue = pin.getTransportValue();
        String label = null;
        if (getMessageBundle() != null) {
            label = getMessageBundle().getPattern(pin.getId() + ".label");
        }
        if (label == null) {
            label = pin.getId();
        }
        CiPin resettingPin = pin.getResettedPin();
        if (resettingPin != null) {
            IPinInfo resettedPin = lookupPinInfo(resettingPin.getId());
            boolean retryCounterOnly = pin.isRetryCounterOnly();
            result = new ResetPinInfo(id, ref, pinCodec, directory,
                    (PinInfo) resettedPin, retryCounterOnly);
        } else {
            result = new PinInfo(id, ref, pinCodec, directory);
        }
        result.setFixed(fixed);
        result.setLabel(label);
        result.setTransportLength(transportLength);
        result.setTransportLabel(transportLabel);
        // The transport value is only set when it is present, and it is stored as a char array.
        if (transportValue != null) {
            result.setTransportValue(transportValue.toCharArray());
        }
        result.setChatId(chat);
        // Copies any PIN-specific properties onto the PIN info.
        if (pin.getProperties() != null) {
            for (Map.Entry<String, String> entry : pin.getProperties()
                    .entrySet())
                result.setProperty(entry.getKey(), entry.getValue());
        }
        return result;
    }

    protected PrivateKeyInfo initPrivateKeyInfo(CiPrivateKey key)
            throws Exception {
        String id = key.getId();
        CardFileSelector directory = null;
        if (key.getDirectory() != null) {
            directory = key.getDirectory().asSelector();
        }
        int ref = key.getRef();
        return new PrivateKeyInfo(id, directory, ref);
    }

    public ICardApplicationFactory lookupCardApplicationFactory(
            Class<? extends ICardApplication> type) {
        synchronized (lock) {
            initialize();
            return factories.get(type);
        }
    }

    /**
     * Does a linear search by id through the certificates built so far. It returns null when there
     * are no certificates or no match. The id must not be null, because id.equals is called on it.
     */
    public ICardCertificateInfo lookupCardCertificateInfo(String id) {
        if (getCardCertificateInfos() == null) {
            return null;
        }
        for (ICardCertificateInfo cardCertificateInfo : getCardCertificateInfos()) {
            if (id.equals(cardCertificateInfo.getId())) {
                return cardCertificateInfo;
            }
        }
        return null;
    }

    /**
     * Gives null when the description failed to load, and also when the path is not in the card's
     * file system.
     */
    public CardFileSelector lookupFileSelector(String path) {
        if (getCardInfo() == CiCard.FAILED) {
            return null;
        }
        CiFile file = getCardInfo().getFileSystem().lookupFile(path);
        if (file == null) {
            return null;
        }
        return file.asSelector();
    }

    /**
     * Uses the same linear search by id as the certificate lookup, this time over the PIN infos
     * built so far. A null id is not allowed here either.
     */
    public IPinInfo lookupPinInfo(String id) {
        if (getPinInfos() == null) {
            return null;
        }
        for (IPinInfo pinInfo : getPinInfos()) {
            if (id.equals(pinInfo.getId())) {
                return pinInfo;
            }
        }
        return null;
    }

    /**
     * Linear search by id over the private key infos, with a null result when there are none or
     * none match.
     */
    public IPrivateKeyInfo lookupPrivateKeyInfo(String id) {
        if (getPrivateKeyInfos() == null) {
            return null;
        }
        for (IPrivateKeyInfo privateKeyInfo : getPrivateKeyInfos()) {
            if (id.equals(privateKeyInfo.getId())) {
                return privateKeyInfo;
            }
        }
        return null;
    }

    @Override
    public String lookupProperty(String name) {
        initialize();
        return properties.get(name);
    }

    /**
     * Each application type can have at most one factory, and the type is the key. A duplicate
     * throws IllegalStateException and keeps the factory that was registered first.
     */
    public void registerCardApplicationFactory(
            ICardApplicationFactory cardApplicationFactory) {
        synchronized (lock) {
            if (factories.putIfAbsent(cardApplicationFactory.getCardApplicationType(),
                    cardApplicationFactory) != null) {
                throw new IllegalStateException("factory "
                        + cardApplicationFactory.getCardApplicationType()
                        + " already registered");
            }
        }
    }

    public void setCardCertificateInfos(
            ICardCertificateInfo[] cardCertificateInfos) {
        this.cardCertificateInfos = cardCertificateInfos;
    }

    public void setCardInfoFile(String file) {
        cardInfoFile = file;
    }

    public void setCardOperatingSystem(ICardOperatingSystem cardOperatingSystem) {
        this.cardOperatingSystem = cardOperatingSystem;
    }

    public void setCardProductClass(
            Class<? extends CardInfoCardProduct> cardProductClass) {
        this.cardProductClass = cardProductClass;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public void setMessageBundle(MessageBundle messageBundle) {
        this.messageBundle = messageBundle;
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
     * Overwrites any value already stored under the same name.
     */
    protected void setProperty(String name, String value) {
        properties.put(name, value);
    }

    /**
     * Removes whatever factory is registered for the same application type. That may be a
     * different instance from the one passed in.
     */
    public void unregisterCardApplicationFactory(
            ICardApplicationFactory cardApplicationFactory) {
        synchronized (lock) {
            factories.remove(cardApplicationFactory.getCardApplicationType());
        }
    }
}
