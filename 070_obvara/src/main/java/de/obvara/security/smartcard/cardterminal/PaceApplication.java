/*
 * Drives the reader's PACE feature through one control code. Each request is framed by
 * buildInBuffer, sent with getCardConnection().control and wrapped in PaceReturnValue, whose
 * 32-bit code checkReturnValue maps to exceptions. establishPaceChannel selects the card's file
 * system root and then sends a PIN id, a CHAT from getCHAT and two empty length fields.
 * abolishPaceChannel reuses that call with zeros. Reader capabilities are queried once and cached
 * in readerCapabilities.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationTools;
import de.obvara.security.smartcard.model.app.CardAuthenticationException;
import de.obvara.tools.collection.ByteArrayTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PaceApplication extends CardTerminalApplicationAdapter
		implements
			IPaceApplication {

	/**
	 * Wraps a reader's reply: bytes 0-3 hold a little-endian 32-bit return code, bytes 4-5 a
	 * little-endian data length, and the data follows from byte 6.
	 */
	static class PaceReturnValue {
		private final byte[] outBuffer;

		public PaceReturnValue(byte[] outBuffer) throws CardException {
			if (outBuffer.length < 4) {
				throw new CardException("Not a valid PACE return value");
			}
			this.outBuffer = outBuffer;
		}

		public byte[] getData() {
			// Example: reply 00 00 00 00 02 00 AA BB gives length 2 and data AA BB, while a reply
			// of exactly 4 bytes gives length 0 and an empty array.
			if (getDataLength() > 0) {
				return ByteArrayTools.copy(outBuffer, 6, getDataLength());
			}
			return new byte[0];
		}

		public int getDataLength() {
			if (outBuffer.length >= 6) {
				return ByteArrayTools.toLittleEndianInteger(outBuffer, 4, 2);
			}
			return 0;
		}

		public int getReturnCode() {
			return ByteArrayTools.toLittleEndianInteger(outBuffer, 0, 4);
		}
	}

	private static final int CAP_EID = 0x20;

	private static final int CAP_ESIGN = 0x10;

	private static final int CAP_PACE = 0x40;

	public final static byte CHAT_RelativeAuthorizationSignature = (byte) 0x03;

	public final static byte[] OID_BSI_DE = new byte[]{(byte) 0x04,
			(byte) 0x00, (byte) 0x7F, (byte) 0x00, (byte) 0x07};

	public final static byte[] OID_ID_ROLES = new byte[]{(byte) 0x04,
			(byte) 0x00, (byte) 0x7F, (byte) 0x00, (byte) 0x07, (byte) 0x03,
			(byte) 0x01, (byte) 0x02};

	public final static byte[] OID_SIGNATURE_INSPECTION_SYSTEM = {
			(byte) 0x04, (byte) 0x00, (byte) 0x7F, (byte) 0x00, (byte) 0x07,
			(byte) 0x03, (byte) 0x01, (byte) 0x02, (byte) 0x01};

	public final static byte[] OID_AUTHENTICATION_TERMINAL = {(byte) 0x04,
			(byte) 0x00, (byte) 0x7F, (byte) 0x00, (byte) 0x07, (byte) 0x03,
			(byte) 0x01, (byte) 0x02, (byte) 0x02};

	public final static byte[] OID_SIGNATURE_TERMINAL = {(byte) 0x04,
			(byte) 0x00, (byte) 0x7F, (byte) 0x00, (byte) 0x07, (byte) 0x03,
			(byte) 0x01, (byte) 0x02, (byte) 0x03};

	private static final byte FUNC_EstablishPaceChannel = 2;

	private static final byte FUNC_GetReadersPaceCapabilities = 1;

	/**
	 * -1 means not yet queried; after the first query it holds the reader's capability bits, or 0
	 * if the query failed.
	 */
	private int readerCapabilities = -1;

	public PaceApplication(ICardTerminalProduct cardTerminal,
			ICardConnection connection) {
		super(cardTerminal, connection);
	}

	/**
	 * Frames a request as one function byte, a two-byte little-endian payload length and the
	 * payload; e.g. function 1 with null gives 01 00 00, and function 2 with 22 bytes gives 02 16
	 * 00 followed by them.
	 */
	private byte[] buildInBuffer(byte pos0, byte[] pos1) {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		buffer.write(pos0);
		if ((pos1 == null) || (pos1.length == 0)) {
			buffer.write(new byte[]{0x00, 0x00}, 0, 2);
		} else {
			buffer.write(ByteArrayTools.toLittleEndianArray(pos1.length, 2), 0,
					2);
			buffer.write(pos1, 0, pos1.length);
		}
		return buffer.toByteArray();
	}

	protected void checkReturnValue(PaceReturnValue paceReturnValue)
			throws CardApplicationException, CardException {
		// check card reader errors
		int swError = paceReturnValue.getReturnCode() & 0x0000FFFF;
		// The low 16 bits carry the card's status bytes, e.g. code 0xF0006982 gives sw1 0x69 and
		// sw2 0x82.
		int sw1 = swError >>> 8;
		int sw2 = swError & 0xFF;

		int apduError = paceReturnValue.getReturnCode() >>> 16;

		if (apduError == 0) {
			return;
		}
		// The exact codes are checked first because their high halves, 0xF010 and 0xF020, would
		// otherwise fall into the 0xF000 class below.
		if (paceReturnValue.getReturnCode() == 0xF0100001) {
			throw new CardException("PACE Kommunikationsabbruch");
		}
		if (paceReturnValue.getReturnCode() == 0xF0100002) {
			throw new PaceNoCardException();
		}
		if (paceReturnValue.getReturnCode() == 0xF0200001) {
			throw new PaceCancelException();
		}
		if (paceReturnValue.getReturnCode() == 0xF0200002) {
			throw new PaceTimeoutException();
		}

		// Only the upper byte of the high half selects the class: 0xD0xx input data, 0xE0xx
		// protocol, 0xF0xx card status, 0xF8xx forwarded status words.
		if ((apduError & 0xFF00) == 0xD000) {
			throw new PaceInputDataException(paceReturnValue.getReturnCode());
		}
		if ((apduError & 0xFF00) == 0xE000) {
			throw new CardException("PACE protocol error, 0x"
					+ Integer.toHexString(paceReturnValue.getReturnCode()));
		}
		if ((apduError & 0xFF00) == 0xF000) {
			if (sw1 == 0x63) {
				// we have ONE return code for all types of unsuccessful
				// password verifications
				throw new CardAuthenticationException(sw1, sw2);
			}
			if (sw1 == 0x69) {
				switch (sw2) {
					case 0x82 :
						throw new PaceSecurityStatusNotSatisfiedException();
					case 0x83 :
					case 0x84 :
					case 0x85 :
						throw new CardAuthenticationException(sw1, sw2);
				}
			}

			throw new CardException(
					"PACE error 0x" + Integer.toHexString(paceReturnValue.getReturnCode()));
		}
		// Here the status bytes decide: CardApplicationTools.checkResponse either accepts them and
		// the method returns normally, or its exception is wrapped in a CardException that shows
		// the full code.
		if ((apduError & 0xFF00) == 0xF800) {
			// just forward
			try {
				CardApplicationTools.checkResponse(sw1, sw2);
			} catch (Exception e) {
				throw new CardException("PACE error (" + e.getLocalizedMessage()
						+ ") - " + Integer.toHexString(paceReturnValue.getReturnCode()), e);
			}
			return;
		}
		throw new CardException("PACE error 0x" + Integer.toHexString(paceReturnValue.getReturnCode()));
	}

	/**
	 * Establish a PACE secure communication channel
	 * 
	 * @param PIN_id
	 *            the PIN id
	 * @param CHAT_Id
	 *            the CHAT id
	 * @throws CardException
	 */
	@Override
	public void establishPaceChannel(int PIN_id, int CHAT_Id)
			throws CardException, CardApplicationException {
		selectCardRoot();

		ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();

		// ByteArrayOutputStream.write(int) keeps only the low byte, so the PIN id and the CHAT
		// length each take one byte.
		dataBuffer.write(PIN_id);

		// CHAT
		byte[] CHAT = getCHAT(CHAT_Id);
		dataBuffer.write(CHAT.length);
		dataBuffer.write(CHAT, 0, CHAT.length);

		// empty one-byte length field
		byte[] empty = new byte[0];
		dataBuffer.write(empty.length);
		dataBuffer.write(empty, 0, empty.length);

		// empty two-byte length field
		empty = new byte[0];
		dataBuffer.write(ByteArrayTools.toLittleEndianArray(empty.length, 2),
				0, 2);
		dataBuffer.write(empty, 0, empty.length);

		// Example: PIN id 3 and CHAT id 1 give 1 + 1 + 17 + 1 + 2 = 22 payload bytes, sent as 25
		// bytes after framing.
		PaceReturnValue paceReturnValue = executePaceFunction(
				FUNC_EstablishPaceChannel, dataBuffer.toByteArray());
		checkReturnValue(paceReturnValue);
	}

	@Override
	public void abolishPaceChannel() throws CardException,
			CardApplicationException {
		try {
			// PIN id 0 with no CHAT is expected to be rejected as an input-data error; success is
			// reported as IllegalStateException, and any other error propagates.
			establishPaceChannel(0, 0);
			throw new IllegalStateException(
					"Error: established some random PACE channel");
		} catch (PaceInputDataException e) {
			// we expect to get an exception here and thereby that the
			// PACE channel was abolished
			return;
		}
	}

	private void selectCardRoot() throws CardException,
			CardApplicationException {
		IFileSystemApplication fs = CardProductTools.getCardProduct(
				getCardConnection()).createCardApplication(
				getCardConnection(), IFileSystemApplication.class);
		fs.selectRoot(false);
	}

	protected PaceReturnValue executePaceFunction(byte function,
			byte[] dataBuffer) throws CardException {

		byte[] outBuffer = buildInBuffer(function, dataBuffer);

		// The reply must hold at least 4 bytes, or PaceReturnValue throws a CardException.
		byte[] inBuffer = getCardConnection().control(
				getFeatureList().getExecutePace(), outBuffer, 0,
				outBuffer.length, 256);

		return new PaceReturnValue(inBuffer);
	}

	/**
	 * Id 0 gives an empty CHAT and id 1 the signature-terminal CHAT; any other id throws
	 * UnsupportedOperationException.
	 */
	private byte[] getCHAT(int CHAT_Id) {
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		try {
			if (0 != CHAT_Id) {
				// ASN1_TAG
				byteBuffer.write(new byte[]{(byte) 0x7F, (byte) 0x4C});
				if (1 == CHAT_Id) {
					// The length counts the 2 OID header bytes, the 9 OID bytes and the 3
					// authorization bytes: 9 + 5 = 14, so with tag and length byte the CHAT is 17
					// bytes.
					byteBuffer.write(PaceApplication.OID_SIGNATURE_TERMINAL.length + 5);
					// OID
					byteBuffer.write(6);
					byteBuffer.write(PaceApplication.OID_SIGNATURE_TERMINAL.length);
					byteBuffer.write(PaceApplication.OID_SIGNATURE_TERMINAL);
					// relative authorization
					byteBuffer.write(0x53);
					byteBuffer.write(0x01);
					byteBuffer.write(3);
				} else {
					throw new UnsupportedOperationException(
							"Other CHAT IDs than CHATID_SIGNATURE are not supported");
				}
			}
		} catch (IOException e) {
		}
		return byteBuffer.toByteArray();
	}

	private int getReadersPaceCapabilities() {
		// Only the first call queries the reader; the result, including 0 after a CardException,
		// is reused and never queried again.
		if (readerCapabilities == -1) {
			try {
				PaceReturnValue paceReturnValue = executePaceFunction(
						FUNC_GetReadersPaceCapabilities, null);
				byte[] dataBuffer = paceReturnValue.getData();
				// Reads only the data part as a little-endian integer; e.g. data 60 gives 0x60, so
				// supportsPaceFull and supportsEid are true and supportsESign is false.
				readerCapabilities = ByteArrayTools.toLittleEndianInteger(
						dataBuffer, 0, dataBuffer.length);
			} catch (CardException e) {
				readerCapabilities = 0;
			}
		}
		return readerCapabilities;
	}

	@Override
	public boolean supportsEid() {
		return (getReadersPaceCapabilities() & CAP_EID) != 0;
	}

	public boolean supportsESign() {
		return (getReadersPaceCapabilities() & CAP_ESIGN) != 0;
	}

	@Override
	public boolean supportsPace() {
		return getFeatureList().getExecutePace() != 0;
	}

	public boolean supportsPaceFull() {
		return (getReadersPaceCapabilities() & CAP_PACE) != 0;
	}

}
