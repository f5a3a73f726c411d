package de.obvara.security.smartcard.pcsc.nativec;

/**
 * The PIN_VERIFY_STRUCTURE of PC/SC part 10 (FEATURE_VERIFY_PIN_DIRECT/START), little endian:
 * bTimerOut, bTimerOut2, bmFormatString, bmPINBlockString, bmPINLengthFormat,
 * wPINMaxExtraDigit, bEntryValidationCondition, bNumberMessage, wLangId, bMsgIndex,
 * bTeoPrologue[3], ulDataLength, abData (the command APDU).
 */
public class PIN_VERIFY_STRUCTURE {

	static private final int HEADER = 19;

	private byte[] bytes;

	public PIN_VERIFY_STRUCTURE(int dataLength) {
		super();
		bytes = new byte[HEADER + dataLength];
		setDataLength(dataLength);
	}

	public int getByteCount() {
		return bytes.length;
	}

	public byte[] getBytes() {
		return bytes;
	}

	/**
	 * wPINMaxExtraDigit: the maximum in the low byte, the minimum in the high byte.
	 */
	public int getPINMaxExtraDigit() {
		return (bytes[5] & 0xFF) | ((bytes[6] & 0xFF) << 8);
	}

	/**
	 * abData: the command APDU from <code>offset</code> (header and data; <code>length</code>
	 * is the size of its data field, the structure holds the whole APDU).
	 */
	public void setApdu(byte[] apdu, int offset, int length) {
		int n = apdu.length - offset;
		byte[] tmp = new byte[HEADER + n];
		System.arraycopy(bytes, 0, tmp, 0, HEADER);
		System.arraycopy(apdu, offset, tmp, HEADER, n);
		bytes = tmp;
		setDataLength(n);
	}

	private void setDataLength(int n) {
		bytes[15] = (byte) n;
		bytes[16] = (byte) (n >> 8);
		bytes[17] = (byte) (n >> 16);
		bytes[18] = (byte) (n >> 24);
	}

	public void setEntryValidationCondition(int value) {
		bytes[7] = (byte) value;
	}

	public void setFormatString(int value) {
		bytes[2] = (byte) value;
	}

	public void setLangId(int langId) {
		bytes[9] = (byte) langId;
		bytes[10] = (byte) (langId >> 8);
	}

	public void setMsgIndex(int value) {
		bytes[11] = (byte) value;
	}

	public void setNumberMessage(int value) {
		bytes[8] = (byte) value;
	}

	public void setPINBlockString(int value) {
		bytes[3] = (byte) value;
	}

	public void setPINLengthFormat(int value) {
		bytes[4] = (byte) value;
	}

	public void setPINMaxExtraDigit(int min, int max) {
		bytes[5] = (byte) max;
		bytes[6] = (byte) min;
	}

	public void setTimeOut(int value) {
		bytes[0] = (byte) value;
	}

	public void setTimeOut2(int value) {
		bytes[1] = (byte) value;
	}

}
