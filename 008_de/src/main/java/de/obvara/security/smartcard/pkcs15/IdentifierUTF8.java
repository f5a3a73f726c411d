package de.obvara.security.smartcard.pkcs15;

import java.nio.charset.StandardCharsets;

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
		// Encodes with UTF-8 regardless of the platform default charset.
		return getStringValue().getBytes(StandardCharsets.UTF_8);
	}

	@Override
	protected void toStringPrimitive(StringBuilder builder, int indent) {
		builder.append("'" + getStringValue() + "'");
	}
}
