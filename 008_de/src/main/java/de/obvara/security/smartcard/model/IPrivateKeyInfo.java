package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;

/**
 * A description of a private key object on a smart card.
 */
public interface IPrivateKeyInfo {

	/**
	 * @return Returns the directory.
	 */
	public CardFileSelector getDirectory();

	/**
	 * @return Returns the id.
	 */
	public String getId();

	/**
	 * @return Returns the reference.
	 */
	public int getReference();

	/**
	 * @return this key info placed in the given directory
	 */
	public IPrivateKeyInfo relocate(CardFileSelector newDirectory);
}
