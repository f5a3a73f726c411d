/*
 * Builds READ BINARY requests (INS 0xb0) from a byte offset and an expected response length.
 */
package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

public interface ICmdReadBinary extends ICommand {

    final static public int INS = 0xb0;

    public RequestAPDU create(int offset, int le);

}
