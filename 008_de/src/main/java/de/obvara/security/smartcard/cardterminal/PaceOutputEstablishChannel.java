/*
 * Reads the establish-channel answer after the common six-byte header: a two-byte MSE status at
 * offset 6, a two-byte EF.CardAccess length at 8 with its bytes from 10, then a one-byte CAR
 * length and the CAR, a one-byte previous-CAR length and the previous CAR, and a two-byte ID
 * length and the ID. Every getter recomputes its offset from the preceding lengths, so nothing is
 * cached.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.collection.ByteArrayTools;

public class PaceOutputEstablishChannel extends PaceOutput {

	public PaceOutputEstablishChannel(byte[] buffer)
			throws CardApplicationException {
		super(buffer);
	}

	public byte[] getCar() {
		int lefca = getEfCardAccessLength();
		int lcar = getCarLength();
		if (buffer.length < 11 + lefca + lcar) {
			return null;
		}
		// With a 3-byte EF.CardAccess, the CAR length byte sits at 13 and a 2-byte CAR occupies
		// bytes 14 and 15.
		return ByteArrayTools.copy(buffer, 11 + lefca, lcar);
	}

	public int getCarLength() {
		int lefca = getEfCardAccessLength();
		if (buffer.length < 11 + lefca) {
			// A buffer too short for a field gives a length of 0 and a null array, or an empty
			// array for EF.CardAccess.
			return 0;
		}
		return ByteArrayTools.toLittleEndianIntUnsigned(buffer, 10 + lefca, 1);
	}

	public byte[] getCarPrev() {
		int lefca = getEfCardAccessLength();
		int lcar = getCarLength();
		int lcarPrev = getCarPrevLength();
		if (buffer.length < 12 + lefca + lcar + lcarPrev) {
			return null;
		}
		return ByteArrayTools.copy(buffer, 12 + lefca + lcar, lcarPrev);
	}

	public int getCarPrevLength() {
		int lefca = getEfCardAccessLength();
		int lcar = getCarLength();
		if (buffer.length < 12 + lefca + lcar) {
			return 0;
		}
		return ByteArrayTools.toLittleEndianIntUnsigned(buffer, 11 + lefca
				+ lcar, 1);
	}

	public byte[] getEfCardAccess() {
		int l = getEfCardAccessLength();
		if (buffer.length < 10 + l) {
			return new byte[] {};
		}
		return ByteArrayTools.copy(buffer, 10, l);
	}

	public int getEfCardAccessLength() {
		if (buffer.length < 10) {
			return 0;
		}
		return ByteArrayTools.toLittleEndianIntUnsigned(buffer, 8, 2);
	}

	public byte[] getIdIcc() {
		int lefca = getEfCardAccessLength();
		int lcar = getCarLength();
		int lcarPrev = getCarPrevLength();
		int lidIcc = getIdIccLength();
		if (buffer.length < 14 + lefca + lcar + lcarPrev + lidIcc) {
			return null;
		}
		return ByteArrayTools.copy(buffer, 14 + lefca + lcar + lcarPrev,
				lidIcc);
	}

	public int getIdIccLength() {
		int lefca = getEfCardAccessLength();
		int lcar = getCarLength();
		int lcarPrev = getCarPrevLength();
		if (buffer.length < 14 + lefca + lcar + lcarPrev) {
			return 0;
		}
		// The ID length spans two bytes, unlike the one-byte CAR lengths before it.
		return ByteArrayTools.toLittleEndianIntUnsigned(buffer, 12 + lefca
				+ lcar + lcarPrev, 2);
	}

	/**
	 * The returned MSE status code of this command.
	 * 
	 * @return status code
	 */
	public int getMseStatus() {
		if (buffer.length < 8) {
			return 0;
		}
		return ByteArrayTools.toLittleEndianIntUnsigned(buffer, 6, 2);
	}
}
