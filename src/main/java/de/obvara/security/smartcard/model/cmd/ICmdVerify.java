package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/**
 * The Verify command (ISO/IEC 7816-4); {@link de.obvara.security.smartcard.iso.cmd.ISOCmdVerify} builds it.
 */
public interface ICmdVerify extends ICommand {

	public RequestAPDU create(int reference);

	public RequestAPDU create(int reference, byte[] data);

}
