package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.ICardConnection;

import java.util.Set;

/**
 * Factory for card product models based on card connections.
 */
public interface ICardProductFactory {

	/**
	 * Bean role name for card product factories. Its value equals this interface's simple name.
	 */
	public final static String BEAN_ROLE_CARDPRODUCTFACTORY = "ICardProductFactory";

	/**
	 * Create a card product model.
	 * 
	 * @param connection
	 * @return ICardProduct The card model or null if not found.
	 */
	public ICardProduct create(ICardConnection connection);

	/**
	 * @return Returns the id.
	 */
	public String getId();

	/**
	 * Get the set of property names.
	 */
	public Set<String> getPropertyNames();

	/**
	 * Lookup a certain product property.
	 * 
	 * @param name
	 * @return String The property value or null.
	 */
	public String lookupProperty(String name);

}
