/*
 * Base for certificates read from files on a smart card, which load their contents only when first
 * needed and then delegate the standard X.509 accessors to the loaded certificate. A per-card map,
 * kept as a card attribute and keyed by file selector, lets subclasses' create methods hand out
 * one instance per file. Loading goes through the card product's file-system application, and a
 * failed load is stored as a CertificateProxyLoadFailed, so the failure is remembered and not
 * retried. Identity is the card plus the file selector, not the certificate contents.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.extension.IX509Extension;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.FileInputStream;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.CertificateEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.x500.X500Principal;

/**
 * A class for implementing a card based X509 certificate in a card system.
 * 
 */
public abstract class CardCertificate implements ICardCertificate {

	/**
	 * Key under which each card stores its selector-to-certificate cache.
	 */
	protected final static Attribute ATTR_CARDCERTIFICATES = new Attribute(
			"cardCertificates");

	private static final Logger Log = PACKAGE.Log;

	/**
	 * Locking on the shared key makes creating the cache atomic across all cards, so each card
	 * gets exactly one map. Callers must still synchronize on the returned map when reading or
	 * changing it.
	 */
	protected static Map<CardFileSelector, CardCertificate> getCardCertificates(
			ICard card) {
		synchronized (ATTR_CARDCERTIFICATES) {
			Map cachedMap = (Map) card.getAttribute(ATTR_CARDCERTIFICATES);
			if (cachedMap == null) {
				cachedMap = new HashMap();
				card.setAttribute(ATTR_CARDCERTIFICATES, cachedMap);
			}
			return cachedMap;
		}
	}

	private final ICardConnection cardConnection;
	private final ICardProduct cardProduct;
	private final ICardCertificateInfo cardCertificateInfo;
	private final CardFileSelector certificateFilePath;
	/**
	 * Null until load runs and is then never reset, whether it holds a real certificate or a
	 * load-failure proxy; access is guarded by this object's lock.
	 */
	private IX509Certificate certificate;
	private ICertificateProvider certificateProvider;
	private final AttributeMap attributes = new AttributeMap();
	private final ICard card;

	protected CardCertificate(ICardProduct cardProduct,
			ICardConnection cardConnection,
			ICardCertificateInfo cardCertificateInfo) {
		super();
		this.cardCertificateInfo = cardCertificateInfo;
		this.card = cardConnection.getCard();
		this.cardConnection = cardConnection;
		this.cardProduct = cardProduct;
		this.certificateFilePath = cardCertificateInfo.getSelector();
	}

	/**
	 * Does not throw: any Exception during reading or parsing is logged and turned into a
	 * CertificateProxyLoadFailed.
	 */
	protected IX509Certificate basicLoad() {
		FileInputStream in = null;
		try {
			IFileSystemApplication application = getCardProduct()
					.createCardApplication(getCardConnection(),
							IFileSystemApplication.class);
			in = new FileInputStream(application, getSelector());
			int temp = 0;
			// Peeks at the first byte so that unwritten files can be told apart from real content
			// before parsing.
			in.mark(1);
			temp = in.read();
			// End of input (-1), a zero byte, or 0xFF as the first byte is treated as an empty
			// file.
			if ((temp <= 0) || (temp == 255)) {
				final String string = "certificate in file [" + getSelector()
						+ "] not loaded, because it is an empty file";
				IOException e = new IOException(string);
				Log.log(Level.INFO, string);
				return new CertificateProxyLoadFailed(e);
			}
			// Rewinds to the marked start so that the parser sees the full encoding, including the
			// byte just peeked.
			in.reset();
			return X509CertificateFactory.get().createCertificate(in);
		} catch (Exception e) {
			// At FINEST the exception is attached with its stack trace; otherwise only the message
			// is logged at INFO.
			if (Log.isLoggable(Level.FINEST)) {
				final String string = "certificate in file [" + getSelector()
						+ "] not loaded: " + e.getLocalizedMessage();
				Log.log(Level.FINEST, string, e);
			} else {
				final String string = "certificate in file [" + getSelector()
						+ "] not loaded: " + e.getLocalizedMessage();
				Log.log(Level.INFO, string);
			}
			return new CertificateProxyLoadFailed(e);
		} finally {
			StreamTools.close(in);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (this.certificate != null && obj == this.certificate) {
			return true;
		}
		if (obj instanceof CardCertificate) {
			CardCertificate other = (CardCertificate) obj;
			if (this.certificate != null && other.certificate == this.certificate) {
				return true;
			}
			return this.certificateFilePath
					.equals(other.certificateFilePath)
					&& (this.card == other.card);
		}
		if (obj instanceof IX509Certificate) {
			return getCertificate().equals(obj);
		}
		return false;
	}

	public final Object getAttribute(Object key) {
		return this.attributes.get(key);
	}

	public ICard getCard() {
		return this.card;
	}

	public ICardCertificateInfo getCardCertificateInfo() {
		return this.cardCertificateInfo;
	}

	protected ICardConnection getCardConnection() {
		return this.cardConnection;
	}

	public ICardProduct getCardProduct() {
		return cardProduct;
	}

	/**
	 * Loads on first access; the lock is reentrant, so calling load while holding it is fine, and
	 * concurrent callers wait for a single load.
	 */
	protected IX509Certificate getCertificate() {
		synchronized (this) {
			if (certificate == null) {
				load();
			}
			return certificate;
		}
	}

	/**
	 * Like the delegating getters below, this forces a load and forwards to the loaded
	 * certificate, which may be the failure proxy.
	 */
	public byte[] getCertificateInfo() throws CertificateEncodingException {
		return getCertificate().getCertificateInfo();
	}

	public ICertificateProvider getCertificateProvider() {
		return certificateProvider;
	}

	public Set<String> getCriticalExtensionOIDs() {
		return getCertificate().getCriticalExtensionOIDs();
	}

	public byte[] getEncoded() throws CertificateEncodingException {
		return getCertificate().getEncoded();
	}

	public byte[] getExtensionValue(String oid) {
		return getCertificate().getExtensionValue(oid);
	}

	public boolean[] getIssuerUniqueID() {
		return getCertificate().getIssuerUniqueID();
	}

	public X500Principal getIssuerX500Principal() {
		return getCertificate().getIssuerX500Principal();
	}

	public Set<String> getNonCriticalExtensionOIDs() {
		return getCertificate().getNonCriticalExtensionOIDs();
	}

	public Date getNotAfter() {
		return getCertificate().getNotAfter();
	}

	public Date getNotBefore() {
		return getCertificate().getNotBefore();
	}

	/**
	 * @return The selector for this certificate
	 */
	public CardFileSelector getSelector() {
		return certificateFilePath;
	}

	public BigInteger getSerialNumber() {
		return getCertificate().getSerialNumber();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getSigAlgName() {
		return getCertificate().getSigAlgName();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getSigAlgOID() {
		return getCertificate().getSigAlgOID();
	}

	/**
	 * {@inheritDoc}
	 */
	public byte[] getSigAlgParams() {
		return getCertificate().getSigAlgParams();
	}

	/**
	 * {@inheritDoc}
	 */
	public byte[] getSignature() {
		return getCertificate().getSignature();
	}

	public X500Principal getSubjectX500Principal() {
		return getCertificate().getSubjectX500Principal();
	}

	/**
	 * @return
	 * @see de.obvara.security.certificate.IX509Certificate#getType()
	 */
	public String getType() {
		return getCertificate().getType();
	}

	/**
	 * @return
	 * @see de.obvara.security.certificate.IX509Certificate#getVersion()
	 */
	public int getVersion() {
		return getCertificate().getVersion();
	}

	/**
	 * @param name
	 * @return
	 * @see de.obvara.security.certificate.IX509Certificate#getX509Attribute(java.lang.String)
	 */
	public IX509Attribute getX509Attribute(String name) {
		return getCertificate().getX509Attribute(name);
	}

	/**
	 * @return
	 * @see de.obvara.security.certificate.IX509Certificate#getX509Attributes()
	 */
	public IX509Attribute[] getX509Attributes() {
		return getCertificate().getX509Attributes();
	}

	/**
	 * @param oid
	 * @return
	 * @see de.obvara.security.certificate.IX509Certificate#getX509Extension(java.lang.String)
	 */
	public IX509Extension getX509Extension(String oid) {
		return getCertificate().getX509Extension(oid);
	}

	/**
	 * @return
	 * @see de.obvara.security.certificate.IX509Certificate#getX509Extensions()
	 */
	public IX509Extension[] getX509Extensions() {
		return getCertificate().getX509Extensions();
	}

	@Override
	public int hashCode() {
		// Built from the same card and selector that equals compares, so it is available without
		// loading the certificate.
		return card.hashCode() + certificateFilePath.hashCode();
	}

	/**
	 * @return
	 * @see de.obvara.security.certificate.IX509Certificate#hasUnsupportedCriticalExtension()
	 */
	public boolean hasUnsupportedCriticalExtension() {
		return getCertificate().hasUnsupportedCriticalExtension();
	}

	/**
	 * @return <code>true</code> if the certificate could be loaded
	 */
	public boolean isValid() {
		// Forces a load so that the check reflects the real outcome; the field is read without the
		// lock after load has set it.
		getCertificate();
		return !(certificate instanceof CertificateProxyLoadFailed);
	}

	/**
	 * Load the underlying certificate.
	 */
	public void load() {
		// Repeated calls do nothing once a result, including a failure proxy, is stored.
		synchronized (this) {
			if (certificate != null) {
				return;
			}
			certificate = basicLoad();
		}
	}

	public final Object removeAttribute(Object key) {
		return this.attributes.remove(key);
	}

	public final Object setAttribute(Object key, Object value) {
		return this.attributes.put(key, value);
	}

	public void setCertificateProvider(ICertificateProvider certificateProvider) {
		this.certificateProvider = certificateProvider;
	}

	@Override
	public String toString() {
		boolean loaded;
		// Reads the field under the lock only to report the load state, so calling toString never
		// triggers a load.
		synchronized (this) {
			loaded = certificate != null;
		}
		return "Path: " + certificateFilePath.toString() + " Loaded: "
				+ loaded;
	}

}
