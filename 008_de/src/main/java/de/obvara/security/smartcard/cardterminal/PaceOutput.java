package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.collection.ByteArrayTools;

/**
 * <pre>
 *    typedef struct
 *    {
 *    	unsigned char	Result[4]; // little endian representation of the function return value
 *    	unsigned char	Length[2]; // little endian representation of the following field length
 *    	unsigned char	OutBuffer[MAX_BUFFER_SIZE]; // the buffer containing the result data to be sent back to the application
 *    } TDRV_OutBuf;
 * 
 *    Return values are 0 if OK and 0xf000 0000 + Status Word
 * </pre>
 */
class PaceOutput {
	protected final byte[] buffer;

	public PaceOutput(byte[] buffer) throws CardApplicationException {
		// Only the 4-byte result is required; the length and data may be absent.
		if (buffer.length < 4) {
			throw new CardApplicationException("Not a valid PACE return value"); //$NON-NLS-1$
		}
		this.buffer = buffer;
	}

	public byte[] getBuffer() {
		return buffer;
	}

	public byte[] getData() {
		int l = getDataLength();
		// A buffer shorter than its stated length gives empty data, not an exception.
		if (buffer.length < 6 + l) {
			return new byte[] {};
		}
		return ByteArrayTools.copy(buffer, 6, l);
	}

	public int getDataLength() {
		if (buffer.length < 6) {
			return 0;
		}
		// e.g. bytes 4 to 5 of 0A 00 give length 10.
		return ByteArrayTools.toLittleEndianIntUnsigned(buffer, 4, 2);
	}

	public int getReturnCode() {
		return ByteArrayTools.toLittleEndianIntUnsigned(buffer, 0, 4);
	}

}
