/*
 * Holds a certificate and, optionally, a private key. The public key is read from the certificate,
 * and the chain is built as a one-element array holding that certificate.
 */
package de.obvara.security.privatekey;

import de.obvara.security.certificate.IX509PublicKeyCertificate;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Represents a pair of a private key and a matching certificate including the
 * public key.
 * 
 */

public class KeyCertificatePair {

	private PrivateKey privateKey;

	private IX509PublicKeyCertificate certificate;

	/**
	 * This constructor leaves privateKey null, so getPrivateKey returns null for pairs built with
	 * it.
	 */
	public KeyCertificatePair(IX509PublicKeyCertificate certificate) {
		super();
		this.certificate = certificate;
	}

	public KeyCertificatePair(PrivateKey privateKey,
			IX509PublicKeyCertificate certificate) {
		super();
		this.certificate = certificate;
		this.privateKey = privateKey;
	}

	public IX509PublicKeyCertificate getCertificate() {
		return certificate;
	}

	/**
	 * A new array is created on every call, so callers can change it without affecting this pair.
	 */
	public IX509PublicKeyCertificate[] getCertificateChain() {
		return new IX509PublicKeyCertificate[] { getCertificate() };
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	/**
	 * The certificate is read on each call, so a pair built with a null certificate throws
	 * NullPointerException here.
	 */
	public PublicKey getPublicKey() {
		return certificate.getPublicKey();
	}

}
