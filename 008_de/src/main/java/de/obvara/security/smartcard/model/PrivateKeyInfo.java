/*
 * Immutable description of a private key on the card: an id, the directory holding it and its key
 * reference.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.tools.message.MessageBundle;

/**
 * An information file for a private key within the cards file system.
 * 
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

	public PrivateKeyInfo(String id, String path, int reference) {
		// Convenience form that wraps the path string in a CardFilePath.
		this(id, new CardFilePath(path), reference);
	}

	@Override
	public CardFileSelector getDirectory() {
		return directory;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public int getReference() {
		return reference;
	}

	@Override
	public PrivateKeyInfo relocate(CardFileSelector selector) {
		// Returns a new instance with the same id and reference under another directory; this
		// object stays unchanged.
		return new PrivateKeyInfo(getId(), selector, getReference());
	}

}
