package de.obvara.security.smartcard.common;

/**
 * How a PIN is encoded into the data of a VERIFY / CHANGE REFERENCE DATA command, and the
 * same rules in the terms of a PC/SC PIN pad (PIN_VERIFY_STRUCTURE bmFormatString,
 * bmPINBlockString, bmPINLengthFormat).
 */
public interface IPinCodec extends Cloneable {

	public Object clone();

	/**
	 * The PIN block for <code>pin</code>.
	 */
	public byte[] encode(char[] pin);

	/**
	 * The number of command data bytes for one PIN block.
	 */
	public int getApduDataSize();

	/**
	 * bmFormatString: PIN format, 0 binary, 1 BCD, 2 ASCII.
	 */
	public int getFormatFormat();

	/**
	 * bmFormatString: 0 left, 1 right justified.
	 */
	public int getFormatJustification();

	/**
	 * bmFormatString: position of the PIN in the block (in units).
	 */
	public int getFormatPosition();

	/**
	 * bmFormatString: 0 bits, 1 bytes.
	 */
	public int getFormatUnit();

	/**
	 * Offset of the new PIN in a CHANGE REFERENCE DATA block (bInsertionOffsetNew).
	 */
	public int getInsertionOffsetNew(boolean confirmPin);

	public int getMaxCharacters();

	public int getMinCharacters();

	/**
	 * bmPINBlockString: size of the PIN length field in bits.
	 */
	public int getPinBlockPinLengthSize();

	/**
	 * bmPINBlockString: PIN block size in bytes.
	 */
	public int getPinBlockPinSize();

	/**
	 * bmPINLengthFormat: position of the PIN length.
	 */
	public int getPinLengthPosition();

	/**
	 * bmPINLengthFormat: 0 bits, 1 bytes.
	 */
	public int getPinLengthUnit();

	/**
	 * The PIN block of an empty PIN: what a PIN pad fills in.
	 */
	public byte[] getTemplate();

	/**
	 * "Ascii", "BCD" or "Format2".
	 */
	public String getType();

}
