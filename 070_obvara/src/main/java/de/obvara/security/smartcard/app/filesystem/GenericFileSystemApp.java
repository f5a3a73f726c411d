/*
 * Gives file system access to a smart card by selecting dedicated and elementary files and reading
 * or writing them with APDUs. The current DF and EF, kept by the base class, are updated after
 * each select and checked before the next one, so selecting an already current file can be
 * skipped. Binary reads and writes are split into requests of at most 255 bytes. Read results can
 * be cached in maps stored as attributes of the card object, keyed by selectors resolved against
 * the current DF. These caches therefore belong to the card, not to one application instance.
 */
package de.obvara.security.smartcard.app.filesystem;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardStatusCodeException;
import de.obvara.security.smartcard.model.cmd.ICmdAppendRecord;
import de.obvara.security.smartcard.model.cmd.ICmdReadBinary;
import de.obvara.security.smartcard.model.cmd.ICmdReadRecord;
import de.obvara.security.smartcard.model.cmd.ICmdSelect;
import de.obvara.security.smartcard.model.cmd.ICmdUpdateBinary;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.collection.ByteArrayTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The class controlling the execution of commands for managing file systems.
 */
public class GenericFileSystemApp extends AbstractFileSystemApp {

	/**
	 * Card attribute key of the map from resolved EF selector to the whole file contents read by
	 * readBinaryCached.
	 */
	private static final Attribute ATTR_FILES = new Attribute("files");

	/**
	 * Card attribute key of the map from resolved EF selector to a map from record number to
	 * record contents.
	 */
	private static final Attribute ATTR_RECORDS = new Attribute("records");

	/**
	 * Reported by isSupportsSelectParent and changed by setSupportsSelectParent; it defaults to
	 * true.
	 */
	private boolean supportsSelectParent = true;

	public GenericFileSystemApp(ICardProduct cardProduct,
			ICardConnection cardConnection) throws CardApplicationException {
		super(cardProduct, cardConnection);
	}

	public void appendRecord(CardFileSelector selector, byte[] data)
			throws CardApplicationException {
		// The EF is selected without file information, because appending only needs the file to be
		// current.
		selectEf(selector, false);
		ICmdAppendRecord cmd = getCommand(ICmdAppendRecord.class);
		RequestAPDU request = cmd.create(data);
		sendRequest(cmd, request);
	}

	private byte[] getCachedFile(CardFileSelector selector) {
		return getCachedFiles().get(selector);
	}

	@SuppressWarnings("unchecked")
	private Map<CardFileSelector, byte[]> getCachedFiles() {
		// The map is created on first use and stored on the card, so later calls and other
		// instances using the same card object see the same entries.
		Map<CardFileSelector, byte[]> files = (Map) getCardConnection()
				.getCard().getAttribute(ATTR_FILES);
		if (files == null) {
			files = new HashMap<CardFileSelector, byte[]>();
			getCardConnection().getCard().setAttribute(ATTR_FILES, files);
		}
		return files;
	}

	private byte[] getCachedRecord(CardFileSelector selector,
			int recordNumber) {
		return getCachedRecords(selector).get(recordNumber);
	}

	@SuppressWarnings("unchecked")
	private Map<Integer, byte[]> getCachedRecords(CardFileSelector selector) {
		Map<CardFileSelector, Map<Integer, byte[]>> records = (Map<CardFileSelector, Map<Integer, byte[]>>) getCardConnection()
				.getCard().getAttribute(ATTR_RECORDS);
		if (records == null) {
			records = new HashMap<CardFileSelector, Map<Integer, byte[]>>();
			getCardConnection().getCard().setAttribute(ATTR_RECORDS, records);
		}
		// A per-file record map is also created on first access, so getCachedRecord never meets a
		// null map and returns null only for records not yet cached.
		Map<Integer, byte[]> map = records.get(selector);
		if (map == null) {
			map = new HashMap<Integer, byte[]>();
			records.put(selector, map);
		}
		return map;
	}

	public boolean isSelected(CardFileSelector selector) {
		// A selector counts as selected when it equals either the current DF or the current EF
		// selector; no command is sent.
		if (selector.equals(getCurrentDf())) {
			return true;
		}
		if (selector.equals(getCurrentEf())) {
			return true;
		}
		return false;
	}

	public boolean isSupportsSelectParent() {
		return supportsSelectParent;
	}

	public byte[] readBinary(CardFileSelector selector)
			throws CardApplicationException {
		// File information is required because its length sizes the result buffer; without it the
		// read is refused.
		CardFileInfo cardFileInfo = selectEf(selector, true);
		if (cardFileInfo == null) {
			throw new CardApplicationException("cannot read file '" + selector
					+ "' due to missing file info");
		}
		byte[] result;
		int length = cardFileInfo.getLength();
		result = new byte[length];
		int offset = 0;
		try {
			// Each ranged read fetches up to the remaining length in 255-byte chunks and may
			// return early on a short response, so the loop asks again from the new offset until
			// the announced length is used up.
			do {
				int read = readBinary(selector, offset, result, offset, length);
				offset += read;
				length -= read;
			} while (length > 0);
		} catch (CardStatusCodeException ex) {
			// Status 6B00 ends the read and keeps the bytes read so far, while any other status
			// error propagates.
			if (ex.getSw1() == 0x6b && ex.getSw2() == 0x00) {
				// should be thrown when end of file reached
			} else {
				throw ex;
			}
		}
		// A file shorter than its announced length yields a trimmed copy, e.g. length 600 with
		// 6B00 after 510 bytes returns 510 bytes.
		if (offset == result.length) {
			return result;
		}
		return ByteArrayTools.copy(result, 0, offset);
	}

	public int readBinary(CardFileSelector selector, int offset, byte[] data,
			int dataOffset, int len) throws CardApplicationException {
		// Selecting without file information is enough here, because the caller supplies the
		// length.
		selectEf(selector, false);
		ICmdReadBinary cmd = getCommand(ICmdReadBinary.class);
		ResponseAPDU response = null;
		int len1 = 0;
		int end = len;
		while (len1 < end) {
			// Each request asks for at most 255 bytes at offset plus what is already read, so len
			// 600 gives requests of 255 bytes at offset, 255 at offset+255 and 90 at offset+510.
			int todo = (end - len1 > 255 ? 255 : end - len1);
			RequestAPDU request = cmd.create(offset + len1, todo);
			response = sendRequest(cmd, request);
			// The response data is placed after what was already read, with len - len1 passed as
			// the room left.
			int lenCurrent = response.getData(data, dataOffset + len1,
					len - len1);
			len1 += lenCurrent;
			// A response shorter than requested is taken as the end of the file, and the count
			// read so far is returned.
			if (lenCurrent < todo) {
				break;
			}
		}
		return len1;
	}

	public byte[] readBinaryCached(CardFileSelector selector)
			throws CardApplicationException {
		// The cache key is resolved against the current DF before readBinary changes the
		// selection. A cache hit returns the stored array itself, so a caller changing it changes
		// later cached reads.
		CardFileSelector selector1 = getCurrentDf().resolve(selector);
		byte[] data = getCachedFile(selector1);
		if (data == null) {
			data = readBinary(selector);
			setCachedFile(selector1, data);
		}
		return data;
	}

	public byte[] readRecord(CardFileSelector selector, int recordNumber)
			throws CardApplicationException {
		// File information supplies the record size that is used as the expected response length.
		CardFileInfo cardFileInfo = selectEf(selector, true);
		if (cardFileInfo == null) {
			throw new CardApplicationException("cannot read file '" + selector
					+ "' due to missing file info");
		}
		ICmdReadRecord cmd = getCommand(ICmdReadRecord.class);
		RequestAPDU request = cmd.create(recordNumber, cardFileInfo
				.getRecordSize());
		ResponseAPDU response = sendRequest(cmd, request);
		return response.getData();
	}

	public byte[] readRecordCached(CardFileSelector selector, int recordNumber)
			throws CardApplicationException {
		// As in readBinaryCached, the key is resolved before readRecord may move the selection.
		CardFileSelector selector1 = getCurrentDf().resolve(selector);
		byte[] data = getCachedRecord(selector1, recordNumber);
		if (data == null) {
			data = readRecord(selector, recordNumber);
			setCachedRecord(selector1, recordNumber, data);
		}
		return data;
	}

	public byte[][] readRecords(CardFileSelector selector, int maxRecords)
			throws CardApplicationException {
		CardFileInfo info = selectEf(selector, true);
		if (info == null) {
			throw new CardApplicationException("cannot read file '" + selector
					+ "' due to missing file info");
		}
		int recordCount = info.getNumberOfRecords();
		int recordSize = info.getRecordSize();
		// When the card reports no record count for a fixed-size record file, the count is derived
		// from the file length, e.g. length 100 with record size 20 gives 5 records.
		if (recordCount <= 0 && recordSize != 0 && !info.isVariable()) {
			if (info.getLength() > 0) {
				recordCount = info.getLength() / recordSize;
			}
		}
		// A non-negative maxRecords caps a known count or replaces an unknown one, while a
		// negative maxRecords leaves the count as derived.
		if (maxRecords >= 0 && (maxRecords < recordCount || recordCount <= 0)) {
			recordCount = maxRecords;
		}
		List<byte[]> data = new ArrayList<byte[]>(recordCount);
		for (int i = 0; i < recordCount; i++) {
			ICmdReadRecord cmd = getCommand(ICmdReadRecord.class);
			// Records are numbered from 1, and each is read with the record size as its expected
			// length.
			RequestAPDU request = cmd.create(i + 1, recordSize);
			try {
				ResponseAPDU response = sendRequest(cmd, request);
				data.add(response.getData());
			} catch (CardStatusCodeException ex) {
				// This early return lets a count taken from maxRecords exceed the real number of
				// records.
				if (ex.getSw() == 0x6a83) {
					// "record not found" -> eof reached
					return data.toArray(new byte[data.size()][]);
				}
				throw ex;
			}
		}
		return data.toArray(new byte[data.size()][]);
	}

	public byte[][] readRecordsCached(CardFileSelector selector, int maxRecords)
			throws CardApplicationException {
		CardFileInfo info = selectEf(selector, true);
		if (info == null) {
			throw new CardApplicationException("cannot read file '" + selector
					+ "' due to missing file info");
		}
		// Unlike readRecords, this uses only the reported record count, with nothing derived from
		// the file length, and maxRecords caps it only when positive; a count of 0 yields an empty
		// array.
		int recordCores = info.getNumberOfRecords();
		if (maxRecords > 0 && maxRecords < recordCores) {
			recordCores = maxRecords;
		}
		byte[][] result = new byte[recordCores][];
		for (int i = 0; i < recordCores; i++) {
			// Each record goes through readRecordCached, so only records missing from the cache
			// are read from the card.
			result[i] = readRecordCached(selector, i + 1);
		}
		return result;
	}

	protected CardFileInfo selectChildDf(CardFileId fileId, boolean info)
			throws CardApplicationException {
		ICmdSelect cmd = getCommand(ICmdSelect.class);
		RequestAPDU request = cmd.createSelectChildDf(fileId,
				cmd.getResultType(info));
		ResponseAPDU response = sendRequest(cmd, request);
		CardFileInfo cardFileInfo = cmd.createCardFileInfo(response);
		// The new DF path is the old one resolved with fileId, and the current EF is cleared
		// because it belonged to the previous directory.
		setCurrentDf(getCurrentDf().resolve(fileId), cardFileInfo);
		setCurrentEf(null, null);
		return cardFileInfo;
	}

	protected CardFileInfo selectChildEf(CardFileId fileId, boolean info)
			throws CardApplicationException {
		ICmdSelect cmd = getCommand(ICmdSelect.class);
		RequestAPDU request = cmd.createSelectChildEf(fileId,
				cmd.getResultType(info));
		ResponseAPDU response = sendRequest(cmd, request);
		CardFileInfo cardFileInfo = cmd.createCardFileInfo(response);
		// Only the EF changes here, and the current DF stays the directory the file was selected
		// in.
		setCurrentEf(getCurrentDf().resolve(fileId), cardFileInfo);
		return cardFileInfo;
	}

	public CardFileInfo selectDf(CardFileSelector selector, boolean info)
			throws CardApplicationException {
		// Selection runs by file name first, then the MF when the path is absolute, then the path
		// itself, and each helper may skip its step when the card is already there.
		if (selector.getFileName() != null) {
			selectRootName(selector.getFileName(), info);
		}
		if (selector.getFilePath().isAbsolute()) {
			selectRootMf(info);
		}
		return selectDfPath(selector.getFilePath(), selector.isAbsolute(), info);
	}

	protected CardFileInfo selectDfName(CardFileName fileName,
			boolean returnInfo) throws CardApplicationException {
		setCardTransmitter(null);
		ICmdSelect cmd = getCommand(ICmdSelect.class);
		RequestAPDU request = cmd.createSelectDfName(fileName,
				cmd.getResultType(returnInfo));
		ResponseAPDU response = sendRequest(cmd, request);
		CardFileInfo cardFileInfo = cmd.createCardFileInfo(response);
		// The DF is recorded by its name selector, and the EF is cleared.
		setCurrentDf(fileName, cardFileInfo);
		setCurrentEf(null, null);
		return cardFileInfo;
	}

	protected CardFileInfo selectDfPath(CardFilePath absPath, boolean absolute,
			boolean returnInfo) throws CardApplicationException {
		CardFilePath currentDfPath = getCurrentDf().getFilePath();
		if (absolute) {
			// The select is skipped only when this absolute path is already current and its file
			// information is either known or not asked for.
			if (absPath.equals(currentDfPath)
					&& (getCurrentDfFileInfo() != null || !returnInfo)) {
				// we are on the same path -> nothing to do
				return getCurrentDfFileInfo();
			}
			return selectDfPathAbsolute(absPath, returnInfo);
		} else {
			return selectDfPathRelative(absPath, returnInfo);
		}
	}

	protected CardFileInfo selectDfPathAbsolute(CardFilePath absPath,
			boolean returnInfo) throws CardApplicationException {
		CardFilePath currentPath = getCurrentDf().getFilePath();
		// For example, moving from A/B/C to A/D/E gives the common prefix A: the loop below
		// selects the parent twice to reach A, then D and E are selected as children.
		CardFilePath commonPath = CardFileTools.commonPrefix(currentPath,
				absPath);
		CardFileInfo info = null;
		// move up until the common prefix is reached
		while (commonPath.size() <= currentPath.size() - 1) {
			currentPath = currentPath.getParent();
			info = selectParent(returnInfo);
		}
		// Both iterators are advanced past the shared prefix, which leaves iter2 at the first
		// component to descend into.
		Iterator<CardFileId> iter1 = currentPath.iterator();
		Iterator<CardFileId> iter2 = absPath.iterator();
		while (iter1.hasNext() && iter2.hasNext()) {
			// skip common path
			iter1.next().equals(iter2.next());
		}
		while (iter2.hasNext()) {
			info = selectChildDf(iter2.next(), returnInfo);
		}
		// The information comes from the last select sent, and it is null when no step up or down
		// was needed.
		return info;
	}

	protected CardFileInfo selectDfPathRelative(CardFilePath absPath,
			boolean returnInfo) throws CardApplicationException {
		CardFileInfo info = null;
		// A relative path is always walked from the current DF, with one child select per
		// component.
		for (CardFileId fileId : absPath) {
			info = selectChildDf(fileId, returnInfo);
		}
		return info;
	}

	public CardFileInfo selectEf(CardFileSelector selector, boolean info)
			throws CardApplicationException {
		// The selector is resolved so that its parent DF can be selected first without file
		// information. The EF select is then skipped when the file is already current and its
		// information is either known or not asked for.
		CardFileSelector selector1 = getCurrentDf().resolve(selector);
		CardFileSelector parent = selector1.getParent();
		selectDf(parent, false);
		if (selector1.equals(getCurrentEf())
				&& (getCurrentEfFileInfo() != null || !info)) {
			return getCurrentEfFileInfo();
		}
		return selectChildEf(selector.getFileId(), info);
	}

	public CardFileInfo selectParent(boolean returnInfo)
			throws CardApplicationException {
		setCardTransmitter(null);
		ICmdSelect cmd = getCommand(ICmdSelect.class);
		// The parent path is taken from the current DF before the select changes it. When the
		// command returns null for a parent select, the parent is selected by its own file id
		// instead.
		RequestAPDU request = cmd.createSelectParent(cmd
				.getResultType(returnInfo));
		CardFilePath parent = getCurrentDf().getFilePath().getParent();
		if (request == null) {
			request = cmd.createSelectChildAny(parent.getFileId(), cmd
					.getResultType(returnInfo));
		}
		ResponseAPDU response = sendRequest(cmd, request);
		CardFileInfo cardFileInfo = cmd.createCardFileInfo(response);
		setCurrentDf(parent, cardFileInfo);
		setCurrentEf(null, null);
		return cardFileInfo;
	}

	public CardFileInfo selectRoot(boolean returnInfo)
			throws CardApplicationException {
		setCardTransmitter(null);
		ICmdSelect cmd = getCommand(ICmdSelect.class);
		RequestAPDU request = cmd.createSelectMf(cmd.getResultType(returnInfo));
		ResponseAPDU response = sendRequest(cmd, request);
		CardFileInfo cardFileInfo = cmd.createCardFileInfo(response);
		// The current DF becomes the root path, and the EF is cleared.
		setCurrentDf(CardFilePath.ROOT, cardFileInfo);
		setCurrentEf(null, null);
		return cardFileInfo;
	}

	protected CardFileInfo selectRootMf(boolean returnInfo)
			throws CardApplicationException {
		// An absolute current DF path is taken as already inside the MF tree, so null is returned
		// with no command sent, and the following path select moves on from there.
		if (getCurrentDf().getFilePath().isAbsolute()) {
			return null;
		}
		return selectRoot(returnInfo);
	}

	protected CardFileInfo selectRootName(CardFileName fileName,
			boolean returnInfo) throws CardApplicationException {
		CardFileSelector df = getCurrentDf();
		// Returns null without sending a command when the current DF already carries this name.
		if (df != null && fileName.equals(df.getFileName())) {
			return null;
		}
		return selectDfName(fileName, returnInfo);
	}

	private void setCachedFile(CardFileSelector selector, byte[] data) {
		CardFileSelector selector1 = getCurrentDf().resolve(selector);
		getCachedFiles().put(selector1, data);
	}

	private void setCachedRecord(CardFileSelector selector, int recordNumber,
			byte[] data) {
		CardFileSelector selector1 = getCurrentDf().resolve(selector);
		getCachedRecords(selector1).put(recordNumber, data);
	}

	public void setSupportsSelectParent(boolean supportsSelectParent) {
		this.supportsSelectParent = supportsSelectParent;
	}

	public void updateBinary(CardFileSelector selector, int offset,
			byte[] data, int dataOffset, int len)
			throws CardApplicationException {
		selectEf(selector, false);
		ICmdUpdateBinary cmd = getCommand(ICmdUpdateBinary.class);
		ResponseAPDU response = null;
		int len1 = 0;
		int end = len;
		while (len1 < end) {
			// Data is written in slices of at most 255 bytes, each copied out of data and written
			// at offset plus the bytes already written, e.g. len 300 becomes writes of 255 and 45
			// bytes.
			int todo = (end - len1 > 255 ? 255 : end - len1);
			RequestAPDU request = cmd.create(offset + len1, Arrays.copyOfRange(data,
					dataOffset + len1, dataOffset + len1 + todo));
			response = sendRequest(cmd, request);
			int lenCurrent = todo;
			len1 += lenCurrent;
			if (lenCurrent < todo) {
				break;
			}
		}
	}

}
