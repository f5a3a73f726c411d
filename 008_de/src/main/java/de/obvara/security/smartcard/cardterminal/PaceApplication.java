/*
 * Drives PACE through the reader's ExecutePace control code: each request is a function byte plus
 * a length-prefixed payload, sent by executePaceFunction, and the reader answers with a result
 * buffer. establishPaceChannel selects the card root, packs PIN id, CHAT, PIN and certificates,
 * wraps the answer in a PaceOutputEstablishChannel and maps its return code to exceptions in
 * checkReturnValue. Reader capabilities are fetched once and cached in readerCapabilities, which
 * the supports methods test bit by bit. The card product taken from the connection at construction
 * judges status words that the reader passes through.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationCanceledException;
import de.obvara.security.smartcard.model.app.CardAuthenticationTimeout;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.collection.ByteArrayTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * An {@link ICardTerminalApplication} for PACE.
 */
public class PaceApplication extends CardTerminalApplicationAdapter implements
		IPaceApplication {

	public static final byte[] TAG_DISCRETIONARY_DATA = new byte[] { (byte) 0x53 };

	public static final byte[] TAG_OID = new byte[] { (byte) 0x06 };

	public static final byte[] TAG_CHAT = new byte[] { (byte) 0x7f, (byte) 0x4c };

	public static final byte[] CHAT_RelativeAuthorizationSignature = new byte[] { 0x03 };

	private static final Attribute ATTR_CARDTERMINALDETAIL = new Attribute(
			"cardTerminalDetail"); //$NON-NLS-1$

	/**
	 * Bit masks tested against the cached capability value by supportsEid, supportsESign,
	 * supportsPaceFull and supportsDestroy.
	 */
	private static final int CAP_EID = 0x20;

	private static final int CAP_ESIGN = 0x10;

	private static final int CAP_PACE = 0x40;

	private static final int CAP_DESTROY = 0x80;

	// 04 00 7F 00 07 03 01 02
	public static final byte[] OID_ID_ROLES = new byte[] { (byte) 4, (byte) 0,
			(byte) 127, (byte) 0, (byte) 7, (byte) 3, (byte) 1, (byte) 2 };

	public static final byte[] OID_SIGNATURE_INSPECTION_SYSTEM = new byte[] {
			(byte) 4, (byte) 0, (byte) 127, (byte) 0, (byte) 7, (byte) 3,
			(byte) 1, (byte) 2, (byte) 1 };

	public static final byte[] OID_AUTHENTICATION_TERMINAL = new byte[] {
			(byte) 4, (byte) 0, (byte) 127, (byte) 0, (byte) 7, (byte) 3,
			(byte) 1, (byte) 2, (byte) 2 };

	public static final byte[] OID_SIGNATURE_TERMINAL = new byte[] { (byte) 4,
			(byte) 0, (byte) 127, (byte) 0, (byte) 7, (byte) 3, (byte) 1,
			(byte) 2, (byte) 3 };

	/**
	 * Function codes placed in the first byte of every request built by buildInBuffer.
	 */
	private static final byte FUNC_GetReadersPaceCapabilities = 0x01;

	private static final byte FUNC_EstablishPaceChannel = 0x02;

	private static final byte FUNC_DestroyPaceChannel = 0x03;

	/**
	 * <code>-1</code> for unset.
	 */
	private int readerCapabilities = -1;

	/**
	 * Resolved once in the constructor; checkReturnValue uses it to judge status words forwarded
	 * by the reader.
	 */
	private ICardProduct cardProduct;

	/**
	 * no CHAT
	 */
	public static final int CHATID_NONE = 0;

	public static final int CHATID_SIGNATURE = 1;

	/**
	 * Build a CHAT with the given id.
	 * 
	 * @param chatId
	 *            one of {@link #CHATID_NONE}, {@link #CHATID_SIGNATURE}
	 * @return The binary encoding of the CHAT.
	 */
	public static byte[] getCHAT(int chatId) {
		// For CHATID_SIGNATURE the result is 17 bytes: the two-byte CHAT tag, a length byte of 14
		// (9 OID bytes plus 5), then tag 0x06, length 9, the OID, tag 0x53, length 1 and the
		// single authorization byte. CHATID_NONE yields an empty array, and any other id throws
		// UnsupportedOperationException.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			if (CHATID_NONE != chatId) {
				baos.write(TAG_CHAT);
				if (CHATID_SIGNATURE == chatId) {
					// oid tag(1)+oid length(1)+oid+DD(1)+RAS
					// length(1)+RAS(1)
					baos.write(OID_SIGNATURE_TERMINAL.length + 5);
					baos.write(TAG_OID);
					baos.write(OID_SIGNATURE_TERMINAL.length);
					baos.write(OID_SIGNATURE_TERMINAL);
					baos.write(TAG_DISCRETIONARY_DATA);
					baos.write(CHAT_RelativeAuthorizationSignature.length);
					baos.write(CHAT_RelativeAuthorizationSignature);
				} else {
					throw new UnsupportedOperationException(
							"Other CHAT IDs than CHATID_SIGNATURE are not supported"); //$NON-NLS-1$
				}
			}
		} catch (IOException e) {
			// will never happen
		}
		return baos.toByteArray();
	}

	public PaceApplication(ICardTerminalProduct cardTerminalProduct,
			ICardConnection cardHandle) throws CardApplicationException {
		super(cardTerminalProduct, cardHandle);
		cardProduct = CardProductTools.getCardProduct(cardHandle);
	}

	/**
	 * Request layout is one function byte, a two-byte length, then the data. Null and empty data
	 * both give the three-byte request {code, 0, 0}, which is what the destroy and capability
	 * calls send.
	 */
	private byte[] buildInBuffer(byte functionCode, byte[] data) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(functionCode);
		if (data == null || data.length == 0) {
			baos.write(new byte[] { (byte) 0, (byte) 0 }, 0, 2);
		} else {
			baos.write(ByteArrayTools.toLittleEndianArray(data.length, 2), 0, 2);
			baos.write(data, 0, data.length);
		}
		return baos.toByteArray();
	}

	protected void checkReturnValue(PaceOutput output)
			throws CardApplicationException {
		// The 32-bit code splits into an error class in the upper 16 bits and a status word in the
		// lower 16; for 0xE0000007, errcode is 0xE000 and sw2 is 0x07, which gives the chip
		// authentication failure.
		int code = output.getReturnCode();
		int sw = code & 0xffff;
		int sw1 = sw >>> 8;
		int sw2 = sw & 0xff;
		int errcode = code >>> 16;
		// Zero in the upper half means success, whatever the lower half holds.
		if (errcode == 0x0000) {
			return;
		} else if ((errcode & 0xff00) == 0xD000) {
			throw new PaceInputDataException(code);
		} else if ((errcode & 0xff00) == 0xE000) {
			if (sw2 == 0x07) {
				throw new CardApplicationException(
						"PACE chip authentication failed"); //$NON-NLS-1$
			} else {
				throw new PaceProtocolException("PACE protocol error, 0x" //$NON-NLS-1$
						+ Integer.toHexString(code));
			}
		} else if (code == 0xf0000001) {
			throw new PaceProtocolException("PACE Kommunikationsabbruch"); //$NON-NLS-1$
		} else if (code == 0xf0000002) {
			throw new PaceProtocolException("PACE Karte nicht gefunden"); //$NON-NLS-1$
		} else if (code == 0xf0010001) {
			throw new CardAuthenticationCanceledException();
		} else if (code == 0xf0010002) {
			throw new CardAuthenticationTimeout();
		} else if ((errcode & 0xff00) == 0xF000) {
			// A forwarded 0x6982 is reported as a reader fault instead of being handed to the card
			// product.
			if (sw1 == 0x69 && sw2 == 0x82) {
				throw new PaceProtocolException("CardReader internal error"); //$NON-NLS-1$
			}
			// create a dummy apdu chain
			ResponseAPDU responseAPDU = new ResponseAPDU(new byte[] {}, sw1,
					sw2);
			// Any other forwarded status word is wrapped in an empty response and judged by the
			// card product; if checkResponse does not throw, the call counts as successful.
			getCardProduct().checkResponse(null, responseAPDU);
			return;
		} else if ((errcode & 0xff00) == 0xF800) {
			// create a dummy apdu chain
			ResponseAPDU responseAPDU = new ResponseAPDU(new byte[] {}, sw1,
					sw2);
			// 0xF8xx codes get the same treatment, without the 0x6982 special case.
			getCardProduct().checkResponse(null, responseAPDU);
			return;
		} else {
			throw new PaceProtocolException("PACE error 0x" //$NON-NLS-1$
					+ Integer.toHexString(code));
		}
	}

	public void destroyPaceChannel() throws CardApplicationException {
		try {
			// Sends the destroy function with no payload; the reader's answer is not inspected, so
			// only transport failures surface, as CardApplicationException.
			executePaceFunction(FUNC_DestroyPaceChannel, null);
		} catch (CardException e) {
			throw CardApplicationException.create(e);
		}
	}

	/**
	 * Establish a secure channel. Parameters CHAT, PIN and Certificates must
	 * match the PIN ID.
	 * 
	 * @param pinId
	 * @param pin
	 * @param chat
	 * @param certificates
	 * @return {@link PaceOutputEstablishChannel}
	 * @throws CardApplicationException
	 */
	public PaceOutputEstablishChannel establishPaceChannel(int pinId,
			byte[] pin, byte[] chat, byte[] certificates)
			throws CardApplicationException {
		// Runs first, so a failed root selection aborts before anything is sent to the reader.
		selectCardRoot();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(pinId);
		// CHAT
		if (chat == null) {
			chat = new byte[] {};
		}
		// CHAT and PIN lengths take one byte each, while certificates get a two-byte length; a
		// 6-byte PIN with the 17-byte signature CHAT and no certificates gives 1+1+17+1+6+2 = 28
		// bytes.
		baos.write(chat.length);
		baos.write(chat, 0, chat.length);
		// PIN
		if (pin == null) {
			pin = new byte[] {};
		}
		baos.write(pin.length);
		baos.write(pin, 0, pin.length);
		// Zertifikate
		if (certificates == null) {
			certificates = new byte[] {};
		}
		baos.write(ByteArrayTools.toLittleEndianArray(certificates.length,
				2), 0, 2);
		baos.write(certificates, 0, certificates.length);
		byte[] bsaOut;
		try {
			bsaOut = executePaceFunction(FUNC_EstablishPaceChannel,
					baos.toByteArray());
		} catch (CardException e) {
			throw CardApplicationException.create(e);
		}
		// The constructor rejects answers shorter than four bytes, and checkReturnValue throws for
		// failing codes, so a returned output has passed the code check.
		PaceOutputEstablishChannel output = new PaceOutputEstablishChannel(
				bsaOut);
		checkReturnValue(output);
		return output;
	}

	/**
	 * Establish a secure PACE channel.
	 * 
	 * @param pinId
	 * @param pin
	 * @param chatId
	 *            one of {@link #CHATID_NONE}, {@link #CHATID_SIGNATURE}
	 * @return {@link PaceOutputEstablishChannel}
	 * @throws CardException
	 *             Error communicating with the card
	 * @throws CardApplicationException
	 *             Error processing the PACE input/output
	 */
	public PaceOutputEstablishChannel establishPaceChannel(int pinId,
			byte[] pin, int chatId) throws CardException,
			CardApplicationException {
		// Builds the CHAT from its id and sends no certificates.
		return establishPaceChannel(pinId, pin, getCHAT(chatId), null);
	}

	protected byte[] executePaceFunction(byte featureCode, byte[] tbs)
			throws CardException {
		byte[] iabSend = buildInBuffer(featureCode, tbs);
		// The control code comes from the reader's feature list; the answer is limited to 4096
		// bytes.
		return getCardConnection().control(getFeatureList().getExecutePace(),
				iabSend, 0, iabSend.length, 4096);
	}

	protected ICardProduct getCardProduct() {
		return cardProduct;
	}

	@Override
	public CommonCardTerminalProduct getCardTerminalProduct() {
		// The cast throws ClassCastException if the product is not a CommonCardTerminalProduct;
		// supportsPace relies on it.
		return (CommonCardTerminalProduct) super.getCardTerminalProduct();
	}

	public int getReaderPACECapabilities() {
		// -1 means the reader has not been asked yet. Any failure, including an answer under four
		// bytes, stores 0, so every capability bit reads as absent and the reader is not queried
		// again. Only the data part is read; the return code is not checked.
		if (readerCapabilities == -1) {
			try {
				byte[] data = executePaceFunction(
						FUNC_GetReadersPaceCapabilities, null);
				data = new PaceOutput(data).getData();
				// All data bytes, however many, are combined by toLittleEndianInt into a single
				// value.
				readerCapabilities = ByteArrayTools.toLittleEndianInt(data, 0,
						data.length);
			} catch (Exception e) {
				readerCapabilities = 0;
			}
		}
		return readerCapabilities;
	}

	private void selectCardRoot() throws CardApplicationException {
		// Looks the card product up from the connection again instead of using the cardProduct
		// field.
		IFileSystemApplication fileSystemApplication = CardProductTools.getCardProduct(
				getCardConnection()).createCardApplication(
				getCardConnection(), IFileSystemApplication.class);
		fileSystemApplication.selectRoot(false);
	}

	public boolean supportsDestroy() {
		// The first supports call triggers the reader query; later calls reuse the cached value.
		int capabilities = getReaderPACECapabilities();
		return (capabilities & CAP_DESTROY) != 0;
	}

	public boolean supportsEid() {
		int capabilities = getReaderPACECapabilities();
		return (capabilities & CAP_EID) != 0;
	}

	public boolean supportsESign() {
		int capabilities = getReaderPACECapabilities();
		return (capabilities & CAP_ESIGN) != 0;
	}

	/**
	 * Does not query capabilities: it needs a nonzero ExecutePace control code, and the terminal
	 * product is only asked once that code exists.
	 */
	public boolean supportsPace() {
		// check availability of the basic feature
		boolean supported = getFeatureList().getExecutePace() != 0;
		// check availability of the Pace protocol in the card terminal product
		if (supported) {
			supported = getCardTerminalProduct().supportsPace(
					getCardConnection());
		}
		return supported;
	}

	public boolean supportsPaceFull() {
		// Tests only the CAP_PACE bit, independent of the feature list and product checks in
		// supportsPace.
		int capabilities = getReaderPACECapabilities();
		return (capabilities & CAP_PACE) != 0;
	}

}
