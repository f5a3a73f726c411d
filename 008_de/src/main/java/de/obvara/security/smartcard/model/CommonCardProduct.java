/*
 * Base class for card products that holds the card and the owning factory, both set through
 * setters. Its configure and initialize hooks are empty, and by default it refuses card holder
 * certificates, leaving subclasses to override any of these.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.ICard;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IInitializeable;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.IMessageBundleSupport;

/**
 * The common super class for card products.
 */
public abstract class CommonCardProduct implements ICardProduct,
		IElementConfigurable, IInitializeable, IMessageBundleSupport {
	private CommonCardProductFactory factory;

	private ICard card;

	public CommonCardProduct() {
		super();
	}

	public void configure(IElement element) throws ConfigurationException {
	}

	public ICard getCard() {
		return card;
	}

	public CommonCardProductFactory getFactory() {
		return factory;
	}

	/**
	 * Delegates to the factory, so setFactory must have been called first or this throws
	 * NullPointerException.
	 */
	protected String getLogPrefix() {
		return factory.getLogPrefix();
	}

	public IMessageBundle getMessageBundle() {
		return PACKAGE.Messages;
	}

	public void initializeAfterConstruction() {
	}

	public void initializeAfterCreation() {
	}

	public void setCard(ICard card) {
		this.card = card;
	}

	public void setFactory(CommonCardProductFactory factory) {
		this.factory = factory;
	}

	/**
	 * Default implementation for any card holder certificate.
	 * 
	 * @return true if the application aspect can handle the holder certificate
	 */
	public <T extends ICardApplication> boolean supportsCardHolderCertificate(
			Class<T> klass, ICardHolderCertificate cardHolderCertificate) {
		// Returns false for every application class and certificate; products that accept card
		// holder certificates override this.
		return false;
	}

}
