/*
 * Abstract base that SignedPropertyEncoder extends; it declares no members of its own.
 */
package de.obvara.security.method.xml.attribute.encoder;

public abstract class CommonQualifyingPropertyEncoder implements IQualifyingPropertyEncoder {

	
	
}
