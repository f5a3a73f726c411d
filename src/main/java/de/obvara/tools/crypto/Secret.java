package de.obvara.tools.crypto;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

/**
 * A secret value such as a PIN or password. The value is held as characters; {@link #toString()}
 * never shows it.
 * <p>
 * The encoded form ({@link #getEncoded()}, {@link #parse(String)}) is
 * <code>&lt;scheme&gt;#&lt;data&gt;</code>: scheme "plain" carries the UTF-8 bytes in Base64; any
 * other scheme names an {@link ICryptdec} registered with the {@link CryptoEnvironment} that
 * decrypts the Base64 data. Any other text is the secret itself.
 */
public class Secret {

	/** The empty secret (no characters). */
	static public final Secret EMPTY = new Secret(new char[0]);

	static private final String SCHEME_PLAIN = "plain";

	static private final char[] RANDOM_CHARS = ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
			+ "0123456789").toCharArray();

	static private final SecureRandom RANDOM = new SecureRandom();

	/**
	 * A new random secret of length letters and digits.
	 */
	static public Secret create(int length) {
		char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			chars[i] = RANDOM_CHARS[RANDOM.nextInt(RANDOM_CHARS.length)];
		}
		return new Secret(chars);
	}

	/**
	 * The same as {@link #parse(String)}; the converter registry reads text as a secret by it.
	 */
	static public Secret valueOf(String value) {
		return parse(value);
	}

	/**
	 * Reads a secret in encoded form (see the class description); null gives null. Text whose
	 * part before '#' is neither "plain" nor the id of a registered cryptdec is the secret itself
	 * (a password may contain '#').
	 * 
	 * @throws IllegalArgumentException
	 *             if the data of a known scheme is not Base64 or cannot be decrypted.
	 */
	static public Secret parse(String value) {
		if (value == null) {
			return null;
		}
		int pos = value.indexOf('#');
		if (pos < 0) {
			return new Secret(value.toCharArray());
		}
		String scheme = value.substring(0, pos);
		ICryptdec cryptdec = null;
		if (!SCHEME_PLAIN.equals(scheme)) {
			cryptdec = CryptoEnvironment.get().lookupCryptdec(scheme);
			if (cryptdec == null) {
				return new Secret(value.toCharArray());
			}
		}
		byte[] data;
		try {
			data = Base64.getDecoder().decode(value.substring(pos + 1).trim());
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("secret data is not Base64", e);
		}
		if (cryptdec != null) {
			try {
				data = cryptdec.decrypt(data);
			} catch (IOException e) {
				throw new IllegalArgumentException("cannot decrypt secret", e);
			}
		}
		CharBuffer chars = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(data));
		char[] result = Arrays.copyOfRange(chars.array(), chars.position(), chars.limit());
		Arrays.fill(data, (byte) 0);
		Arrays.fill(chars.array(), '\0');
		return new Secret(result);
	}

	private final char[] chars;

	/**
	 * A secret holding a copy of chars.
	 */
	public Secret(char[] chars) {
		this.chars = chars == null ? new char[0] : chars.clone();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Secret && Arrays.equals(chars, ((Secret) obj).chars);
	}

	/**
	 * The UTF-8 bytes of the value (a new array).
	 */
	public byte[] getBytes() {
		ByteBuffer buffer = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
		byte[] bytes = Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit());
		Arrays.fill(buffer.array(), (byte) 0);
		return bytes;
	}

	/**
	 * The characters of the value (a new array the caller may clear).
	 */
	public char[] getChars() {
		return chars.clone();
	}

	/**
	 * The encoded form "plain#&lt;Base64 of UTF-8&gt;" that {@link #parse(String)} reads.
	 */
	public String getEncoded() {
		byte[] bytes = getBytes();
		try {
			return SCHEME_PLAIN + "#" + Base64.getEncoder().encodeToString(bytes);
		} finally {
			Arrays.fill(bytes, (byte) 0);
		}
	}

	/**
	 * The value as String.
	 */
	public String getString() {
		return new String(chars);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(chars);
	}

	public boolean isEmpty() {
		return chars.length == 0;
	}

	@Override
	public String toString() {
		return "Secret[***]";
	}
}
