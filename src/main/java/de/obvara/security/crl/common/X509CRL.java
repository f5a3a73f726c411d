/*
 * Turns a Bouncy Castle CertificateList into the JCA CRL that X509JDKCRL wraps, by DER-encoding it
 * and parsing the bytes with an X.509 certificate factory.
 */
package de.obvara.security.crl.common;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.NoSuchProviderException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.x509.CertificateList;

/**
 * An {@link de.obvara.security.crl.IX509CRL} read from its ASN.1 structure.
 */
public class X509CRL extends X509JDKCRL {

	public X509CRL(CertificateList certificateList) throws CRLException {
		super();
		try {
			CertificateFactory factory;
			try {
				// Prefers the provider registered as "BC" and falls back to the default X.509
				// factory when it is not installed.
				factory = CertificateFactory.getInstance("X.509", "BC");
			} catch (NoSuchProviderException e) {
				factory = CertificateFactory.getInstance("X.509");
			}
			setJavaCRL((java.security.cert.X509CRL) factory.generateCRL(new ByteArrayInputStream(certificateList
					.getEncoded(ASN1Encoding.DER))));
		} catch (CertificateException | IOException e) {
			// Encoding and parsing failures both surface as CRLException, the one checked
			// exception the constructor declares.
			throw new CRLException(e);
		}
	}
}
