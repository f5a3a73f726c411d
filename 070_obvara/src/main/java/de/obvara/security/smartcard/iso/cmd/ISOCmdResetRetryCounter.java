/*
 * Builds RESET RETRY COUNTER command APDUs with INS 0x2C and the reference as P2, where P1 states
 * what data follows. 0x00 means reset code plus new reference data, 0x01 reset code only, 0x02 new
 * reference data only, 0x03 no data. The three forms that carry data are flagged as sensitive
 * content; the no-data form is not.
 */
package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdResetRetryCounter;
import de.obvara.tools.collection.ByteArrayTools;

/**
 * An implementation for the RESET RETRY COUNTER command.
 */
public class ISOCmdResetRetryCounter extends AbstractCmd implements
		ICmdResetRetryCounter {

	public ISOCmdResetRetryCounter() {
		super();
	}

	public RequestAPDU create(int reference) {
		// No data is sent, so this form is not flagged sensitive.
		return new RequestAPDU(getCla(), 0x2C, 0x03, reference);
	}

	public RequestAPDU create(int reference, byte[] resetData,
			byte[] referenceData) {
		// The reset code comes first: an 8-byte reset code and a 6-byte new value give a 14-byte
		// data field.
		byte[] data = ByteArrayTools.concat(resetData, referenceData);
		RequestAPDU result = new RequestAPDU(getCla(), 0x2C, 0x00,
				reference, data);
		result.setSensitiveContent(true);
		return result;
	}

	public RequestAPDU createWithNewReferenceData(int reference, byte[] data) {
		RequestAPDU result = new RequestAPDU(getCla(), 0x2C, 0x02,
				reference, data);
		result.setSensitiveContent(true);
		return result;
	}

	public RequestAPDU createWithResettingCode(int reference, byte[] resetData) {
		RequestAPDU result = new RequestAPDU(getCla(), 0x2C, 0x01, reference,
				resetData);
		result.setSensitiveContent(true);
		return result;
	}

	public Class getCommandType() {
		return ICmdResetRetryCounter.class;
	}

	public int getIns() {
		return 0x2C;
	}

}
