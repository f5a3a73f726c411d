package de.obvara.security.smartcard.model.app;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;

import java.util.List;

/**
 * A card application that offers several card holder certificates and keeps one selected for
 * operations. CardHolderCertificateDetector casts applications to this type and returns results in
 * the order of the supported list.
 */
public interface ICardHolderApplication extends ICardApplication {

    /**
     * Get the {@link ICardHolderCertificate} that has been selected for
     * operation with this card.
     *
     * @return The {@link ICardHolderCertificate} that has been selected for
     * operation with this card.
     */
    public ICardHolderCertificate getCardHolderCertificate();

    /**
     * All {@link ICardHolderCertificate}s that are supported by this card
     * instance. The returned list must be sorted first by
     * {@link ICardHolderCertificate#getKeyUsageCategory()} and second by
     * {@link ICardHolderCertificate#getNumber()} in ascending order.
     *
     * @return A set of all supported {@link ICardHolderCertificate} instances.
     */
    public List<ICardHolderCertificate> getSupportedCardHolderCertificates();

    /**
     * Set the {@link ICardHolderCertificate} the card should be operational
     * for.
     *
     * @param cardHolderCertificate The {@link ICardHolderCertificate} to use.
     */
    public void setCardHolderCertificate(
            ICardHolderCertificate cardHolderCertificate);

}
