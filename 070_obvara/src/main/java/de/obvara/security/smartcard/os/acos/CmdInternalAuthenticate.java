package de.obvara.security.smartcard.os.acos;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdInternalAuthenticate;

/**
 * Create an "Internal Authenticate" APDU for ACOS
 */
public class CmdInternalAuthenticate extends AbstractCmd implements
		ICmdInternalAuthenticate {
	/* encryption with a symmetric key */
	public static final int SYMMETRIC_ALGORITHM = 0x00;

	/* encryption with an asymmetric key */
	public static final int ASYMMETRIC_ALGORITHM = 0x10;

	public CmdInternalAuthenticate() {
		super();
	}

	/**
	 * P1 is always ASYMMETRIC_ALGORITHM and P2 always 0, whatever data holds; le is passed on as
	 * the expected response length.
	 */
	public RequestAPDU create(byte[] data, int le) {
		return new RequestAPDU(getCla(), getIns(), ASYMMETRIC_ALGORITHM, 0,
				data, le);

	}

	public Class getCommandType() {
		return ICmdInternalAuthenticate.class;
	}

	public int getIns() {
		return 0x88;
	}

}
