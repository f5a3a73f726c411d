package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/**
 * The ExternalAuthenticate command (ISO/IEC 7816-4); {@link de.obvara.security.smartcard.iso.cmd.ISOCmdExternalAuthenticate} builds it.
 */
public interface ICmdExternalAuthenticate extends ICommand {

	public RequestAPDU create(byte[] data);

}
