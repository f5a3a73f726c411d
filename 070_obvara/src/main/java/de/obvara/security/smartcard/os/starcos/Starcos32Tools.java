/*
 * Static helpers that read Starcos 3.2 card files through a file-system application created from
 * the card product on each call. getKFPC and isTransportPinActive first select the PIN's
 * directory, then read record 1 of EF_KFPC or EF_PWDD. getSerialNumber reads the GDO file and
 * returns the content of its leading BER element, or an empty array.
 */
package de.obvara.security.smartcard.os.starcos;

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
	 * Life-cycle state values. isTransportPinActive compares the byte after an 8A 01 header with
	 * LCS_INITIALIZATION.
	 */
	public static final int LCS_CREATED = 1;

	public static final int LCS_INITIALIZATION = 3;

	public static final int LCS_ACTIVATED = 5;

	public static final int LCS_DEACTIVATED = 4;

	/**
	 * EF_GDO is given with 3F00 as its first component, while the other paths carry only a file
	 * id, so their reads follow a selectDf of the PIN's directory.
	 */
	public static final CardFilePath EF_KEYD = new CardFilePath("0013");

	public static final CardFilePath EF_PWDD = new CardFilePath("0015");

	public static final CardFilePath EF_KFPC = new CardFilePath("0016");

	public static final CardFilePath EF_GDO = new CardFilePath("3F00:2F02");

	static public int getKFPC(ICardProduct product, ICardConnection connection,
			IPinInfo pin) throws CardApplicationException {
		IFileSystemApplication app = product.createCardApplication(
				connection, IFileSystemApplication.class);
		// Selecting the PIN's directory first makes the EF_KFPC read below refer to that
		// directory's file.
		app.selectDf(pin.getDirectory(), false);
		byte[] kfpc = app.readRecord(EF_KFPC, 1);
		// For a record 01 C8 the result is 200, because masking keeps 0xC8 from becoming -56. A
		// one-byte or null record leaves -1.
		int result = -1;
		if (kfpc != null && kfpc.length > 1) {
			// The second byte is returned unsigned; -1 means a missing or short record.
			result = kfpc[1] & 0xff;
		}
		return result;
	}

	static public byte[] getSerialNumber(ICardProduct product,
			ICardConnection connection) throws CardApplicationException {
		IFileSystemApplication app = product.createCardApplication(
				connection, IFileSystemApplication.class);
		try {
			byte[] brOObject = app.readBinaryCached(EF_GDO);
			// Content of two bytes or fewer skips parsing and falls through to the empty result,
			// as does a null parse result.
			if (brOObject.length > 2) {
				TlvElement element = Iso7816BerElement.parseElement(
						brOObject, 0, brOObject.length);
				if (element != null) {
					return element.getContent();
				}
			}
		} catch (CardFileNotFoundException e) {
			// no GDO file, no serial number
		} catch (IOException e) {
			// An IOException from the read or the parse is wrapped, keeping its message and cause.
			throw new CardApplicationException(e.getMessage(), e);
		}
		// The result is an empty array, not null, when the file is missing, too short or yields no
		// element.
		return new byte[0];
	}

	static public boolean isTransportPinActive(ICardProduct product,
			ICardConnection connection, IPinInfo pin)
			throws CardApplicationException {
		IFileSystemApplication app = product.createCardApplication(
				connection, IFileSystemApplication.class);
		app.selectDf(pin.getDirectory(), false);
		byte[] pwdd = app.readRecord(EF_PWDD, 1);
		// The record is searched for the bytes 8A 01, and pos marks where they start, so pos + 2
		// is the byte that follows them.
		int pos = ByteArrayTools.indexOf(pwdd, 0, pwdd.length, new byte[] {
				(byte) 0x8a, 1 }, 0, 2, 0);
		// The bounds check covers a header at the record's end. For 8A 01 03 at pos 0, pwdd[2] is
		// 3, which equals LCS_INITIALIZATION, so the method returns true.
		if (pos != -1 && pos + 2 < pwdd.length) {
			if (pwdd[pos + 2] == LCS_INITIALIZATION) {
				return true;
			}
		}
		return false;
	}

}
