/*
 * Turns encoded input into certificate and CRL wrappers. Public key certificates and CRLs are
 * parsed by one JCA factory, which is created lazily and kept in a field. Attribute certificates
 * are parsed by a BouncyCastle holder built from the raw bytes. The generic createCertificate
 * buffers the stream so that it can try both kinds in turn.
 */
package de.obvara.security.certificate.common;

import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificateFactory;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.common.X509JDKCRL;
import de.obvara.tools.stream.StreamTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchProviderException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

import org.bouncycastle.cert.X509AttributeCertificateHolder;

/**
 * The default {@link IX509CertificateFactory}: public key certificates and CRLs are parsed by the
 * JCA X.509 certificate factory (BouncyCastle when installed), attribute certificates by
 * BouncyCastle. DER and PEM (Base64) input are accepted for certificates and CRLs.
 */
public class StandardX509CertificateFactory implements IX509CertificateFactory {

	/**
	 * Stays null until getFactory first runs, then is reused by every later parse of this
	 * instance.
	 */
	private CertificateFactory factory;

	public StandardX509CertificateFactory() {
		super();
	}

	@Override
	public IX509AttributeCertificate createAttributeCertificate(InputStream in) throws CertificateException {
		try {
			// The whole stream is read into memory. BouncyCastle reports malformed input as a
			// RuntimeException or an IOException, and both become a CertificateException.
			return new X509BCAttributeCertificate(new X509AttributeCertificateHolder(StreamTools.toByteArray(in)));
		} catch (IOException | RuntimeException e) {
			throw new CertificateException("not an attribute certificate", e);
		}
	}

	/**
	 * The data are read first, so that an attribute certificate can be tried when the data are
	 * no public key certificate.
	 */
	@Override
	public IX509Certificate createCertificate(InputStream in) throws CertificateException {
		byte[] data;
		try {
			data = StreamTools.toByteArray(in);
		} catch (IOException e) {
			throw new CertificateException(e);
		}
		try {
			// The first attempt may consume its stream, so each attempt gets a fresh stream over
			// the same bytes.
			return createPublicKeyCertificate(new ByteArrayInputStream(data));
		} catch (CertificateException e) {
			// If this also fails, its exception is the one thrown, and the public key parse error
			// is dropped.
			return createAttributeCertificate(new ByteArrayInputStream(data));
		}
	}

	@Override
	public IX509CRL createCRL(InputStream in) throws CRLException {
		try {
			X509CRL crl = (X509CRL) getFactory().generateCRL(in);
			// A null result is turned into an exception, so reading from a stream never yields a
			// null CRL.
			if (crl == null) {
				throw new CRLException("no CRL");
			}
			return new X509JDKCRL(crl);
		} catch (CertificateException e) {
			// getFactory can fail with a CertificateException, which is wrapped because this
			// method only declares CRLException.
			throw new CRLException(e);
		}
	}

	@Override
	public IX509CRL createCRL(X509CRL x509CRL) {
		// Null in gives null out, unlike the stream variant, which throws.
		if (x509CRL == null) {
			return null;
		}
		return new X509JDKCRL(x509CRL);
	}

	@Override
	public IX509PublicKeyCertificate createPublicKeyCertificate(InputStream in) throws CertificateException {
		X509Certificate certificate = (X509Certificate) getFactory().generateCertificate(in);
		if (certificate == null) {
			throw new CertificateException("no certificate");
		}
		return new X509V3PublicKeyCertificate(certificate);
	}

	@Override
	public IX509PublicKeyCertificate createPublicKeyCertificate(X509Certificate x509Certificate) {
		if (x509Certificate == null) {
			return null;
		}
		return new X509V3PublicKeyCertificate(x509Certificate);
	}

	/**
	 * Synchronized so that concurrent first calls create a single factory. The "BC" provider is
	 * tried first and the default X.509 factory is used only if BC is not registered. The choice
	 * then holds for the life of the instance.
	 */
	protected synchronized CertificateFactory getFactory() throws CertificateException {
		if (factory == null) {
			try {
				factory = CertificateFactory.getInstance("X.509", "BC");
			} catch (NoSuchProviderException e) {
				factory = CertificateFactory.getInstance("X.509");
			}
		}
		return factory;
	}
}
