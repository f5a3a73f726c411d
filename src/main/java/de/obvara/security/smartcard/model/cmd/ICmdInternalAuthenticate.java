package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/**
 * The InternalAuthenticate command (ISO/IEC 7816-4); {@link de.obvara.security.smartcard.iso.cmd.ISOCmdInternalAuthenticate} builds it.
 */
public interface ICmdInternalAuthenticate extends ICommand {

	public RequestAPDU create(byte[] data, int le);

}
