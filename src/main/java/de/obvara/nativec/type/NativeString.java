/*
 * Holds a zero-terminated 8-bit string: text built from Java gets memory of exactly its encoded
 * bytes plus one zero, and reading decodes up to the first zero.
 */
package de.obvara.nativec.type;

import de.obvara.nativec.api.INativeHandle;
import de.obvara.nativec.api.NativeInterface;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A zero terminated C string (8 bit characters, ISO-8859-1 unless a charset is given).
 */
public class NativeString extends CommonNativeObject {

	public static final INativeType META = new INativeType() {

		@Override
		public INativeObject createNative(INativeHandle handle) {
			return new NativeString(handle);
		}

		@Override
		public int getAlignment() {
			return 1;
		}

		@Override
		public int getByteCount() {
			// 0 because the type fixes no length; each object takes its size from its handle
			// instead.
			return 0;
		}
	};

	private static byte[] terminated(String value, Charset charset) {
		byte[] bytes = value.getBytes(charset);
		// The extra slot stays 0 and is the terminator; for example "ab" becomes the 3 bytes a, b,
		// 0.
		byte[] result = new byte[bytes.length + 1];
		System.arraycopy(bytes, 0, result, 0, bytes.length);
		return result;
	}

	private final Charset charset;

	public NativeString(INativeHandle handle) {
		super(handle);
		this.charset = StandardCharsets.ISO_8859_1;
	}

	public NativeString(String value) {
		this(value, StandardCharsets.ISO_8859_1);
	}

	public NativeString(String value, Charset charset) {
		super();
		this.charset = charset;
		byte[] bytes = terminated(value, charset);
		// The handle must be set first: without it getNativeHandle calls allocate, whose
		// getByteCount asks getNativeHandle again and recurses without end.
		setNativeHandle(NativeInterface.get().allocate(bytes.length));
		setByteArray(0, bytes, 0, bytes.length);
	}

	@Override
	public int getByteCount() {
		return getNativeHandle().getSize();
	}

	@Override
	public INativeType getNativeType() {
		return META;
	}

	/**
	 * The characters up to the terminating zero.
	 */
	public String getString() {
		INativeHandle handle = getNativeHandle();
		int length = 0;
		// The size bound stops the scan when no zero is present, so unterminated memory decodes
		// whole.
		while (length < handle.getSize() && handle.getByte(length) != 0) {
			length++;
		}
		return new String(handle.getByteArray(0, length), charset);
	}

	public String stringValue() {
		return getString();
	}

	@Override
	public String toString() {
		return getString();
	}
}
