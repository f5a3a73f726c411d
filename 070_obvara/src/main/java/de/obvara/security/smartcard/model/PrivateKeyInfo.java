/*
 * Names a private key on the card by id, key reference and directory. All three are final, and
 * relocate returns a copy with another directory.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.tools.message.MessageBundle;

/**
 * The basic implementation for a private key info.
 */
public class PrivateKeyInfo implements IPrivateKeyInfo {
	private static final MessageBundle Msg = PACKAGE.Messages;

	private final CardFileSelector directory;

	private final int reference;

	private final String id;

	public PrivateKeyInfo(String id, CardFileSelector directory, int reference) {
		super();
		this.id = id;
		this.directory = directory;
		this.reference = reference;
	}

	/**
	 * Turns a path string into a CardFilePath selector and hands it to the main constructor.
	 */
	public PrivateKeyInfo(String id, String directoryPath, int reference) {
		this(id, new CardFilePath(directoryPath), reference);
	}

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public int getReference() {
		return this.reference;
	}

	@Override
	public CardFileSelector getDirectory() {
		return this.directory;
	}

	/**
	 * Returns the concrete type (covariant return) and leaves this instance unchanged. Id and
	 * reference are copied and only the directory changes.
	 */
	@Override
	public PrivateKeyInfo relocate(CardFileSelector selector) {
		return new PrivateKeyInfo(getId(), selector, getReference());
	}
}
