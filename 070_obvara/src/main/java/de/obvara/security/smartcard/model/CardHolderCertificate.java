/*
 * Represents a card holder's certificate and collects the attribute and CA certificates that its
 * certificate info lists. Both sets are built lazily under this object's lock on first request:
 * each listed entry is obtained through the cached create methods, loaded at once, and kept only
 * if loading succeeded. PIN and private-key information pass straight through from the
 * holder-specific certificate info.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.smartcard.card.ICardConnection;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CardHolderCertificate extends CardPublicKeyCertificate implements
		ICardHolderCertificate {

	/**
	 * Uses the same per-card cache as the other certificate types, so a selector already cached as
	 * another type would not give a CardHolderCertificate here.
	 */
	public static CardHolderCertificate create(ICardProduct cardProduct,
			ICardConnection connection, ICardHolderCertificateInfo infoCard) {
		Map cardCertificateCache = getCardCertificates(connection.getCard());
		synchronized (cardCertificateCache) {
			CardHolderCertificate cardCertificate = (CardHolderCertificate) cardCertificateCache
					.get(infoCard.getSelector());
			if (cardCertificate == null) {
				cardCertificate = new CardHolderCertificate(cardProduct,
						connection, infoCard);
				cardCertificateCache.put(infoCard.getSelector(), cardCertificate);
			}
			return cardCertificate;
		}
	}

	/**
	 * Null until getAttributeCertificates first runs, then fixed for this object's lifetime.
	 */
	private Set<IX509AttributeCertificate> attributeCerts;
	private Set<IX509PublicKeyCertificate> caCertificates;

	protected CardHolderCertificate(ICardProduct cardProduct,
			ICardConnection cardConnection,
			ICardCertificateInfo cardCertificateInfo) {
		super(cardProduct, cardConnection, cardCertificateInfo);
	}

	/**
	 * For example, with three listed infos of which one file is empty, the set ends up with two
	 * entries, and the empty file is not retried on later calls.
	 */
	public Set<IX509AttributeCertificate> getAttributeCertificates() {
		synchronized (this) {
			if (this.attributeCerts == null) {
				ICardCertificateInfo[] attributeCertificateInfos = getCardCertificateInfo()
						.getAttributeCertificateInfos();
				this.attributeCerts = new HashSet(
						attributeCertificateInfos.length);
				for (int i = 0; i < attributeCertificateInfos.length; i++) {
					CardAttributeCertificate certificate = CardAttributeCertificate
							.create(getCardProduct(), getCardConnection(),
									attributeCertificateInfos[i]);
					// Loading here, not on first use, lets isValid filter out unreadable files
					// before they enter the set.
					certificate.load();
					if (certificate.isValid()) {
						this.attributeCerts.add(certificate);
					}
				}
			}
			return this.attributeCerts;
		}
	}

	/**
	 * Built like the attribute set, using CardPublicKeyCertificate.create for each CA info.
	 */
	public Set<IX509PublicKeyCertificate> getCACertificates() {
		synchronized (this) {
			if (this.caCertificates == null) {
				ICardCertificateInfo[] certificateInfos = getCardCertificateInfo()
						.getCACertificateInfos();
				this.caCertificates = new HashSet(certificateInfos.length);
				for (int i = 0; i < certificateInfos.length; i++) {
					CardPublicKeyCertificate certificate = CardPublicKeyCertificate
							.create(getCardProduct(), getCardConnection(),
									certificateInfos[i]);
					certificate.load();
					if (certificate.isValid()) {
						this.caCertificates.add(certificate);
					}
				}
			}
			return this.caCertificates;
		}
	}

	@Override
	public ICardHolderCertificateInfo getCardCertificateInfo() {
		return (ICardHolderCertificateInfo) super.getCardCertificateInfo();
	}

	/**
	 * @return
	 * @see de.obvara.security.smartcard.model.ICardHolderCertificate#getPinInfo()
	 */
	public IPinInfo getPinInfo() {
		return getCardCertificateInfo().getPinInfo();
	}

	/**
	 * @return
	 * @see de.obvara.security.smartcard.model.ICardHolderCertificate#getPrivateKeyInfo()
	 */
	public IPrivateKeyInfo getPrivateKeyInfo() {
		return getCardCertificateInfo().getPrivateKeyInfo();
	}

	@Override
	public String toString() {
		return super.toString();
	}

}
