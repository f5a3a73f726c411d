package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/**
 * The GENERAL AUTHENTICATE command (ISO/IEC 7816-4); {@link de.obvara.security.smartcard.iso.cmd.ISOCmdGeneralAuthenticate} builds it.
 */
public interface ICmdGeneralAuthenticate extends ICommand {

	/**
	 * The command with the dynamic authentication data (template 7C).
	 */
	public RequestAPDU create(byte[] data);

}
