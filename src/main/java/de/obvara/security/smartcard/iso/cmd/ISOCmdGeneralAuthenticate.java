/*
 * Builds GENERAL AUTHENTICATE request APDUs. P1 and P2 are zero, the data is as given and the
 * expected response length is 256; the class byte comes from the base command.
 */
package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdGeneralAuthenticate;

/**
 * GENERAL AUTHENTICATE (INS 86): data sent, the card's answer (up to 256 bytes) expected.
 */
public class ISOCmdGeneralAuthenticate extends AbstractCmd implements ICmdGeneralAuthenticate {

	public ISOCmdGeneralAuthenticate() {
		super();
	}

	public RequestAPDU create(byte[] data) {
		return new RequestAPDU(getCla(), getIns(), 0, 0, data, 256);
	}

	public Class getCommandType() {
		return ICmdGeneralAuthenticate.class;
	}

	public int getIns() {
		return 0x86;
	}

}
