/*
 * Defines file system access to a card: selecting DFs and EFs by selector, reading transparent
 * files whole or by range, reading single or several records, appending records and updating
 * binary data. In GenericFileSystemApp the Cached variants return earlier results for the same
 * file instead of asking the card again.
 */
package de.obvara.security.smartcard.app.filesystem;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * Basic interface for card file system access
 */
public interface IFileSystemApplication extends ICardApplication {

	void appendRecord(CardFileSelector selector, byte[] data)
			throws CardApplicationException;

	boolean isSelected(CardFileSelector selector);

	byte[] readBinary(CardFileSelector selector) throws CardApplicationException;

	/**
	 * Returns the number of bytes placed into data from dataOffset on, which in
	 * GenericFileSystemApp can be fewer than len when the file ends.
	 */
	int readBinary(CardFileSelector selector, int offset, byte[] data,
			int dataOffset, int len) throws CardApplicationException;

	byte[] readBinaryCached(CardFileSelector selector)
			throws CardApplicationException;

	byte[] readRecord(CardFileSelector selector, int recordNumber)
			throws CardApplicationException;

	byte[] readRecordCached(CardFileSelector selector, int recordNumber)
			throws CardApplicationException;

	/**
	 * In GenericFileSystemApp a negative maxRecords sets no limit, and reading stops early when
	 * the card reports that a record is not found.
	 */
	byte[][] readRecords(CardFileSelector selector, int maxRecords)
			throws CardApplicationException;

	byte[][] readRecordsCached(CardFileSelector selector, int maxRecords)
			throws CardApplicationException;

	CardFileInfo selectDf(CardFileSelector selector, boolean returnInfo)
			throws CardApplicationException;

	CardFileInfo selectEf(CardFileSelector selector, boolean returnInfo)
			throws CardApplicationException;

	CardFileInfo selectParent(boolean returnInfo)
			throws CardApplicationException;

	CardFileInfo selectRoot(boolean returnInfo) throws CardApplicationException;

	void updateBinary(CardFileSelector selector, int offset, byte[] data,
			int dataOffset, int len) throws CardApplicationException;

}
