/*
 * Marks its subclasses as signed qualifying properties by returning true from isSignedProperty.
 */
package de.obvara.security.method.xml.attribute.encoder;

public abstract class SignedPropertyEncoder 
extends CommonQualifyingPropertyEncoder {

	@Override
	public boolean isSignedProperty() {
		return true;
	}


}
