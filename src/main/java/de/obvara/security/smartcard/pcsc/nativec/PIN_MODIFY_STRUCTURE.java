package de.obvara.security.smartcard.pcsc.nativec;

/**
 * The PIN_MODIFY_STRUCTURE of PC/SC part 10 (FEATURE_MODIFY_PIN_DIRECT/START), little endian:
 * bTimerOut, bTimerOut2, bmFormatString, bmPINBlockString, bmPINLengthFormat,
 * bInsertionOffsetOld, bInsertionOffsetNew, wPINMaxExtraDigit, bConfirmPIN,
 * bEntryValidationCondition, bNumberMessage, wLangId, bMsgIndex1..3, bTeoPrologue[3],
 * ulDataLength, abData (the command APDU).
 */
public class PIN_MODIFY_STRUCTURE {

	static private final int HEADER = 24;

	private byte[] bytes;

	public PIN_MODIFY_STRUCTURE(int dataLength) {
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
		return (bytes[7] & 0xFF) | ((bytes[8] & 0xFF) << 8);
	}

	/**
	 * abData: the command APDU from <code>offset</code>, <code>length</code> bytes.
	 */
	public void setApdu(byte[] apdu, int offset, int length) {
		byte[] tmp = new byte[HEADER + length];
		System.arraycopy(bytes, 0, tmp, 0, HEADER);
		System.arraycopy(apdu, offset, tmp, HEADER, length);
		bytes = tmp;
		setDataLength(length);
	}

	public void setConfirmPIN(int value) {
		bytes[9] = (byte) value;
	}

	private void setDataLength(int n) {
		bytes[20] = (byte) n;
		bytes[21] = (byte) (n >> 8);
		bytes[22] = (byte) (n >> 16);
		bytes[23] = (byte) (n >> 24);
	}

	public void setEntryValidationCondition(int value) {
		bytes[10] = (byte) value;
	}

	public void setFormatString(int value) {
		bytes[2] = (byte) value;
	}

	public void setInsertionOffsetNew(int value) {
		bytes[6] = (byte) value;
	}

	public void setInsertionOffsetOld(int value) {
		bytes[5] = (byte) value;
	}

	public void setLangId(int langId) {
		bytes[12] = (byte) langId;
		bytes[13] = (byte) (langId >> 8);
	}

	public void setMsgIndex1(int value) {
		bytes[14] = (byte) value;
	}

	public void setMsgIndex2(int value) {
		bytes[15] = (byte) value;
	}

	public void setMsgIndex3(int value) {
		bytes[16] = (byte) value;
	}

	public void setNumberMessage(int value) {
		bytes[11] = (byte) value;
	}

	public void setPINBlockString(int value) {
		bytes[3] = (byte) value;
	}

	public void setPINLengthFormat(int value) {
		bytes[4] = (byte) value;
	}

	public void setPINMaxExtraDigit(int min, int max) {
		bytes[7] = (byte) max;
		bytes[8] = (byte) min;
	}

	public void setTimeOut(int value) {
		bytes[0] = (byte) value;
	}

	public void setTimeOut2(int value) {
		bytes[1] = (byte) value;
	}

}
