/*
 * Builds READ BINARY command APDUs by splitting an offset across P1 and P2 and passing the length
 * as the final argument. checkResponse treats status words 6281 and 6282 as success and hands
 * every other pair to AbstractCmd.
 */
package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdReadBinary;

/**
 * An implementation for the READ BINARY command.
 */
public class ISOCmdReadBinary extends AbstractCmd implements ICmdReadBinary {

	public ISOCmdReadBinary() {
		super();
	}

	@Override
	public void checkResponse(int sw1, int sw2) throws CardApplicationException {
		// the warnings 6281 and 6282 are accepted as success
		if ((sw1 == 0x62) && ((sw2 == 0x81) || (sw2 == 0x82))) {
			return;
		}
		super.checkResponse(sw1, sw2);
	}

	public RequestAPDU create(int address, int length) {
		// Offset 0x1234 gives P1 0x12 and P2 0x34.
		return new RequestAPDU(getCla(), 0xB0, getP1(address),
				getP2(address), length);

	}

	public Class getCommandType() {
		return ICmdReadBinary.class;
	}

	public int getIns() {
		return 0xB0;
	}

	protected int getP1(int address) {
		// The 0x7F mask keeps P1's top bit clear, so offsets above 0x7FFF wrap; 0x8010 gives P1
		// 0x00.
		return (address >> 8) & 0x7f;
	}

	protected int getP2(int address) {
		return address & 0xff;
	}
}
