/*
 * Static helpers that read Starcos 3.2 files through a file system application created anew from
 * the card product on each call. They return the KFPC byte from a PIN's directory, the card serial
 * number from the global data file, and whether a PIN is still in its initialization life cycle
 * state. The PIN helpers select the PIN's directory first, so the short file ids below resolve
 * there.
 */
package de.obvara.security.smartcard.os.starcos.v32;

import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.tlv.common.TlvElement;

import java.io.IOException;

public class Starcos32Tools {

	/**
	 * Short file ids resolved in the currently selected DF; EF_GDO is instead a full path from the
	 * master file.
	 */
	public static final CardFilePath EF_KEYD = new CardFilePath(
			"0013");

	public static final CardFilePath EF_PWDD = new CardFilePath(
			"0015");

	public static final CardFilePath EF_KFPC = new CardFilePath(
			"0016");

	public static final CardFilePath EF_GDO = new CardFilePath(
			"3F00:2F02");

	/**
	 * Returns the second byte of record 1 of EF_KFPC as 0..255, or -1 when the record is null or
	 * shorter than two bytes; e.g. record 00 03 gives 3.
	 */
	public static int getKFPC(ICardProduct cardProduct,
			ICardConnection connection, IPinInfo pinInfo)
			throws CardApplicationException {
		IFileSystemApplication fsApplication = cardProduct
			.createCardApplication(
				connection,
				IFileSystemApplication.class);
		fsApplication.selectDf(pinInfo.getDirectory(), false);
		byte[] content = fsApplication.readRecord(EF_KFPC, 1);
		if (content != null && content.length > 1) {
			return content[1] & 0xff;
		}
		return -1;
	}

	public static byte[] getSerialNumber(ICardProduct cardProduct,
			ICardConnection connection) throws CardApplicationException {
		IFileSystemApplication fsApplication = cardProduct
			.createCardApplication(
				connection,
				IFileSystemApplication.class);
		try {
			byte[] content = fsApplication.readBinaryCached(EF_GDO);
			// Content of two bytes or fewer is taken as holding no serial; otherwise the first
			// BER-TLV element is parsed and its value bytes are the serial number.
			if (content.length > 2) {
				TlvElement element = Iso7816BerElement.parseElement(
					content,
					0,
					content.length);
				if (element != null) {
					return element.getContent();
				}
			}
		} catch (CardFileNotFoundException e) {
		} catch (IOException e) {
			// A missing EF_GDO falls through to the empty result, while an I/O failure while
			// parsing is rethrown wrapped.
			throw CardApplicationException.create(e);
		}
		// Empty, never null, when no serial could be read.
		return new byte[0];
	}

	/**
	 * Life cycle state values as stored after tag 8A; only LCS_INITIALIZATION is tested here.
	 */
	public static final int LCS_CREATED = 1;

	public static final int LCS_INITIALIZATION = 3;

	public static final int LCS_DEACTIVATED = 4;

	public static final int LCS_ACTIVATED = 5;

	public static boolean isTransportPinActive(ICardProduct cardProduct,
			ICardConnection connection, IPinInfo pinInfo)
			throws CardApplicationException {
		IFileSystemApplication fsApplication = cardProduct
			.createCardApplication(
				connection,
				IFileSystemApplication.class);
		fsApplication.selectDf(pinInfo.getDirectory(), false);
		try {
			byte[] content = fsApplication.readRecord(EF_PWDD, 1);
			// Searches record 1 of EF_PWDD for 8A 01, the tag and length of a one-byte life cycle
			// element, and checks the byte after them; e.g. ... 8A 01 03 ... means initialization,
			// so the transport PIN is active.
			int idx = ByteArrayTools.indexOf(content, 0, content.length,
					new byte[] { (byte) 0x8a, 0x01 }, 0, 2, 0);
			// The bounds check covers a match at the very end of the record, where no value byte
			// follows.
			if (idx != -1 && idx + 2 < content.length
					&& content[idx + 2] == LCS_INITIALIZATION) {
				return true;
			}
		} catch (CardFileNotFoundException e) {
		}
		// Also false when EF_PWDD does not exist in the PIN's directory.
		return false;
	}

}
