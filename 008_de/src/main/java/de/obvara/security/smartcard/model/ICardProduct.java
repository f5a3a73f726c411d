package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.util.Set;

/**
 * The model for all meta information and accessor functionality available to a
 * card product.
 */
public interface ICardProduct {

	/**
	 * Check the status of a response to the given request. An error status surfaces as a
	 * CardApplicationException, and an accepted status returns normally. A product can route this
	 * to its card operating system's table or override individual status codes.
	 */
	public void checkResponse(RequestAPDU apdu, ResponseAPDU response)
			throws CardApplicationException;

	/**
	 * Create a card product specific card application model.
	 * 
	 * @param connection
	 *            The connection to the card.
	 * @param clazz
	 */
	public <T extends ICardApplication> T createCardApplication(
			ICardConnection connection, Class<T> clazz)
			throws CardApplicationException;

	/**
	 * @return Returns the card.
	 */
	public ICard getCard();

	/**
	 * @return Returns all card certificate info footprints available on this
	 *         card product.
	 */
	public ICardCertificateInfo[] getCardCertificateInfos();

	/**
	 * @return all card holder certificate info footprints available on this card
	 *         product.
	 */
	public ICardHolderCertificateInfo[] getCardHolderCertificateInfos();

	/**
	 * @return Returns the card operating system.
	 */
	public ICardOperatingSystem getCardOperatingSystem();

	/**
	 * @return Returns the id.
	 */
	public String getId();

	/**
	 * @return Returns the issuer.
	 */
	public String getIssuer();

	/**
	 * @return Returns the name.
	 */
	public String getName();

	/**
	 * @return all pin infos available on this card product.
	 */
	public IPinInfo[] getPinInfos();

	/**
	 * @return all private key infos available on this card product.
	 */
	public IPrivateKeyInfo[] getPrivateKeyInfos();

	/**
	 * Get the set of property names.
	 */
	public Set<String> getPropertyNames();

	/**
	 * Lookup a card certificate info by using the id.
	 * 
	 * @param id
	 *            The id of the searched card certificate info
	 * @return the card certificate info (footprint) or null if not found
	 */
	public ICardCertificateInfo lookupCardCertificateInfo(String id);

	/**
	 * Lookup a file selector by using the id.
	 * 
	 * @param id
	 *            The id of the searched file selector
	 * @return the file selector or null if not found
	 */
	public CardFileSelector lookupFileSelector(String id);

	/**
	 * Lookup a pin info by using the id.
	 * 
	 * @param id
	 *            The id of the searched pin
	 * @return the pin info or null if not found
	 */
	public IPinInfo lookupPinInfo(String id);

	/**
	 * Lookup a private key info by using the id.
	 * 
	 * @param id
	 *            The id of the searched key
	 * @return the key info or null if not found
	 */
	public IPrivateKeyInfo lookupPrivateKeyInfo(String id);

	/**
	 * Lookup a certain product property.
	 * 
	 * @param name
	 * @return String The property value or null.
	 */
	public String lookupProperty(String name);

	/**
	 * Does this card product is capable of using the given Card Holder certificate
	 * to access it's capabilities.
	 * <p>
	 * A specialized application aspect can override this.
	 * 
	 * @param cardHolderCertificate
	 * @return Returns true if the app aspect can handle this.
	 */
	public <T extends ICardApplication> boolean supportsCardHolderCertificate(
			Class<T> klass, ICardHolderCertificate cardHolderCertificate);
}
