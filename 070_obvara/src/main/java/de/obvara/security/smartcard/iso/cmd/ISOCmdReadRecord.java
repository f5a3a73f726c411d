/*
 * Builds READ RECORD command APDUs with the record number as P1 and a fixed P2 of 4. checkResponse
 * treats status words 6281 and 6282 as success and hands every other pair to AbstractCmd.
 */
package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdReadRecord;

/**
 * An implementation for the READ RECORD command.
 */
public class ISOCmdReadRecord extends AbstractCmd implements ICmdReadRecord {

	public ISOCmdReadRecord() {
		super();
	}

	@Override
	public void checkResponse(int sw1, int sw2) throws CardApplicationException {
		// the warnings 6281 and 6282 are accepted as success
		if ((sw1 == 0x62) && ((sw2 == 0x81) || (sw2 == 0x82))) {
			return;
		}
		super.checkResponse(sw1, sw2);
	}

	public RequestAPDU create(int recordNumber, int expected) {
        // A negative expected length is clamped to 0, so -1 becomes 0; other values pass through
        // unchanged.
        return new RequestAPDU(getCla(), 0xB2,
				recordNumber, 4,
				(expected < 0) ? 0 : expected);
	}

	@Override
	public Class getCommandType() {
		return ICmdReadRecord.class;
	}

	@Override
	public int getIns() {
		return 0xB2;
	}

}
