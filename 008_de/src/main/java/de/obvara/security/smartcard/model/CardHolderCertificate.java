/*
 * A card-holder certificate that, when first created, also builds the attribute certificates and
 * CA certificates named by its info. Each of these is built through its own cached create method.
 * create caches the holder under its file selector in the card's map. Only a failure to load the
 * holder file itself stores the FAILED marker; attribute or CA files that fail are simply left out
 * of the sets. The PIN and private key getters read through the holder's info.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CardHolderCertificate extends CardPublicKeyCertificate implements
		ICardHolderCertificate {

	public static CardHolderCertificate create(ICardProduct cardProduct,
			ICardConnection connection, ICardHolderCertificateInfo info) {
		Map<CardFileSelector, CardCertificate> certs = getCardCertificates(connection
				.getCard());
		// The nested create calls below synchronize on the same card's map; Java monitors are
		// reentrant, so they run under this lock without blocking.
		synchronized (certs) {
			CardCertificate cc = certs.get(info.getSelector());
			if (cc == null) {
				try {
					IX509Certificate cert = load(cardProduct, connection, info
							.getSelector());
					// Only load can throw CardApplicationException here; the two helper calls
					// below return normally even when some of their files cannot be read.
					cc = new CardHolderCertificate(cardProduct, info, cert);
					((CardHolderCertificate) cc)
							.createAttributeCertificates(connection);
					((CardHolderCertificate) cc).createCACertificates(
							connection);
				} catch (CardApplicationException e) {
					cc = FAILED;
				}
				// Success and failure are both cached, so later calls for this selector return
				// without touching the card.
				certs.put(info.getSelector(), cc);
			}
			if (cc == FAILED) {
				return null;
			}
			return (CardHolderCertificate) cc;
		}
	}

	/**
	 * Both sets stay null until createAttributeCertificates and createCACertificates run, which
	 * create does right after construction.
	 */
	private Set<IX509AttributeCertificate> attributeCertificates;

	private Set<IX509PublicKeyCertificate> caCertificates;

	/**
	 * Create a new card owner certificate
	 * 
	 * @param cardProduct
	 *            The product this certificate belongs to.
	 * @param info
	 *            The info object associated with the certificate at hand
	 * @param certificate
	 *            The representation of the real (X509) certificate on this card
	 */
	protected CardHolderCertificate(ICardProduct cardProduct,
			ICardCertificateInfo info, IX509Certificate certificate) {
		super(cardProduct, info, certificate);
	}

	protected void createAttributeCertificates(ICardConnection connection) {
		ICardCertificateInfo[] infos = getInfo().getAttributeCertificateInfos();
		// An info with no attribute certificates gives an empty set, not null.
		attributeCertificates = new HashSet<IX509AttributeCertificate>(
				infos.length);
		for (int i = 0; i < infos.length; i++) {
			ICardCertificateInfo info = infos[i];
			CardAttributeCertificate cc = CardAttributeCertificate.create(
					getCardProduct(), connection, info);
			// A file that failed to load returns null and is left out, so the set can hold fewer
			// entries than there are infos.
			if (cc != null) {
				attributeCertificates.add(cc);
			}
		}
	}

	protected void createCACertificates(ICardConnection connection) {
		ICardCertificateInfo[] infos = getInfo().getCACertificateInfos();
		// Built the same way as the attribute set; CA files that fail to load are left out.
		caCertificates = new HashSet<IX509PublicKeyCertificate>(infos.length);
		for (int i = 0; i < infos.length; i++) {
			ICardCertificateInfo li = infos[i];
			CardPublicKeyCertificate cc = CardPublicKeyCertificate.create(
					getCardProduct(), connection, li);
			if (cc != null) {
				caCertificates.add(cc);
			}
		}
	}

	@Override
	public Set<IX509AttributeCertificate> getAttributeCertificates() {
		// Returns the stored set itself, so callers share it with this object.
		return attributeCertificates;
	}

	@Override
	public Set<IX509PublicKeyCertificate> getCACertificates() {
		return caCertificates;
	}

	@Override
	public ICardHolderCertificateInfo getInfo() {
		// The constructor accepts the wider info type, so this cast relies on the instance having
		// been built from a holder info, as create does.
		return (ICardHolderCertificateInfo) super.getInfo();
	}

	@Override
	public IPinInfo getPinInfo() {
		return getInfo().getPinInfo();
	}

	@Override
	public IPrivateKeyInfo getPrivateKeyInfo() {
		return getInfo().getPrivateKeyInfo();
	}

}
