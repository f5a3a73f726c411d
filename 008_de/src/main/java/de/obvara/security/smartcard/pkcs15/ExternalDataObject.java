/*
 * Concrete data object type that only supplies its own factory.
 */
package de.obvara.security.smartcard.pkcs15;

/**
 * A pkcs #15 ExternalDataObject.
 * 
 */
public class ExternalDataObject extends DataObject {

	static class Factory extends DataObject.Factory<ExternalDataObject> {
	}

	public static final Factory FACTORY = new Factory();

}
