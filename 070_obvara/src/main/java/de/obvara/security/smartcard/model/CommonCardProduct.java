/*
 * Base for card product models: it holds the card and the factory that made it, and takes no-op
 * configuration and initialization hooks that subclasses can override. Messages come from the
 * package bundle.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.ICard;
import de.obvara.tools.component.IInitializeable;
import de.obvara.tools.functor.ArgsConfigurationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IArgsConfigurable;
import de.obvara.tools.message.IMessageBundleSupport;
import de.obvara.tools.message.MessageBundle;

/**
 * The basic implementation for {@link ICardProduct}.
 */
public abstract class CommonCardProduct implements ICardProduct, IArgsConfigurable, IInitializeable,
		IMessageBundleSupport {

	private CommonCardProductFactory factory;

	private ICard card = null;

	/**
	 * Configure from args.
	 * 
	 * @param args
	 * @throws ArgsConfigurationException
	 */
	public void configure(IArgs args) throws ArgsConfigurationException {
	}

	@Override
	public ICard getCard() {
		return card;
	}

	public CommonCardProductFactory getFactory() {
		return factory;
	}

	/**
	 * Delegates to the factory, so setFactory must be called before anything logs with this
	 * prefix.
	 */
	protected String getLogPrefix() {
		return factory.getLogPrefix();
	}

	@Override
	public MessageBundle getMessageBundle() {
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

}
