/*
 * Builds ISO 7816 UPDATE BINARY commands (instruction 0xD6) that write content at a byte offset,
 * splitting the offset over P1 and P2.
 */
package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdUpdateBinary;

public class ISOCmdUpdateBinary extends AbstractCmd implements ICmdUpdateBinary {

	@Override
	public RequestAPDU create(int offset, byte[] content) {
		// Example: offset 0x0123 gives P1 0x01 and P2 0x23; the masks keep only the low 16 bits.
		int p1 = (offset >> 8) & 0xff;
		int p2 = (offset) & 0xff;
		return new RequestAPDU(getCla(), 0xD6, p1, p2, content);
	}

	@Override
	public Class getCommandType() {
		return ICmdUpdateBinary.class;
	}

	@Override
	public int getIns() {
		return 0xD6;
	}
}
