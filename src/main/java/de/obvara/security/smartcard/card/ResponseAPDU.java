package de.obvara.security.smartcard.card;

/**
 * A response APDU (ISO/IEC 7816-4): data followed by the status words SW1 SW2; 90 00 is
 * success.
 */
public class ResponseAPDU {

	private final byte[] data;

	private final int sw1;

	private final int sw2;

	/**
	 * Parse the encoded response (at least the two status bytes).
	 */
	public ResponseAPDU(byte[] bytes) {
		if (bytes == null || bytes.length < 2) {
			throw new IllegalArgumentException("response APDU needs at least 2 bytes");
		}
		this.data = java.util.Arrays.copyOf(bytes, bytes.length - 2);
		this.sw1 = bytes[bytes.length - 2] & 0xFF;
		this.sw2 = bytes[bytes.length - 1] & 0xFF;
	}

	public ResponseAPDU(byte[] data, int sw1, int sw2) {
		this.data = data == null ? new byte[0] : data.clone();
		this.sw1 = sw1 & 0xFF;
		this.sw2 = sw2 & 0xFF;
	}

	/**
	 * The encoded response: data, SW1, SW2.
	 */
	public byte[] getBytes() {
		byte[] result = java.util.Arrays.copyOf(data, data.length + 2);
		result[data.length] = (byte) sw1;
		result[data.length + 1] = (byte) sw2;
		return result;
	}

	public byte[] getData() {
		return data.clone();
	}

	/**
	 * Copy at most <code>length</code> data bytes to <code>buffer</code> at
	 * <code>offset</code>.
	 * 
	 * @return The number of bytes copied.
	 */
	public int getData(byte[] buffer, int offset, int length) {
		int n = Math.min(length, data.length);
		System.arraycopy(data, 0, buffer, offset, n);
		return n;
	}

	/**
	 * SW1 and SW2 as one number, for example 0x9000.
	 */
	public int getSw() {
		return (sw1 << 8) | sw2;
	}

	public int getSw1() {
		return sw1;
	}

	public int getSw2() {
		return sw2;
	}

	/**
	 * The status words as hex text, for example "6A82".
	 */
	public String getSwString() {
		return String.format("%04X", getSw());
	}

	/**
	 * The data as a stream.
	 */
	public java.io.InputStream getInputStream() {
		return new java.io.ByteArrayInputStream(data);
	}

	/**
	 * true when the response has data besides the status words.
	 */
	public boolean hasData() {
		return data.length > 0;
	}

	/**
	 * true for 90 00.
	 */
	public boolean isOk() {
		return getSw() == 0x9000;
	}

	@Override
	public String toString() {
		return "response " + getSwString() + " (" + data.length + " bytes)";
	}
}
