/*
 * Read-only view of a card file's description: its identifier, raw TLV element, length, record
 * count and size, and flags for its structure.
 */
package de.obvara.security.smartcard.app.filesystem;

import de.obvara.tools.tlv.common.TlvElement;

public interface CardFileInfo {
	public CardFileId getCardFile();

	public TlvElement getElement();

	public int getLength();

	public int getNumberOfRecords();

	public int getRecordSize();

	public boolean isCyclic();

	public boolean isDirectory();

	public boolean isTransparent();

	public boolean isVariable();

}
