/*
 * Builds EXTERNAL AUTHENTICATE command APDUs: INS 0x82, P1 and P2 zero, and the caller's bytes
 * passed unchanged as command data, with no expected-length argument.
 */
package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdExternalAuthenticate;

/**
 * An implementation for the EXTERNAL AUTHENTICATE command.
 */
public class ISOCmdExternalAuthenticate extends AbstractCmd implements
		ICmdExternalAuthenticate {

	public ISOCmdExternalAuthenticate() {
		super();
	}

	public RequestAPDU create(byte[] data) {
		return new RequestAPDU(getCla(), 0x82, 0, 0, data);
	}

	public Class getCommandType() {
		return ICmdExternalAuthenticate.class;
	}

	public int getIns() {
		return 0x82;
	}

}
