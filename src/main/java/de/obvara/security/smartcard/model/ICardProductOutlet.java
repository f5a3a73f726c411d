package de.obvara.security.smartcard.model;

/**
 * The card product factories known to the program; asked in turn which product a card is.
 */
public interface ICardProductOutlet {

	public ICardProductFactory[] getCardProductFactories();

	public void registerCardProductFactory(ICardProductFactory factory);

	public void unregisterCardProductFactory(ICardProductFactory factory);

}
