/*
 * Declares the READ RECORD request builder (INS 0xb2) with the values that make up its P2 byte.
 */
package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

public interface ICmdReadRecord extends ICommand {

    /**
     * P2 holds the file id in its upper five bits and the mode in its lower three. For example,
     * (EF_ID_CURRENT << 3) | MODE_CURRENT gives 0x04.
     */
    final static public byte EF_ID_CURRENT = 0b00000;

    final static public byte MODE_FIRST = 0b000;
    final static public byte MODE_LAST = 0b001;
    final static public byte MODE_NEXT = 0b010;
    final static public byte MODE_PREV = 0b011;
    final static public byte MODE_CURRENT = 0b100;
    final static public byte MODE_ALL_P1_LAST = 0b101;
    final static public byte MODE_ALL_LAST_P1 = 0b110;
    final static public int INS = 0xb2;

    public RequestAPDU create(int p1, int p2);

}
