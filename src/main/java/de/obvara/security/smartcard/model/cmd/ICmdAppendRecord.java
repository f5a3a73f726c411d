package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/**
 * The AppendRecord command (ISO/IEC 7816-4); {@link de.obvara.security.smartcard.iso.cmd.ISOCmdAppendRecord} builds it.
 */
public interface ICmdAppendRecord extends ICommand {

	public RequestAPDU create(byte[] data);

}
