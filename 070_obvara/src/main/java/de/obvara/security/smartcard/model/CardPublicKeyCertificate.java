/*
 * Wraps a certificate read from a card as an X.509 public key certificate. create returns one
 * instance per card and certificate selector and caches it in the card's certificate map. The
 * constructor derives the certificate usage from the card's certificate info and adds a
 * qualified-certificate marker when QCTools finds a qualification postulated. The X.509 accessors
 * delegate to the underlying certificate, which must implement IX509PublicKeyCertificate.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.smartcard.card.ICardConnection;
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
 * A {@link ICardCertificate} implementation that wraps a public key containing
 * X509 certificate.
 * 
 */
public class CardPublicKeyCertificate extends CardCertificate implements
		IX509PublicKeyCertificate {

	/**
	 * The map stays locked while checking and inserting, so concurrent callers for the same
	 * selector share one instance. Once an instance is cached, later calls return it whatever
	 * product, connection or info they pass.
	 */
	public static CardPublicKeyCertificate create(ICardProduct cardProduct,
			ICardConnection cardConnection, ICardCertificateInfo info) {
		CardPublicKeyCertificate cachedVersion;
		Map cardCertificates = getCardCertificates(cardConnection.getCard());
		synchronized (cardCertificates) {
			cachedVersion = (CardPublicKeyCertificate) cardCertificates.get(info
					.getSelector());
			if (cachedVersion == null) {
				cachedVersion = new CardPublicKeyCertificate(cardProduct,
						cardConnection, info);
				cardCertificates.put(info.getSelector(), cachedVersion);
			}
		}
		return cachedVersion;
	}

	private final CertificateUsage certificateUsage;

	/**
	 * The qualification check runs on this partly built object, after the superclass constructor.
	 * An IOException from it is ignored and leaves the usage without qualifiers.
	 */
	protected CardPublicKeyCertificate(ICardProduct cardProduct,
			ICardConnection cardConnection, ICardCertificateInfo info) {
		super(cardProduct, cardConnection, info);
		String[] qualifiers = null;
		try {
			if (QCTools.isQualificationPostulated(this)) {
				qualifiers = new String[] { "qualifiedCertificate" };
			}
		} catch (IOException e) {
			// ignore
		}
		this.certificateUsage = new CertificateUsage(info.getCertificateUsage(),
				qualifiers);
	}

	public String getAlias() {
		return null;
	}

	@Override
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

	@Override
	public boolean[] getKeyUsage() {
		return getPublicKeyCertificate().getKeyUsage();
	}

	@Override
	public PublicKey getPublicKey() {
		return getPublicKeyCertificate().getPublicKey();
	}

	/**
	 * Every delegating accessor goes through this cast, so a loaded certificate that does not
	 * implement IX509PublicKeyCertificate fails with ClassCastException.
	 */
	protected IX509PublicKeyCertificate getPublicKeyCertificate() {
		return (IX509PublicKeyCertificate) getCertificate();
	}

	@Override
	public Collection getSubjectAlternativeNames()
			throws CertificateParsingException {
		return getPublicKeyCertificate().getSubjectAlternativeNames();
	}

	@Override
	public boolean[] getSubjectUniqueID() {
		return getPublicKeyCertificate().getSubjectUniqueID();
	}

	@Override
	public X509Certificate toJavaCertificate() throws CertificateException {
		return getPublicKeyCertificate().toJavaCertificate();
	}

	@Override
	public String toString() {
		return super.toString() + "\nUsage:" + certificateUsage.toString();
	}

}
