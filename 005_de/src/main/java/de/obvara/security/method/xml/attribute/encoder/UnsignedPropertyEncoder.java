/*
 * Abstract base for property encoders that report isSignedProperty as false.
 */
package de.obvara.security.method.xml.attribute.encoder;

public abstract class UnsignedPropertyEncoder extends CommonQualifyingPropertyEncoder {

	public UnsignedPropertyEncoder() {
		super();
	}

	@Override
	public boolean isSignedProperty() {
		return false;
	}
}
