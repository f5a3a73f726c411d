/*
 * Checks the byte-level encoding of command APDUs, the parsing of response APDUs and ATRs, and the
 * chaining transmitter. Expected encodings are written as hex. The last test replaces the card
 * connection with a dynamic proxy that logs each command's CLA, INS and data length. The proxy
 * answers chained parts, GET RESPONSE and the final part differently, so the sequence of exchanged
 * commands can be asserted.
 */
package de.obvara.security.smartcard.card;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HexFormat;

import org.junit.jupiter.api.Test;

/**
 * Building and parsing APDUs and ATRs.
 */
class ApduTest {

	/**
	 * Parses contiguous hex digits into bytes; an odd number of digits makes HexFormat throw.
	 */
	static byte[] hex(String s) {
		return HexFormat.of().parseHex(s);
	}

	@Test
	void requestEncodingsAndChaining() {
		// case 1, 2 (Le 256 as 00), 3, 4
		assertArrayEquals(hex("00A40000"), new RequestAPDU(0, 0xA4, 0, 0).getBytes());
		assertArrayEquals(hex("00B0000000"), new RequestAPDU(0, 0xB0, 0, 0, 256).getBytes());
		// Lc 06 comes before the six ASCII bytes of "123456".
		assertArrayEquals(hex("0020008106313233343536"),
				new RequestAPDU(0, 0x20, 0, 0x81, "123456".getBytes()).getBytes());
		RequestAPDU pso = new RequestAPDU(0, 0x2A, 0x9E, 0x9A, hex("0102"), 256);
		// Short case 4: Lc 02, then the data 0102, then Le 256 encoded as 00.
		assertArrayEquals(hex("002A9E9A02010200"), pso.getBytes());
		// forced extended length: 00 Lc(2) data Le(2)
		pso.setExtendedApdu(true);
		// In extended form, Le 256 takes two bytes, 0100, after the two-byte Lc 0002.
		assertArrayEquals(hex("002A9E9A0000020102" + "0100"), pso.getBytes());
		// getLe reports 256 in either encoding.
		assertEquals(256, pso.getLe());
		// chaining sets and clears CLA bit 0x10
		pso.setChainedRequest(true);
		assertTrue(pso.isChainedRequest());
		assertEquals(0x10, pso.getCla());
		pso.setChainedRequest(false);
		assertEquals(0x00, pso.getCla());
		// PINs are hidden
		RequestAPDU verify = new RequestAPDU(0, 0x20, 0, 1, "1234".getBytes());
		verify.setSensitiveContent(true);
		// Once the APDU is marked sensitive, the hex of the PIN digits must not appear in
		// toString.
		assertFalse(verify.toString().contains("31323334"));
	}

	@Test
	void responseParsing() {
		// The last two bytes form the status word 6282, and the bytes before them, 0A0B, are the
		// data.
		ResponseAPDU r = new ResponseAPDU(hex("0A0B6282"));
		assertArrayEquals(hex("0A0B"), r.getData());
		assertEquals(0x6282, r.getSw());
		assertFalse(r.isOk());
		byte[] buffer = new byte[5];
		// The two data bytes are copied to offset 3 of the buffer and the call returns 2, leaving
		// the first three bytes zero.
		assertEquals(2, r.getData(buffer, 3, 4));
		assertArrayEquals(hex("0000000A0B"), buffer);
		assertTrue(new ResponseAPDU(hex("9000")).isOk());
		assertFalse(new ResponseAPDU(hex("9000")).hasData());
		// A single byte cannot hold a two-byte status word, so the constructor rejects it.
		assertThrows(IllegalArgumentException.class, () -> new ResponseAPDU(hex("90")));
	}

	@Test
	void atrInterfaceAndHistoricalBytes() {
		// TS 3B, T0 D5 (TA1, TC1, TD1; 5 historical), TA1 96, TC1 00, TD1 81 (TD2), TD2 31 (TA3
		// and TB3), TA3 FE, TB3 45, historical 8031B8... , TCK
		ATR atr = new ATR(hex("3BD5960081" + "31FE45" + "8031B84240" + "99"));
		assertEquals(0x3B, atr.getTs());
		assertEquals(0xD5, atr.getT0());
		assertArrayEquals(hex("96008131FE45"), atr.getInterfaceBytes());
		// The trailing 99 is the TCK, so it belongs to neither the interface bytes nor the
		// historical bytes.
		assertArrayEquals(hex("8031B84240"), atr.getHistoricalBytes());
		// T0 0A announces no interface bytes and ten historical bytes, yet only two bytes follow,
		// so the ATR is rejected.
		assertThrows(IllegalArgumentException.class, () -> new ATR(hex("3B0A4142")));
	}

	@Test
	void chainingTransmitterSplitsLongDataAndCollectsGetResponse() throws CardException {
		StringBuilder sent = new StringBuilder();
		// The handler treats the first argument of every call as a RequestAPDU, so the transmitter
		// is expected to call only methods that take one.
		ICardConnection connection = (ICardConnection) java.lang.reflect.Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class[] { ICardConnection.class }, (p, m, a) -> {
					RequestAPDU request = (RequestAPDU) a[0];
					sent.append(String.format("%02X%02X:%d ", request.getCla(), request.getIns(),
							request.getData().length));
					if (request.getIns() == 0xC0) {
						return new ResponseAPDU(hex("BBBB9000"));
					}
					// Chained parts, which have CLA bit 0x10 set, get a plain 9000, while the
					// unchained last part answers AA with 6102, meaning two more bytes are
					// waiting.
					return (request.getCla() & 0x10) != 0 ? new ResponseAPDU(hex("9000"))
							: new ResponseAPDU(hex("AA6102"));
				});
		ResponseAPDU response = new RequestChainingCardTransmitter(connection)
				.transmit(new RequestAPDU(0, 0x2A, 0x9E, 0x9A, new byte[300], 256));
		// 300 data bytes go out as a chained 255-byte part and a final 45-byte part, then the 6102
		// status triggers a GET RESPONSE with INS C0 and no data.
		assertEquals("102A:255 002A:45 00C0:0 ", sent.toString());
		// AA from the last part and BBBB from GET RESPONSE are joined in order, and the final
		// status 9000 is kept.
		assertArrayEquals(hex("AABBBB"), response.getData());
		assertTrue(response.isOk());
	}

}
