/*
 * Builds the CardOS counter-increase APDU with the fixed class and instruction bytes below;
 * markPinsAsInitialized uses it to bump the transport PIN state record.
 */
package de.obvara.security.smartcard.os.cardos;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;

/**
 * Card OS command for increasing a counter.
 * 
 */
public class CmdIncrease extends AbstractCmd {

	public static final int CLA = 0x80;

	public static final int INS = 0x32;

	public CmdIncrease() {
		super();
	}

	/**
	 * A nonzero recordId is shifted left by three and masked to one byte, so 2 becomes 0x10 and 33
	 * becomes 0x08; 0 stays 0. Only the low byte of value is sent, so 257 sends 0x01.
	 */
	public RequestAPDU create(int recordId, int value) {
		if (recordId != 0) {
			recordId = (recordId << 3) & 0xFF;
		}
		return new RequestAPDU(getCla(), getIns(), 0, recordId,
				new byte[] { (byte) (value & 0xFF) });
	}

	@Override
	public int getCla() {
		return CLA;
	}

	public Class getCommandType() {
		return CmdIncrease.class;
	}

	public int getIns() {
		return INS;
	}

}
