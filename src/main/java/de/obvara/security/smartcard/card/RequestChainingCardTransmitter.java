/*
 * Commands with at most MAX_DATA data bytes go out unchanged. Longer data is split into
 * MAX_DATA-byte commands with CLA bit 0x10 on all but the last, stopping at the first part the
 * card does not answer with 90 00. Afterwards, as long as SW1 is 61, GET RESPONSE is sent and its
 * data appended, so the caller gets one response holding all data and the final status words.
 */
package de.obvara.security.smartcard.card;

import java.util.Arrays;

/**
 * Sends commands whose data exceed 255 bytes as a chain of short commands (ISO/IEC 7816-4
 * command chaining, CLA bit 0x10 on all but the last), and fetches the rest of long answers
 * with GET RESPONSE (SW1 61).
 */
public class RequestChainingCardTransmitter extends CommonCardTransmitter {

	static public final int MAX_DATA = 255;

	public RequestChainingCardTransmitter(ICardConnection cardConnection) {
		super(cardConnection);
	}

	@Override
	public ResponseAPDU transmit(RequestAPDU request) throws CardException {
		byte[] data = request.getData();
		ResponseAPDU response;
		if (data.length <= MAX_DATA) {
			response = super.transmit(request);
		} else {
			int offset = 0;
			while (true) {
				// For 600 data bytes the parts are 255, 255 and 90; only the last part carries the
				// caller's Le.
				int n = Math.min(MAX_DATA, data.length - offset);
				boolean last = offset + n >= data.length;
				byte[] part = Arrays.copyOfRange(data, offset, offset + n);
				RequestAPDU chunk = last ? new RequestAPDU(request.getCla(), request.getIns(),
						request.getP1(), request.getP2(), part, request.getLe())
						: new RequestAPDU(request.getCla() | 0x10, request.getIns(),
								request.getP1(), request.getP2(), part);
				chunk.setSensitiveContent(request.isSensitiveContent());
				response = super.transmit(chunk);
				if (last || !response.isOk()) {
					break;
				}
				offset += n;
			}
		}
		byte[] collected = response.getData();
		while (response.getSw1() == 0x61) {
			// SW2 00 asks for 256 bytes.
			int le = response.getSw2() == 0 ? 256 : response.getSw2();
			// Masking CLA with 0x0F clears the chaining bit 0x10 and every higher bit for GET
			// RESPONSE.
			response = super.transmit(new RequestAPDU(request.getCla() & 0x0F, 0xC0, 0, 0, le));
			byte[] more = response.getData();
			byte[] tmp = Arrays.copyOf(collected, collected.length + more.length);
			System.arraycopy(more, 0, tmp, collected.length, more.length);
			collected = tmp;
		}
		return new ResponseAPDU(collected, response.getSw1(), response.getSw2());
	}

}
