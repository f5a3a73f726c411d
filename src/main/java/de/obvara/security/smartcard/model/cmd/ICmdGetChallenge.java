package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/**
 * The GetChallenge command (ISO/IEC 7816-4); {@link de.obvara.security.smartcard.iso.cmd.ISOCmdGetChallenge} builds it.
 */
public interface ICmdGetChallenge extends ICommand {

	public RequestAPDU create(int length);

}
