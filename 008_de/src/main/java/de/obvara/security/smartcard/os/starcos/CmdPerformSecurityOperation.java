/*
 * Starcos variant of the ISO PERFORM SECURITY OPERATION command whose decipher request splits
 * cipher texts of 254 bytes or more into two chained APDUs.
 */
package de.obvara.security.smartcard.os.starcos;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.iso.cmd.ISOCmdPerformSecurityOperation;
import de.obvara.tools.collection.ByteArrayTools;

public class CmdPerformSecurityOperation extends
		ISOCmdPerformSecurityOperation {

	@Override
	public RequestAPDU createDecipher(byte[] cipherText, int paddingIndicator,
			int le) {
		// Below 0xfe (254) bytes one request suffices, built by the ISO overload that takes no
		// padding indicator.
		if (cipherText.length < 0xfe) {
			return super.createDecipher(cipherText, le);
		}
		// long cipher text is split into two chained requests
		byte[] data = decipherAddPaddingIndicator(cipherText, 0, 0xfd,
				paddingIndicator);
		// For a 300-byte cipher text, this first request carries bytes 0..252 (0xfd = 253 bytes)
		// plus the padding indicator, and the chained request below carries the other 47 bytes and
		// is the only one with le.
		RequestAPDU request = new RequestAPDU(getCla(), 0x2a, 0x80, 0x86, data);
		byte[] data2 = ByteArrayTools.copy(cipherText, 0xfd,
				cipherText.length - 0xfd);
		RequestAPDU requestNext = new RequestAPDU(getCla(), 0x2a, 0x80, 0x86,
				data2, le);
		request.setNextRequest(requestNext);
		return request;
	}

}
