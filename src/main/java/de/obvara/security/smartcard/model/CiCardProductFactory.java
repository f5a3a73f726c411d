package de.obvara.security.smartcard.model;

/**
 * The card product factory of a card description (card.xml): a
 * {@link CardInfoCardProductFactory} under the name the Spring configuration uses.
 */
public class CiCardProductFactory extends CardInfoCardProductFactory {

	public CiCardProductFactory() {
		super();
	}

}
