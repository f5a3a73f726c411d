/*
 * Decipher command that runs the whole input through decipherAddPaddingIndicator with padChar and
 * sends it in one APDU, INS 0x2A, P1 0x80, P2 0x86, with le passed as 0.
 */
package de.obvara.security.smartcard.os.seccos;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.iso.cmd.ISOCmdPerformSecurityOperation;

public class CmdPerformSecurityOperation extends
		ISOCmdPerformSecurityOperation {

	@Override
	public RequestAPDU createDecipher(byte[] data, int padChar, int le) {
		data = decipherAddPaddingIndicator(data, 0, data.length, padChar);
		return new RequestAPDU(getCla(), 0x2A, 0x80, 0x86, data, 0);
	}

}
