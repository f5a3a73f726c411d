package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;

/**
 * The information for an accessible private key.
 */
public interface IPrivateKeyInfo {

	/**
	 * The internal id used to address this private key
	 * 
	 * @return See above.
	 */
	public String getId();

	/**
	 * The internal key id used to select this private key for operation.
	 * 
	 * @return See above.
	 */
	public int getReference();

	/**
	 * The directory containing this private key file.
	 * 
	 * @return See above.
	 */
	public CardFileSelector getDirectory();

	/**
	 * Create a new private key info but change the file system location.
	 * 
	 * @param directory
	 * 
	 * @return The modified {@link IPrivateKeyInfo} instance.
	 */
	public IPrivateKeyInfo relocate(CardFileSelector directory);

}
