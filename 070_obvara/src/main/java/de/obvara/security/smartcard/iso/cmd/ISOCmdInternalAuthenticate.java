/*
 * Builds INTERNAL AUTHENTICATE command APDUs: INS 0x88, P1 and P2 zero, with both the caller's
 * data and the expected response length le.
 */
package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdInternalAuthenticate;

/**
 * An implementation for the INTERNAL AUTHENTICATE command.
 */
public class ISOCmdInternalAuthenticate extends AbstractCmd implements
		ICmdInternalAuthenticate {

	public ISOCmdInternalAuthenticate() {
		super();
	}

	public RequestAPDU create(byte[] data, int le) {
		return new RequestAPDU(getCla(), 0x88, 0, 0, data, le);
	}

	public Class getCommandType() {
		return ICmdInternalAuthenticate.class;
	}

	public int getIns() {
		return 0x88;
	}

}
