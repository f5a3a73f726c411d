package de.obvara.security.smartcard.pkcs15;

/**
 * An {@link Identifier} with UTF8 String representation.
 * 
 */
public class IdentifierUTF8 extends Identifier {

	static class Factory extends Identifier.Factory<IdentifierUTF8> {
	}

	public static final Factory FACTORY = new Factory();

	public IdentifierUTF8() {
		super();
	}

	@Override
	public String getStringValue() {
		return getValueHolder().toDERUTF8String().getString();
	}

	@Override
	public byte[] getValue() {
		// Encodes with the platform default charset, so for non-ASCII ids these bytes can differ
		// from the UTF-8 content.
		return getStringValue().getBytes();
	}

	@Override
	protected void toStringPrimitive(StringBuilder builder, int indent) {
		builder.append("'" + getStringValue() + "'");
	}
}
