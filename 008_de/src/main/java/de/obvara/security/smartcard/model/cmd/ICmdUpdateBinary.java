/*
 * Builds update binary requests, INS D6, that write the data bytes at the given offset.
 */
package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

public interface ICmdUpdateBinary extends ICommand {
	// INS

	int INS = 0xD6;

	// Methods

	RequestAPDU create(int offset, byte[] data);
}
