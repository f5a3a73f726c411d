/*
 * Builds GET CHALLENGE command APDUs: INS 0x84, P1 and P2 zero, no data, and the requested
 * challenge length in the last constructor argument.
 */
package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdGetChallenge;

/**
 * An implementation for the GET CHALLENGE command.
 */
public class ISOCmdGetChallenge extends AbstractCmd implements
		ICmdGetChallenge {

	public ISOCmdGetChallenge() {
		super();
	}

	public RequestAPDU create(int length) {
		return new RequestAPDU(getCla(), 0x84, 0, 0, length);
	}

	public Class getCommandType() {
		return ICmdGetChallenge.class;
	}

	public int getIns() {
		return 0x84;
	}
}
