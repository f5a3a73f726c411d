/*
 * Selects a card file by its two-byte identifier, built from two bytes, a byte array or hex text.
 * Ids are compared by content, so equals and hashCode agree. The constant for 3F00 is the only
 * absolute identifier. getFilePath wraps the id as a one-element path, and resolve combines the id
 * with a relative selector into a CardFilePath.
 */
package de.obvara.security.smartcard.app.filesystem;

import de.obvara.tools.hex.HexTools;

import java.util.Arrays;

public class CardFileId extends CardFileSelector {

	static public final CardFileId CURRENT = new CardFileId("3FFF");

	static public final CardFileId MF = new CardFileId("3F00");

	private final byte[] file;

	public CardFileId(byte p1, byte p2) {
		super();
		this.file = new byte[2];
		this.file[0] = p1;
		this.file[1] = p2;
	}

	public CardFileId(byte[] fileId) {
		super();
		if (fileId == null || fileId.length != 2) {
			throw new IllegalArgumentException(
					"a CardFile must be exactly 2 bytes long"); //$NON-NLS-1$
		}
		// Cloned so that later changes to the caller's array cannot alter this id.
		file = fileId.clone();
	}

	public CardFileId(String fileId) {
		super();
		file = HexTools.hexStringToBytes(fileId);
	}

	public CardFileId copy() {
		return new CardFileId(file);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof CardFileId) {
			return Arrays.equals(file, ((CardFileId) obj).file);
		}
		return false;
	}

	public byte[] getBytes() {
		return file.clone();
	}

	@Override
	public CardFileId getFileId() {
		return this;
	}

	@Override
	public CardFileName getFileName() {
		return null;
	}

	@Override
	public CardFilePath getFilePath() {
		return new CardFilePath(this);
	}

	@Override
	public CardFileSelector getParent() {
		return null;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(file);
	}

	@Override
	public boolean isAbsolute() {
		return equals(MF);
	}

	@Override
	public CardFileSelector resolve(CardFileSelector other) {
		if (other == null) {
			return null;
		}
		if (other.isAbsolute()) {
			return other;
		}
		// Example: 5000 resolving the relative 5031 gives the two-element path 5000, 5031; an
		// absolute selector is returned unchanged.
		return new CardFilePath(this).append(other.getFilePath());
	}

	@Override
	public String toString() {
		return HexTools.bytesToHexString(file);
	}

}
