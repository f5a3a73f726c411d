/*
 * Abstract secret key object whose factory adds no subtype selection of its own.
 */
package de.obvara.security.smartcard.pkcs15;

/**
 * A PKCS15 Secret key object.
 */
abstract public class SecretKeyObject extends KeyObject {

	static class Factory<T extends SecretKeyObject> extends KeyObject.Factory<T> {

	}

	final static public Factory FACTORY = new Factory();

}
