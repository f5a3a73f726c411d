/*
 * Decipher command for Starcos cards: short input goes through the inherited createDecipher, and
 * longer input is split into two chained APDUs.
 */
package de.obvara.security.smartcard.os.starcos;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.iso.cmd.ISOCmdPerformSecurityOperation;
import de.obvara.tools.collection.ByteArrayTools;

public class CmdPerformSecurityOperation extends
		ISOCmdPerformSecurityOperation {

	@Override
	public RequestAPDU createDecipher(byte[] data, int padChar, int le) {
		// Data under 0xfe bytes is sent in one APDU and padChar is ignored. For 300 bytes, the
		// first APDU carries bytes 0 to 252 with the padding indicator, and the chained one
		// carries the remaining 47 bytes plus le.
		if (data.length < 0xfe) {
			return super.createDecipher(data, le);
		}
		// longer bodies are sent using command chaining
		byte[] part1 = decipherAddPaddingIndicator(data, 0, 0xfd, padChar);
		RequestAPDU request = new RequestAPDU(getCla(), 0x2A, 0x80, 0x86,
				part1);
		byte[] part2 = ByteArrayTools.copy(data, 0xfd, data.length - 0xfd);
		request.setChainedRequest(new RequestAPDU(getCla(), 0x2A, 0x80, 0x86,
				part2, le));
		return request;
	}

}
