package de.obvara.security.smartcard.os.javacard;

import de.obvara.security.smartcard.app.filesystem.CardFileName;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.iso.cmd.ISOCmdSelect;

/**
 * Specializations of the select command (see {@link ISOCmdSelect}) for
 * JavaCard.
 */
public class CmdSelect extends ISOCmdSelect {

	@Override
	public RequestAPDU createSelectDfName(CardFileName dfName) {
		// DF select by name always uses 'select first occurrence'
		return createSelectDfName(dfName, 0);
	}

	/*
	 * Le is always sent, except when no response data is requested (P2 0x0C)
	 */
	@Override
	public int getLE(int p2) {
		// P2 0x0C asks for no response data, so -1 means no Le is sent; any other P2 requests up
		// to 127 bytes.
		if (p2 == 0x0C) {
			return -1;
		} else {
			return 127;
		}
	}

}
