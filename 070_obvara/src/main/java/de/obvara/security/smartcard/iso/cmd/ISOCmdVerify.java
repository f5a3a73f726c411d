/*
 * Builds ISO 7816 VERIFY APDUs (INS 20, P1 0, P2 = reference data number), with or without
 * verification data, and marks each one as sensitive content.
 */
package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdVerify;

public class ISOCmdVerify extends AbstractCmd implements ICmdVerify {

	@Override
	public RequestAPDU create(int reference) {
		RequestAPDU requestAPDU = new RequestAPDU(getCla(), 0x20, 0x00,
				reference);
		// The form without data is marked as well, so both forms are treated the same.
		requestAPDU.setSensitiveContent(true);
		return requestAPDU;
	}

	@Override
	public RequestAPDU create(int reference, byte[] data) {
		RequestAPDU requestAPDU = new RequestAPDU(getCla(), 0x20, 0x00,
				reference, data);
		requestAPDU.setSensitiveContent(true);
		return requestAPDU;
	}

	@Override
	public Class getCommandType() {
		return ICmdVerify.class;
	}

	@Override
	public int getIns() {
		return 0x20;
	}

}
