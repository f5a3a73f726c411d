/*
 * Certificate extraction application that builds its card holder certificates once, from the infos
 * handed to the constructor. It then merges them with their attribute and CA certificates into one
 * list.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 
 * A generic {@link IExtractCertificateApplication} for a card.
 */
public class GenericExtractCertificateApp extends
		AbstractExtractCertificateApp implements IExtractCertificateApplication {
	/**
	 * Null until getSupportedCardHolderCertificates first runs; the list built then is cached and
	 * reused for every later call.
	 */
	private List<ICardHolderCertificate> cardHolderCertificates;

	private final ICardHolderCertificateInfo[] cardHolderCertificateInfos;

	public GenericExtractCertificateApp(ICardProduct product,
			ICardConnection card,
			ICardHolderCertificateInfo[] cardHolderCertificateInfos) {
		super(product, card);
		this.cardHolderCertificateInfos = cardHolderCertificateInfos;
	}

	@Override
	public List<IX509Certificate> getCertificates() {
		// The set drops duplicates as judged by equals and hashCode, so a CA certificate shared by
		// two card holder certificates appears only once. The returned order is the set's
		// iteration order.
		Set<IX509Certificate> certificates = new HashSet<IX509Certificate>();
		certificates.addAll(getSupportedCardHolderCertificates());
		for (ICardHolderCertificate qualifiedCertificate : getSupportedCardHolderCertificates()) {
			certificates.addAll(qualifiedCertificate.getAttributeCertificates());
			certificates.addAll(qualifiedCertificate.getCACertificates());
		}
		return new ArrayList<IX509Certificate>(certificates);
	}

	/**
	 * Get all {@link ICardHolderCertificate} implementations supported by the
	 * the card application.
	 * 
	 * @return The card holder certificates, created on first access.
	 */
	public List<ICardHolderCertificate> getSupportedCardHolderCertificates() {
		// Because creation is lazy, the certificate infos are first read here, not in the
		// constructor.
		if (cardHolderCertificates == null) {
			cardHolderCertificates = createCardHolderCertificates(cardHolderCertificateInfos);
		}
		return cardHolderCertificates;
	}
}
