/*
 * Builds CHANGE REFERENCE DATA command APDUs with INS 0x24 and the reference number as P2. P1
 * tells the two forms apart: 1 when only new data is sent, 0 when old and new data are sent
 * together. Both forms flag the APDU as sensitive content. The explicit-mode flag defaults to true
 * and is only stored and returned here.
 */
package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdChangeReferenceData;
import de.obvara.tools.collection.ByteArrayTools;

/**
 * An implementation for the CHANGE REFERENCE DATA command (which may deviate
 * from the standard a bit due to optimizations for different card types).
 */
public class ISOCmdChangeReferenceData extends AbstractCmd implements
		ICmdChangeReferenceData {

	private boolean explicitModeSupported = true;

	public ISOCmdChangeReferenceData() {
		super();
	}

	public RequestAPDU create(int reference, byte[] data) {
		RequestAPDU result = new RequestAPDU(getCla(), 0x24, 1, reference,
				data);
		// Every variant carrying reference data sets this flag before the APDU is returned.
		result.setSensitiveContent(true);
		return result;
	}

	public RequestAPDU create(int reference, byte[] oldData, byte[] newData) {
		// The old data comes first; for example, a 4-byte old value and a 6-byte new value give a
		// 10-byte data field.
		byte[] data = ByteArrayTools.concat(oldData, newData);
		RequestAPDU result = new RequestAPDU(getCla(), 0x24, 0, reference,
				data);
		result.setSensitiveContent(true);
		return result;
	}

	public Class getCommandType() {
		return ICmdChangeReferenceData.class;
	}

	public int getIns() {
		return 0x24;
	}

	public boolean isExplicitModeSupported() {
		return explicitModeSupported;
	}

	public void setExplicitModeSupported(boolean explicitModeSupported) {
		this.explicitModeSupported = explicitModeSupported;
	}

}
