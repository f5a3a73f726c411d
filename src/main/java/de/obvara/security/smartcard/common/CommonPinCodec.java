/*
 * Holds the length limits, pad byte and block size shared by the PIN codecs and does the checks of
 * encode, leaving only the placing of the characters to the subclass's encodePin. The format and
 * PIN length getters return fixed values here (justification 0, position 0, unit 1, no length
 * field), which subclasses may override. The setters change a codec in place; clone gives a copy
 * whose fields change independently.
 */
package de.obvara.security.smartcard.common;

import java.util.Arrays;

/**
 * The base of the PIN codecs: a PIN block of {@link #getBlockSize()} bytes filled with a pad
 * byte, the PIN written into it by the subclass.
 */
public abstract class CommonPinCodec implements IPinCodec {

	private int minCharacters;

	private int maxCharacters;

	private int blockSize;

	private int padByte;

	/**
	 * -1 means unset, so getInsertionOffsetNew derives the offset from the block size instead.
	 */
	private int insertionOffsetNew = -1;

	protected CommonPinCodec(int padByte, int minCharacters, int maxCharacters, int blockSize) {
		super();
		this.padByte = padByte;
		this.minCharacters = minCharacters;
		this.maxCharacters = maxCharacters;
		this.blockSize = blockSize;
	}

	@Override
	public Object clone() {
		try {
			// All fields are primitives, so the shallow copy shares nothing with the original;
			// CloneNotSupportedException arises only if the concrete class is not Cloneable.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Checks length and characters, then writes the PIN into a fresh template.
	 */
	public byte[] encode(char[] pin) {
		if (pin == null) {
			throw new IllegalArgumentException("PIN missing");
		}
		// The count is of characters: with min 4 and max 8, a 3-digit PIN throws and an 8-digit
		// one passes.
		if (pin.length < getMinCharacters() || pin.length > getMaxCharacters()) {
			throw new IllegalArgumentException("PIN must have " + getMinCharacters() + " to "
					+ getMaxCharacters() + " characters");
		}
		// Each call gets a fresh pad-filled block, so encodePin never sees bytes of an earlier
		// PIN.
		byte[] block = getTemplate();
		encodePin(pin, block);
		return block;
	}

	/**
	 * Write the PIN into the block (which holds the pad bytes).
	 */
	protected abstract void encodePin(char[] pin, byte[] block);

	public int getApduDataSize() {
		return getBlockSize();
	}

	public int getBlockSize() {
		return blockSize;
	}

	public int getFormatJustification() {
		return 0;
	}

	public int getFormatPosition() {
		return 0;
	}

	public int getFormatUnit() {
		return 1;
	}

	public int getInsertionOffsetNew(boolean confirmPin) {
		if (insertionOffsetNew >= 0) {
			return insertionOffsetNew;
		}
		// With block size 8 the new PIN goes at offset 8 when confirmPin is true, otherwise at 0.
		return confirmPin ? getBlockSize() : 0;
	}

	public int getMaxCharacters() {
		return maxCharacters;
	}

	public int getMinCharacters() {
		return minCharacters;
	}

	public int getPadByte() {
		return padByte;
	}

	public int getPinBlockPinLengthSize() {
		return 0;
	}

	public int getPinBlockPinSize() {
		return getBlockSize();
	}

	public int getPinLengthPosition() {
		return 0;
	}

	public int getPinLengthUnit() {
		return 0;
	}

	public byte[] getTemplate() {
		byte[] block = new byte[getBlockSize()];
		Arrays.fill(block, (byte) padByte);
		return block;
	}

	public void setBlockSize(int blockSize) {
		this.blockSize = blockSize;
	}

	public void setInsertionOffsetNew(int insertionOffsetNew) {
		this.insertionOffsetNew = insertionOffsetNew;
	}

	public void setMaxCharacters(int maxCharacters) {
		this.maxCharacters = maxCharacters;
	}

	public void setMinCharacters(int minCharacters) {
		this.minCharacters = minCharacters;
	}

	@Override
	public String toString() {
		return getType() + " PIN codec (" + getMinCharacters() + ".." + getMaxCharacters() + ")";
	}

	protected static int digit(char c) {
		// Only ASCII 0 to 9 pass; '7' gives 7.
		if (c < '0' || c > '9') {
			throw new IllegalArgumentException("PIN must consist of digits");
		}
		return c - '0';
	}

}
