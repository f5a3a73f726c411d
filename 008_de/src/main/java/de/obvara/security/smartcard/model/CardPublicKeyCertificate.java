/*
 * Wraps a certificate read from a card as a public-key certificate and caches one instance per
 * card and selector. create looks up the card's certificate map and, on a miss, loads and wraps
 * the certificate. It then stores either the wrapper or the shared FAILED marker, so a selector
 * that failed is not read again. The constructor works out the certificate usage once, and every
 * X.509 accessor delegates to the wrapped certificate through getPublicKeyCertificate.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.standard.validation.QCTools;

import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A footprint of a certificate on a card.
 * <p>
 * Certificates are cached per card; a failed load is remembered as well.
 */
public class CardPublicKeyCertificate extends CardCertificate implements
		ICardPublicKeyCertificate {

	public static CardPublicKeyCertificate create(ICardProduct product,
			ICardConnection connection, ICardCertificateInfo info) {
		Map cardCertificates = CardCertificate.getCardCertificates(connection
				.getCard());
		// Holding the map's lock across lookup, load and put stops concurrent callers on the same
		// card from loading one selector twice.
		synchronized (cardCertificates) {
			CardCertificate certificate = (CardCertificate) cardCertificates
					.get(info.getSelector());
			if (certificate == null) {
				try {
					IX509Certificate x509Certificate = CardCertificate.load(
							product, connection, info.getSelector());
					certificate = new CardPublicKeyCertificate(product, info,
							x509Certificate);
				} catch (CardApplicationException e) {
					// A failed load is cached as FAILED, so later calls return null at once
					// instead of reading the card again.
					certificate = CardCertificate.FAILED;
				}
				cardCertificates.put(info.getSelector(), certificate);
			}
			if (certificate != CardCertificate.FAILED) {
				// The cast requires that any entry other than FAILED stored under this selector is
				// a CardPublicKeyCertificate.
				return (CardPublicKeyCertificate) certificate;
			} else {
				return null;
			}
		}
	}

	private final CertificateUsage certificateUsage;

	protected CardPublicKeyCertificate(ICardProduct product,
			ICardCertificateInfo info, IX509Certificate certificate) {
		super(product, info, certificate);
		String[] labelUsage = null;
		try {
			// This runs after super so the check can read this certificate. If qualification is
			// not postulated, or reading throws IOException, labelUsage stays null and no extra
			// label is added.
			if (QCTools.isQualificationPostulated(this)) {
				labelUsage = new String[] { "qualifiedCertificate" };
			}
		} catch (IOException e) {
			// ignore io exception and do not add qualified certificate label
		}
		this.certificateUsage = new CertificateUsage(info
				.getCertificateUsage(), labelUsage);
	}

	public String getAlias() {
		// A card certificate has no alias here, so callers always get null.
		return null;
	}

	public int getBasicConstraints() {
		return getPublicKeyCertificate().getBasicConstraints();
	}

	public CertificateUsage getCertificateUsage() {
		return certificateUsage;
	}

	@Override
	public List getExtendedKeyUsage() throws CertificateParsingException {
		return getPublicKeyCertificate().getExtendedKeyUsage();
	}

	@Override
	public Collection getIssuerAlternativeNames()
			throws CertificateParsingException {
		return getPublicKeyCertificate().getIssuerAlternativeNames();
	}

	@Override
	public int getKeyBitSize() {
		return getPublicKeyCertificate().getKeyBitSize();
	}

	public boolean[] getKeyUsage() {
		return getPublicKeyCertificate().getKeyUsage();
	}

	public PublicKey getPublicKey() {
		return getPublicKeyCertificate().getPublicKey();
	}

	/**
	 * All delegating getters go through this cast, so the wrapped certificate must implement
	 * IX509PublicKeyCertificate.
	 */
	protected IX509PublicKeyCertificate getPublicKeyCertificate() {
		return (IX509PublicKeyCertificate) getCertificate();
	}

	@Override
	public Collection getSubjectAlternativeNames()
			throws CertificateParsingException {
		return getPublicKeyCertificate().getSubjectAlternativeNames();
	}

	public boolean[] getSubjectUniqueID() {
		return getPublicKeyCertificate().getSubjectUniqueID();
	}

	public X509Certificate toJavaCertificate() throws CertificateException {
		return getPublicKeyCertificate().toJavaCertificate();
	}

	@Override
	public String toString() {
		return super.toString() + "\nUsage:" //$NON-NLS-1$
				+ certificateUsage.toString();
	}

}
