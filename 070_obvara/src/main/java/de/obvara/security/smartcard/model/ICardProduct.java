package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.util.Set;

/**
 * The identification of the smart card product.
 * <p>
 * 
 * Basically there is a specific model for each smart card brand. Smart cards
 * from the same brand can have different operating system or turn out in
 * different "styles".
 * <p>
 * 
 * A smart card always lives on a certain operating system provided by a
 * manufacturer (see {@link ICardOperatingSystem}).
 * 
 */
public interface ICardProduct {

	/**
	 * Create a new {@link ICardApplication} with the given class.
	 * 
	 * @param connection
	 * @param applicationClass
	 *          the class descriptor for the application.
	 * @param <T>
	 *          The type of the application requested
	 * 
	 * @return A new instance of a {@link ICardApplication} for the card product
	 *         noted by the type specifier.
	 * 
	 * @throws CardApplicationException
	 */
	public <T extends ICardApplication> T createCardApplication(ICardConnection connection, Class<T> applicationClass)
			throws CardApplicationException;

	/**
	 * The smart card container.
	 * 
	 * @return The smart card container
	 */
	public ICard getCard();

	/**
	 * Return all associated certificate infos.
	 * 
	 * @return The array of certificate infos
	 */
	public ICardCertificateInfo[] getCardCertificateInfos();

	/**
	 * Return all associated cardholder certificate infos.
	 * 
	 * @return The array of certificate infos
	 */
	public ICardHolderCertificateInfo[] getCardHolderCertificateInfos();

	/**
	 * @return The operating system identification.
	 */
	public ICardOperatingSystem getCardOperatingSystem();

	/**
	 * The identifier of the issuer of this card product.
	 * 
	 * @return The issuer value
	 */
	public String getIssuer();

	/**
	 * The human readable name for this product.
	 * 
	 * @return The product name
	 */
	public String getName();

	/**
	 * All the possible pins for a card.
	 * 
	 * @return The pin infos
	 */
	public IPinInfo[] getPinInfos();

	/**
	 * Return all associated private keys.
	 * 
	 * @return The array of private key infos.
	 */
	public IPrivateKeyInfo[] getPrivateKeyInfos();

	/**
	 * A set all names of known properties
	 * 
	 * @return The property set
	 */
	public Set<String> getPropertyNames();

	/**
	 * Return the {@link ICardCertificateInfo} associated with a certain id
	 * 
	 * @param id
	 *          The id to be looked up.
	 * 
	 * @return The card certificate info or
	 *         <code>null</code>
	 */
	public ICardCertificateInfo lookupCardCertificateInfo(String id);

	/**
	 * Return the file selector associated with a certain id.
	 * 
	 * @param id
	 *          The lookup id.
	 * 
	 * @return The selector.
	 */
	public CardFileSelector lookupFileSelector(String id);

	/**
	 * Lookup the {@link IPinInfo} associated with a certain id.
	 * 
	 * @param id
	 * 
	 * @return The pin info or
	 *         <code>null</code>
	 */
	public IPinInfo lookupPinInfo(String id);

	/**
	 * The private key info with a certain id.
	 * 
	 * @param id
	 *          A unique id of the {@link IPrivateKeyInfo} to lookup
	 * 
	 * @return The private key info or
	 *         <code>null</code>
	 */
	public IPrivateKeyInfo lookupPrivateKeyInfo(String id);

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
