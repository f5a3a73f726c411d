/*
 * Extracts certificates based on prepared certificate infos. The card holder certificates are
 * built from those infos on the first request and then cached. Both list methods merge the holder
 * certificates with their CA certificates in a HashSet, which drops duplicates, and
 * getCertificates also adds attribute certificates. The order of either list is that of the set
 * and is not fixed.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardCertificate;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.ICardPublicKeyCertificate;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This is a generic implementation of the
 * {@link IExtractCertificateApplication}.
 * <p>
 * It needs prepared {@link ICardHolderCertificateInfo} objects to work with.
 * 
 */
public class GenericExtractCertificateApp extends
		AbstractExtractCertificateApp implements IExtractCertificateApplication {

	/**
	 * Read only once, on the first call to getSupportedCardHolderCertificates.
	 */
	private final ICardHolderCertificateInfo[] cardHolderCertificateInfos;

	/**
	 * Null until the first lookup, then the cached list returned on every later call.
	 */
	private List<ICardHolderCertificate> cardHolderCertificates;

	public GenericExtractCertificateApp(ICardProduct product,
			ICardConnection cardConnection,
			ICardHolderCertificateInfo[] cardHolderCertificateInfos)
			throws CardApplicationException {
		super(product, cardConnection);
		this.cardHolderCertificateInfos = cardHolderCertificateInfos;
	}

	/**
	 * Duplicates are judged by equals and hashCode, so a CA certificate shared by two holder
	 * certificates appears once. For two holders with the same CA and one distinct attribute
	 * certificate each, the list has five entries.
	 */
	public List<IX509Certificate> getCertificates() {
		Set<IX509Certificate> certChains = new HashSet<IX509Certificate>();
		certChains.addAll(getSupportedCardHolderCertificates());
		for (ICardHolderCertificate certificate : getSupportedCardHolderCertificates()) {
			certChains.addAll(certificate.getAttributeCertificates());
			certChains.addAll(certificate.getCACertificates());
		}
		return new ArrayList<IX509Certificate>(certChains);
	}

	/**
	 * Attribute certificates are left out here; only holder and CA certificates are collected.
	 */
	public List<IX509PublicKeyCertificate> getPublicKeyCertificates() {
		Set<IX509PublicKeyCertificate> certChains = new HashSet<IX509PublicKeyCertificate>();
		certChains.addAll(getSupportedCardHolderCertificates());
		for (ICardHolderCertificate certificate : getSupportedCardHolderCertificates()) {
			certChains.addAll(certificate.getCACertificates());
		}
		return new ArrayList<IX509PublicKeyCertificate>(certChains);
	}

	public List<ICardHolderCertificate> getSupportedCardHolderCertificates() {
		if (cardHolderCertificates == null) {
			cardHolderCertificates = createCardHolderCertificates(cardHolderCertificateInfos);
		}
		return cardHolderCertificates;
	}

}
