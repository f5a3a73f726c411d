package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/**
 * The TERMINATE command (INS E6) of a PIN or a key; {@link de.obvara.security.smartcard.os.npa.CmdTerminate} builds it.
 */
public interface ICmdTerminate extends ICommand {

	public RequestAPDU createTerminateKey(int id);

	public RequestAPDU createTerminatePin(int reference);

}
