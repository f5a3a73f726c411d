package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.ICardConnection;

import java.util.Set;

/**
 * The api to create card product models.
 * <p>
 * Implement this interface to provide a factory for typical smart card models.
 */
public interface ICardProductFactory {

	/**
	 * Create a new instance of a {@link ICardProduct}.
	 * 
	 * @param card
	 * @return The created instance of a {@link ICardProduct} or
	 *         <code>null</code>
	 */
	public ICardProduct create(ICardConnection card);

	/**
	 * The id for this factory
	 * 
	 * @return The id of the factory
	 */
	public String getId();

	/**
	 * A set all names of known properties
	 * 
	 * @return The property set
	 */
	public Set<String> getPropertyNames();

	/**
	 * Return the property with known name.
	 * 
	 * @param key
	 *          The name of the value to be lookup.
	 * 
	 * @return See above
	 */
	public String lookupProperty(String key);

}
