/*
 * Static helpers for Starcos 3.4 cards. getSecurityStatusEvaluationCounter selects the PIN's
 * directory, reads the cached PWDD records and parses each one into a PwddObject. It returns the
 * counter of the first security environment in the first record whose password reference matches
 * the PIN. getSerialNumber hands off to the Starcos 3.2 version.
 */
package de.obvara.security.smartcard.os.starcos;

import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.tlv.common.TlvTemplate;

import java.util.Iterator;

public class Starcos34Tools {

	public static final int LCS_CREATED = 1;

	public static final int LCS_INITIALIZATION = 3;

	public static final int LCS_ACTIVATED = 5;

	public static final int LCS_DEACTIVATED = 4;

	public static final CardFilePath EF_KEYD = new CardFilePath("0013");

	public static final CardFilePath EF_PWDD = new CardFilePath("0015");

	public static final CardFilePath EF_KFPC = new CardFilePath("0016");

	public static final CardFilePath EF_GDO = new CardFilePath("3F00:2F02");

	static public int getSecurityStatusEvaluationCounter(ICardProduct product,
			ICardConnection connection, IPinInfo pin) {

		int result;
		try {
			IFileSystemApplication app = product.createCardApplication(
					connection, IFileSystemApplication.class);
			app.selectDf(pin.getDirectory(), false);

			byte[][] pwdds = readRecordsPwdd(product, connection);
			for (byte[] record : pwdds) {
				TlvTemplate template = Iso7816BerElement.parseTemplate(record,
						0, record.length);
				PwddObject pwdd = new PwddObject(template);
				// The PIN reference is masked with 0x7f first: 0x81 becomes 0x01 and matches a
				// record whose reference starts with 01. The record byte is compared signed, so a
				// value of 0x80 or more never matches.
				if (pwdd.getPasswordReference()[0] == (pin.getReference() & 0x7f)) {
					// we found the right ref
					Iterator<SeObject> it = pwdd.getSecurityEnvironmentObjects();
					// A matching record without 7B elements does not end the search, and the loop
					// goes on to later records.
					if (it.hasNext()) {
						SeObject securityEnv = it.next();
						// The value is passed on as SeObject gives it, which is -1 when the
						// element is absent, empty or FF.
						return securityEnv.getSecurityStatusEvaluationCounter();
					}
				}
			}
			// The result is also 1 when no record matches, the same value the catch below gives
			// for any exception from selection, reading or parsing.
			result = 1;
		} catch (Exception e) {
			// default behaviour...
			result = 1;
		}
		return result;
	}

	static public byte[] getSerialNumber(ICardProduct product,
			ICardConnection connection) throws CardApplicationException {
		return Starcos32Tools.getSerialNumber(product, connection);
	}

	static protected byte[][] readRecordsPwdd(ICardProduct product,
			ICardConnection connection) throws CardApplicationException {
		IFileSystemApplication app = product.createCardApplication(
				connection, IFileSystemApplication.class);
		// Called by getSecurityStatusEvaluationCounter after it has selected the PIN's directory.
		byte[][] pwdds = app.readRecordsCached(EF_PWDD, -1);
		return pwdds;
	}

	/**
	 * Private constructor, so the class serves only through its static members.
	 */
	private Starcos34Tools() {
		super();
	}

}
