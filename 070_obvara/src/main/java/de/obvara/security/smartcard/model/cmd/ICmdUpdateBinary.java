/*
 * Builds UPDATE BINARY requests (INS 0xd6) from a byte offset and a length.
 */
package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

public interface ICmdUpdateBinary extends ICommand {

    final static public int INS = 0xd6;

    public RequestAPDU create(int offset, int length);

}
