package de.obvara.security.smartcard.os.npa;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdTerminate;

public class CmdTerminate extends AbstractCmd implements ICommand {
	public static final int INS = 0xE6;

	public static final int TERMINATE_PIN = 0x10;

	public static final int TERMINATE_KEY = 0x21;

	@Override
	public Class getCommandType() {
		return ICmdTerminate.class;
	}

	@Override
	public int getIns() {
		return INS;
	}

	/**
	 * Return the request apdu for terminating the given PIN.
	 * 
	 * @param reference
	 *            The reference of the PIN to be terminated.
	 * 
	 * @return The request apdu for terminating the given PIN.
	 */
	public RequestAPDU createTerminatePin(int reference) {
		// P1 selects PIN termination and P2 carries the PIN reference; no body is sent.
		return new RequestAPDU(getCla(), getIns(), TERMINATE_PIN, reference);
	}

	/**
	 * Return the request apdu for terminating the key with the given
	 * identifier.
	 * 
	 * @param id
	 *            The identifier of the key to be terminated.
	 * 
	 * @return The request apdu for terminating the key with the given
	 *         identifier.
	 */
	public RequestAPDU createTerminateKey(int id) {
		// Body is tag 0xB6 with length 3, holding tag 0x84, length 1 and the key id; only the low
		// byte of id is sent.
		return new RequestAPDU(getCla(), getIns(), TERMINATE_KEY, 0,
				new byte[] { (byte) 0xB6, 3, (byte) 0x84, 1, (byte) id });
	}

}
