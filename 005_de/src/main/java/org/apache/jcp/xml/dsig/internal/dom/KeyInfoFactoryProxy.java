/*
 * Provides a base KeyInfoFactory that forwards every factory, unmarshalling and feature call
 * unchanged to a wrapped factory. Each call reaches the target through getImpl, so a subclass can
 * change behaviour by overriding single methods or getImpl itself.
 */
package org.apache.jcp.xml.dsig.internal.dom;

import java.math.BigInteger;
import java.security.KeyException;
import java.security.PublicKey;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.KeyName;
import javax.xml.crypto.dsig.keyinfo.KeyValue;
import javax.xml.crypto.dsig.keyinfo.PGPData;
import javax.xml.crypto.dsig.keyinfo.RetrievalMethod;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.keyinfo.X509IssuerSerial;

/**
 * A {@link KeyInfoFactory} that delegates all calls to a wrapped
 * {@link KeyInfoFactory}.
 */
public abstract class KeyInfoFactoryProxy extends KeyInfoFactory {

	/**
	 * Set once in the constructor without a null check; a null value only fails later, when a
	 * forwarded call is made.
	 */
	private final KeyInfoFactory impl;

	protected KeyInfoFactoryProxy(KeyInfoFactory impl) {
		this.impl = impl;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public KeyInfo newKeyInfo(List content) {
		// Like every method here, it calls getImpl() instead of reading impl directly, so an
		// overriding getImpl redirects all calls together.
		return getImpl().newKeyInfo(content);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public KeyInfo newKeyInfo(List content, String id) {
		return getImpl().newKeyInfo(content, id);
	}

	@Override
	public KeyName newKeyName(String name) {
		return getImpl().newKeyName(name);
	}

	@Override
	public KeyValue newKeyValue(PublicKey key) throws KeyException {
		return getImpl().newKeyValue(key);
	}

	@Override
	public PGPData newPGPData(byte[] keyId) {
		return getImpl().newPGPData(keyId);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public PGPData newPGPData(byte[] keyId, byte[] keyPacket, List other) {
		return getImpl().newPGPData(keyId, keyPacket, other);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public PGPData newPGPData(byte[] keyPacket, List other) {
		return getImpl().newPGPData(keyPacket, other);
	}

	@Override
	public RetrievalMethod newRetrievalMethod(String uri) {
		return getImpl().newRetrievalMethod(uri);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public RetrievalMethod newRetrievalMethod(String uri, String type,
			List transforms) {
		return getImpl().newRetrievalMethod(uri, type, transforms);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public X509Data newX509Data(List content) {
		return getImpl().newX509Data(content);
	}

	@Override
	public X509IssuerSerial newX509IssuerSerial(String issuerName,
			BigInteger serialNumber) {
		return getImpl().newX509IssuerSerial(issuerName, serialNumber);
	}

	/**
	 * Feature support is whatever the wrapped factory reports, since the proxy adds no features of
	 * its own.
	 */
	@Override
	public boolean isFeatureSupported(String feature) {
		return getImpl().isFeatureSupported(feature);
	}

	@Override
	public URIDereferencer getURIDereferencer() {
		return getImpl().getURIDereferencer();
	}

	@Override
	public KeyInfo unmarshalKeyInfo(XMLStructure xmlStructure)
			throws MarshalException {
		return getImpl().unmarshalKeyInfo(xmlStructure);
	}

	/**
	 * Returns the factory given to the constructor; subclasses may override it to choose the
	 * target on each call.
	 */
	protected KeyInfoFactory getImpl() {
		return this.impl;
	}
}
