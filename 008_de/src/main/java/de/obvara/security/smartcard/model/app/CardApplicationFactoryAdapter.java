/*
 * Base class for factories that build card applications and hold per-factory settings: a
 * directory, pin infos, card holder certificate infos and a configuration element. Subclasses
 * supply basicCreateApplication. createCardApplication calls it and then pushes the factory's
 * configuration into the new application when both exist. Pin and certificate infos fall back to
 * the card product's defaults until they are set explicitly. The global and qsig restriction
 * values are computed once per card and cached as card attributes.
 */
package de.obvara.security.smartcard.model.app;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardInfoCardProduct;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;

/**
 * Base class for factories of card applications.
 * 
 */
public abstract class CardApplicationFactoryAdapter<A extends ICardApplication>
		implements ICardApplicationFactory<A>, IElementConfigurable {
	/**
	 * Card attribute keys under which getQSigRestriction and getGlobalRestriction cache their
	 * values. The keys are static, so on one card the value stored by the first call is reused by
	 * later calls from any instance of this class.
	 */
	private static final Attribute ATTR_QSIG_RESTRICTION = new Attribute(
			"qSigRestriction"); //$NON-NLS-1$

	private static final Attribute ATTR_GLOBAL_RESTRICTION = new Attribute(
			"globalRestriction"); //$NON-NLS-1$

	private CardFileSelector directory;

	private ICardHolderCertificateInfo[] cardHolderCertificateInfos;

	private IPinInfo[] pinInfos;

	private IElement configuration;

	protected abstract A basicCreateApplication(ICardProduct cardProduct,
			ICardConnection cardConnection) throws CardApplicationException;

	@Override
	public void configure(IElement configElement)
			throws ConfigurationException {
		this.configuration = configElement;
	}

	@Override
	public final A createCardApplication(ICardProduct cardProduct,
			ICardConnection cardConnection) throws CardApplicationException {
		ICardApplication cardApplication = basicCreateApplication(cardProduct,
				cardConnection);
		// patch in configuration explicitly set on factory
		if (getConfiguration() != null
				&& cardApplication instanceof IElementConfigurable) {
			try {
				((IElementConfigurable) cardApplication)
						.configure(getConfiguration());
			} catch (ConfigurationException e) {
				// The configuration failure is converted by CardApplicationException.create, so
				// callers only see CardApplicationException.
				throw CardApplicationException.create(e);
			}
		}
		return (A) cardApplication;
	}

	/**
	 * Defaults used the first time a card is asked: -1 for the global restriction and 1 for the
	 * qsig restriction. Subclasses override these methods to derive a card-specific value.
	 */
	protected int createGlobalRestriction(ICardProduct cardProduct,
			ICardConnection cardConnection) throws CardApplicationException {
		return -1;
	}

	protected int createQSigRestriction(ICardProduct cardProduct,
			ICardConnection cardConnection) throws CardApplicationException {
		return 1;
	}

	/**
	 * Explicitly set infos take precedence. While the field is null, the card product's own list
	 * is returned on each call and is not stored in the field.
	 */
	public ICardHolderCertificateInfo[] getCardHolderCertificateInfos(
			ICardProduct cardProduct) {
		if (cardHolderCertificateInfos == null) {
			return getDefaultCardHolderCertificateInfos(cardProduct);
		}
		return cardHolderCertificateInfos;
	}

	public IElement getConfiguration() {
		return configuration;
	}

	protected ICardHolderCertificateInfo[] getDefaultCardHolderCertificateInfos(
			ICardProduct cardProduct) {
		return cardProduct.getCardHolderCertificateInfos();
	}

	protected IPinInfo[] getDefaultPinInfos(ICardProduct cardProduct) {
		return cardProduct.getPinInfos();
	}

	public CardFileSelector getDirectory() {
		return directory;
	}

	/**
	 * Computes the value once per card. On the first call the attribute is null, so
	 * createGlobalRestriction supplies the value (for example -1), which is boxed and stored on
	 * the card. Later calls return the stored value without recomputing it.
	 */
	protected int getGlobalRestriction(ICardProduct cardProduct,
			ICardConnection cardConnection) throws CardApplicationException {
		ICard card = cardConnection.getCard();
		Integer value = (Integer) card.getAttribute(ATTR_GLOBAL_RESTRICTION);
		if (value == null) {
			value = createGlobalRestriction(cardProduct, cardConnection);
			card.setAttribute(ATTR_GLOBAL_RESTRICTION, value);
		}
		return value.intValue();
	}

	/**
	 * Uses the same fallback as the certificate infos: a null field means the product's pin infos
	 * are returned.
	 */
	public IPinInfo[] getPinInfos(ICardProduct cardProduct) {
		if (pinInfos == null) {
			return getDefaultPinInfos(cardProduct);
		}
		return pinInfos;
	}

	/**
	 * Get the qsig application restriction. The value is created once per card
	 * and cached as a card attribute.
	 * 
	 * @param cardProduct
	 * @param cardConnection
	 * @return The qsig restriction value
	 * @throws CardApplicationException
	 * 
	 */
	protected int getQSigRestriction(ICardProduct cardProduct,
			ICardConnection cardConnection) throws CardApplicationException {
		ICard card = cardConnection.getCard();
		Integer value = (Integer) card.getAttribute(ATTR_QSIG_RESTRICTION);
		if (value == null) {
			value = createQSigRestriction(cardProduct, cardConnection);
			card.setAttribute(ATTR_QSIG_RESTRICTION, value);
		}
		return value.intValue();
	}

	public void setCardHolderCertificateInfos(
			ICardHolderCertificateInfo[] cardHolderCertificateInfos) {
		this.cardHolderCertificateInfos = cardHolderCertificateInfos;
	}

	public void setDirectory(CardFileSelector directory) {
		this.directory = directory;
	}

	public void setPinInfos(IPinInfo[] pinInfos) {
		this.pinInfos = pinInfos;
	}

	/**
	 * Without explicitly set infos, every certificate is supported. Otherwise the certificate's
	 * info must be one of the configured objects, compared by identity with == rather than equals.
	 */
	public boolean supportsCardHolderCertificate(CardInfoCardProduct p,
			ICardHolderCertificate cert) {
		if (this.cardHolderCertificateInfos == null) {
			return true;
		}
		for (ICardHolderCertificateInfo info : this.cardHolderCertificateInfos) {
			if (info == cert.getInfo()) {
				return true;
			}
		}
		return false;
	}

}
