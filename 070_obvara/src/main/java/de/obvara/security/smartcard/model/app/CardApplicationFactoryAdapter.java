package de.obvara.security.smartcard.model.app;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.dom.ElementConfigurationException;
import de.obvara.tools.dom.IElementConfigurable;
import de.obvara.tools.functor.ArgsConfigurationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IArgsConfigurable;

import org.w3c.dom.Element;

/**
 * A basic abstract implementation of an {@link ICardApplicationFactory}
 * supporting configuration of PIN and CardHolder certificate info.
 * 
 * 
 * @category Smartcard-Model
 * @param <A>
 *            The type of the generated card application.
 * 
 */
abstract public class CardApplicationFactoryAdapter<A extends ICardApplication>
		implements ICardApplicationFactory<A>, IArgsConfigurable, IElementConfigurable {

	/**
	 * Attribute to store the determined QSignRestriction at the
	 * {@link ICard}.
	 */
	private static final Attribute ATTR_QSIGRESTRICTION = new Attribute("qSigRestriction");

	private CardFileSelector directory;

	private ICardHolderCertificateInfo[] cardHolderCertificateInfos;

	private IPinInfo[] pinInfos;

	private Element configuration;

	abstract protected A basicCreateApplication(ICardProduct product, ICardConnection cardConnection)
			throws CardApplicationException;

	/**
	 * The element is only stored here. createCardApplication applies it to every application
	 * created later.
	 */
	@Override
	public void configure(Element configuration) throws ElementConfigurationException {
		this.configuration = configuration;
	}

	@Override
	public void configure(IArgs args) throws ArgsConfigurationException {
		// empty - functionality is in element configuration
	}

	/**
	 * Subclasses supply the instance through basicCreateApplication. The stored configuration is
	 * then applied if the instance is IElementConfigurable. A configuration failure is rethrown
	 * wrapped in a CardApplicationException.
	 */
	@Override
	public final A createCardApplication(ICardProduct product, ICardConnection cardConnection)
			throws CardApplicationException {
		ICardApplication cardApplication = basicCreateApplication(product, cardConnection);
		if (getConfiguration() != null && (cardApplication instanceof IElementConfigurable)) {
			try {
				((IElementConfigurable) cardApplication).configure(getConfiguration());
			} catch (ElementConfigurationException e) {
				throw new CardApplicationException(e);
			}
		}
		// This cast is unchecked and relies on basicCreateApplication returning an A.
		return (A) cardApplication;
	}

	/**
	 * Calculate the QSigRestriction for calls of
	 * {@link #getQSigRestriction(ICardProduct, ICardConnection)}.
	 * 
	 * The default implementation returns 1.
	 * 
	 * @param product
	 * @param connection
	 * @return
	 * @throws CardApplicationException
	 */
	protected int createQSigRestriction(ICardProduct product, ICardConnection connection)
			throws CardApplicationException {
		// The result is cached per card by getQSigRestriction, so an override is called at most
		// once per card until the attribute is cleared.
		return 1;
	}

	/**
	 * A configured array, even an empty one, takes precedence. Only null falls back to the
	 * product's infos.
	 */
	public ICardHolderCertificateInfo[] getCardHolderCertificateInfos(ICardProduct product) {
		if (cardHolderCertificateInfos == null) {
			return product.getCardHolderCertificateInfos();
		}
		return cardHolderCertificateInfos;
	}

	public Element getConfiguration() {
		return configuration;
	}

	public CardFileSelector getDirectory() {
		return directory;
	}

	/**
	 * A configured array, even an empty one, takes precedence. Only null falls back to the
	 * product's infos.
	 */
	public IPinInfo[] getPinInfos(ICardProduct product) {
		if (pinInfos == null) {
			return product.getPinInfos();
		}
		return pinInfos;
	}

	/**
	 * Get the QSigRestriction and cache it in the {@link ICard} for faster
	 * processing.
	 * 
	 * @param product
	 * @param connection
	 * @return
	 * @throws CardApplicationException
	 */
	protected int getQSigRestriction(ICardProduct product, ICardConnection connection) throws CardApplicationException {
		ICard card = connection.getCard();
		// The value is stored on the card rather than the connection, so every connection to the
		// same card sees it.
		Integer value = (Integer) card.getAttribute(ATTR_QSIGRESTRICTION);
		// Only a missing value triggers a computation. Any stored Integer is reused as it is.
		if (value == null) {
			value = createQSigRestriction(product, connection);
			card.setAttribute(ATTR_QSIGRESTRICTION, value);
		}
		return value;
	}

	public void setCardHolderCertificateInfos(ICardHolderCertificateInfo[] cardHolderCertificateInfos) {
		this.cardHolderCertificateInfos = cardHolderCertificateInfos;
	}

	public void setConfiguration(Element configuration) {
		this.configuration = configuration;
	}

	public void setDirectory(CardFileSelector directory) {
		this.directory = directory;
	}

	public void setPinInfos(IPinInfo[] pinInfos) {
		this.pinInfos = pinInfos;
	}

}
