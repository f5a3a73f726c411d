/*
 * Builds APPEND RECORD command APDUs: INS 0xE2, the class byte from AbstractCmd, P1 and P2 zero,
 * and the caller's bytes as the record data.
 */
package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdAppendRecord;

/**
 * An implementation for the APPEND RECORD command.
 */
public class ISOCmdAppendRecord extends AbstractCmd implements ICmdAppendRecord {

    public ISOCmdAppendRecord() {
        super();
    }

    public RequestAPDU create(byte[] data) {
        return new RequestAPDU(getCla(), 0xE2, 0, 0, data);
    }

    public Class getCommandType() {
        return ICmdAppendRecord.class;
    }

    /**
     * Must match the INS hard-coded in create so the command can be identified by its instruction.
     */
    public int getIns() {
        return 0xE2;
    }

}
