package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.extension.IX509Extension;
import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.FileInputStream;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.stream.StreamTools;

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
 * A certificate found in a cards filesystem.
 * 
 */
public class CardCertificate implements ICardCertificate {

	/**
	 * Cached in place of a certificate whose load failed, so that file is not read again. It has
	 * no product, info or certificate, so it must be detected by identity and never used as a
	 * certificate.
	 */
	static protected final CardCertificate FAILED = new CardCertificate(
			null, null, null);

	/**
	 * Key of the card attribute holding the per-card map from file selector to loaded certificate
	 * or FAILED.
	 */
	protected final static Attribute ATTR_CARDCERTIFICATES = new Attribute(
			"cardCertificates"); //$NON-NLS-1$

	private static final Logger Log = PACKAGE.Log;

	/**
	 * Remove any accumulated card certificate information from this card.
	 * 
	 * @param card
	 *            The card to remove info about the accumulated state from.
	 */
	static public void clearCardCertificates(ICard card) {
		// This is the same lock getCardCertificates uses, so clearing cannot interleave with lazy
		// creation of the map. Holders of the old map keep it, and new lookups get a fresh empty
		// map.
		synchronized (ATTR_CARDCERTIFICATES) {
			card.setAttribute(ATTR_CARDCERTIFICATES, null);
		}
	}

	/**
	 * Returns the per-card cache, creating it on first use. The map itself is not synchronized, so
	 * every reader and writer must lock on the map.
	 */
	@SuppressWarnings("unchecked")
	static protected Map<CardFileSelector, CardCertificate> getCardCertificates(
			ICard card) {
		synchronized (ATTR_CARDCERTIFICATES) {
			Map<CardFileSelector, CardCertificate> certs = (Map<CardFileSelector, CardCertificate>) card
					.getAttribute(ATTR_CARDCERTIFICATES);
			if (certs == null) {
				certs = new HashMap<CardFileSelector, CardCertificate>();
				card.setAttribute(ATTR_CARDCERTIFICATES, certs);
			}
			return certs;
		}
	}

	/**
	 * A missing file, or one whose first byte is 0, 0xFF or end of stream, raises
	 * CardFileNotFoundException. Any other failure, including a parse error, is wrapped by
	 * CardApplicationException.create.
	 */
	static public IX509Certificate load(ICardProduct cardProduct,
			ICardConnection connection, CardFileSelector selector)
			throws CardApplicationException {
		FileInputStream is = null;
		IX509Certificate cert = null;
		try {
			IFileSystemApplication app = cardProduct.createCardApplication(
					connection, IFileSystemApplication.class);
			is = new FileInputStream(app, selector);
			// Marking one byte lets the first byte be peeked and reset, so the parser still sees
			// the whole file.
			is.mark(1);
			int i = is.read();
			// empty or erased file
			if (i <= 0 || i == 255) {
				String message = "certificate in file [" + selector
						+ "] not loaded, file empty";
				Log.log(Level.INFO, message);
				// SW1/SW2 6A82: file not found
				throw new CardFileNotFoundException(106, 130);
			}
			is.reset();
			cert = X509CertificateFactory.get().createCertificate(is);
			String message = "certificate in file [" + selector + "] loaded";
			Log.log(Level.INFO, message);
			return cert;
		} catch (CardFileNotFoundException e) {
			String message = "certificate in file [" + selector
					+ "] not loaded, file not found";
			Log.log(Level.INFO, message);
			throw e;
		} catch (Exception e) {
			String message = "certificate in file [" + selector
					+ "] not loaded: file error " + e.getLocalizedMessage();
			// The stack trace is logged only at FINEST; otherwise just the message is logged at
			// INFO.
			if (Log.isLoggable(Level.FINEST)) {
				Log.log(Level.FINEST, message, e);
			} else {
				Log.log(Level.INFO, message);
			}
			throw CardApplicationException.create(e);
		} finally {
			// The stream is closed on every path, including failures.
			StreamTools.close(is);
		}
	}

	private final ICardProduct cardProduct;

	/**
	 * The info object associated with this object
	 */
	private final ICardCertificateInfo info;

	/**
	 * The representation of the real (X509) certificate on this card.
	 */
	private final IX509Certificate certificate;

	/**
	 * the provider that created the certificate representation.
	 */
	private ICertificateProvider certificateProvider;

	/**
	 * The attribute map...
	 */
	private final AttributeMap attributes = new AttributeMap();

	/**
	 * Create a new card bound certificate
	 * 
	 * @param cardProduct
	 *            The product this certificate belongs to.
	 * @param info
	 *            The info object associated with the certificate at hand
	 * @param certificate
	 *            The representation of the real (X509) certificate on this
	 *            card.
	 */
	protected CardCertificate(ICardProduct cardProduct,
			ICardCertificateInfo info, IX509Certificate certificate) {
		super();
		this.info = info;
		this.cardProduct = cardProduct;
		this.certificate = certificate;
	}

	/**
	 * A ICardCertifcate is considered equal if its card and its file reference
	 * is the same.
	 * 
	 */
	@Override
	public boolean equals(Object other) {
		// Besides the card/file rule, this also equals the wrapped certificate itself or any
		// IX509Certificate equal to it. Cards are compared by identity.
		if (other == this) {
			return true;
		}
		if (other == certificate) {
			return true;
		}
		if (other instanceof CardCertificate) {
			CardCertificate that = (CardCertificate) other;
			if (that.certificate == certificate) {
				return true;
			}
			return this.getCardFileSelector().equals(
					that.getCardFileSelector())
					&& this.getCard() == that.getCard();
		}
		if (other instanceof IX509Certificate) {
			return this.getCertificate().equals(other);
		}
		return false;
	}

	/**
	 * An attribute associated with this card certificate object
	 * 
	 * @param key
	 * @return an attribute associated with this card certificate object
	 */
	public final Object getAttribute(Object key) {
		return attributes.get(key);
	}

	@Override
	public ICard getCard() {
		return cardProduct.getCard();
	}

	protected Object getCardFileSelector() {
		return info.getSelector();
	}

	@Override
	public ICardProduct getCardProduct() {
		return cardProduct;
	}

	protected IX509Certificate getCertificate() {
		return certificate;
	}

	@Override
	public byte[] getCertificateInfo() throws CertificateEncodingException {
		return getCertificate().getCertificateInfo();
	}

	public ICertificateProvider getCertificateProvider() {
		return certificateProvider;
	}

	@Override
	public Set<String> getCriticalExtensionOIDs() {
		return getCertificate().getCriticalExtensionOIDs();
	}

	@Override
	public byte[] getEncoded() throws CertificateEncodingException {
		return getCertificate().getEncoded();
	}

	@Override
	public byte[] getExtensionValue(String oid) {
		return getCertificate().getExtensionValue(oid);
	}

	@Override
	public ICardCertificateInfo getInfo() {
		return info;
	}

	@Override
	public boolean[] getIssuerUniqueID() {
		return getCertificate().getIssuerUniqueID();
	}

	@Override
	public X500Principal getIssuerX500Principal() {
		return getCertificate().getIssuerX500Principal();
	}

	@Override
	public Set<String> getNonCriticalExtensionOIDs() {
		return getCertificate().getNonCriticalExtensionOIDs();
	}

	@Override
	public Date getNotAfter() {
		return getCertificate().getNotAfter();
	}

	@Override
	public Date getNotBefore() {
		return getCertificate().getNotBefore();
	}

	@Override
	public BigInteger getSerialNumber() {
		return getCertificate().getSerialNumber();
	}

	@Override
	public String getSigAlgName() {
		return getCertificate().getSigAlgName();
	}

	@Override
	public String getSigAlgOID() {
		return getCertificate().getSigAlgOID();
	}

	@Override
	public byte[] getSigAlgParams() {
		return getCertificate().getSigAlgParams();
	}

	@Override
	public byte[] getSignature() {
		return getCertificate().getSignature();
	}

	@Override
	public X500Principal getSubjectX500Principal() {
		return getCertificate().getSubjectX500Principal();
	}

	@Override
	public String getType() {
		return getCertificate().getType();
	}

	@Override
	public int getVersion() {
		return getCertificate().getVersion();
	}

	@Override
	public IX509Attribute getX509Attribute(String oid) {
		return getCertificate().getX509Attribute(oid);
	}

	@Override
	public IX509Attribute[] getX509Attributes() {
		return getCertificate().getX509Attributes();
	}

	@Override
	public IX509Extension getX509Extension(String oid) {
		return certificate.getX509Extension(oid);
	}

	@Override
	public IX509Extension[] getX509Extensions() {
		return certificate.getX509Extensions();
	}

	@Override
	public int hashCode() {
		return getCard().hashCode() + getCardFileSelector().hashCode();
	}

	@Override
	public boolean hasUnsupportedCriticalExtension() {
		return getCertificate().hasUnsupportedCriticalExtension();
	}

	/**
	 * Remove an attribute associated with this card certificate object
	 * 
	 * @param key
	 * @return The old attribute value
	 */
	public final Object removeAttribute(Object key) {
		return attributes.remove(key);
	}

	/**
	 * Associate an attribute with this card certificate object
	 * 
	 * @param key
	 * @param value
	 * @return attribute value
	 */
	public final Object setAttribute(Object key, Object value) {
		return attributes.put(key, value);
	}

	/**
	 * @param certificateProvider
	 *            the certificateProvider to set
	 */
	public void setCertificateProvider(ICertificateProvider certificateProvider) {
		this.certificateProvider = certificateProvider;
	}

	@Override
	public String toString() {
		boolean loaded;
		synchronized (this) {
			loaded = certificate != null;
		}
		return "Path: " + getCardFileSelector().toString() //$NON-NLS-1$
				+ " Loaded: " + String.valueOf(loaded); //$NON-NLS-1$
	}

}
