package de.obvara.pdf.cos;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A PDF name. Names are equal by their bytes; {@link #constant(String)} gives the shared
 * instance for a name used as a key or value constant.
 */
public class COSName extends COSPrimitiveObject {

	static private final Map<String, COSName> CONSTANTS = new ConcurrentHashMap<>();

	static public COSName constant(String name) {
		return CONSTANTS.computeIfAbsent(name, (n) -> new COSName(n.getBytes(StandardCharsets.ISO_8859_1)));
	}

	static public COSName create(byte[] bytes) {
		return new COSName(bytes);
	}

	static public COSName create(String name) {
		return new COSName(name.getBytes(StandardCharsets.ISO_8859_1));
	}

	static public COSName createUTF8(String name) {
		return new COSName(name.getBytes(StandardCharsets.UTF_8));
	}

	private final byte[] bytes;

	protected COSName(byte[] bytes) {
		this.bytes = bytes;
	}

	@Override
	public Object accept(ICOSObjectVisitor visitor) throws COSVisitorException {
		return visitor.visitFromName(this);
	}

	@Override
	public COSName asName() {
		return this;
	}

	@Override
	protected COSObject basicCopy() {
		return new COSName(bytes);
	}

	@Override
	public Object basicToJava() {
		return stringValue();
	}

	public byte[] byteValue() {
		return bytes;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof COSName && Arrays.equals(((COSName) obj).bytes, bytes);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(bytes);
	}

	/**
	 * The name decoded as UTF-8 if it is valid UTF-8, else as Latin-1.
	 */
	public String stringValue() {
		java.nio.charset.CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder();
		try {
			return decoder.decode(java.nio.ByteBuffer.wrap(bytes)).toString();
		} catch (java.nio.charset.CharacterCodingException e) {
			return new String(bytes, StandardCharsets.ISO_8859_1);
		}
	}

	@Override
	public String toString() {
		return "/" + stringValue();
	}
}
