/*
 * Builds the package's certificate and CRL objects from streams or JDK objects, and the
 * constructor passes each new instance to X509CertificateFactory.set. createCertificate first
 * tries a public-key certificate through a JDK CertificateFactory. If that fails, it replays the
 * bytes already consumed, followed by the rest of the stream, into the attribute-certificate
 * parser. createCRL parses directly with Bouncy Castle ASN.1 and falls back to the JDK factory
 * with the same replay; that JDK factory is created lazily and cached in a field.
 */
package de.obvara.security.certificate.common;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.x509.attr.AttributeCertificate;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificateFactory;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.certificate.attribute.X509V1AttributeCertificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.common.X509CRL;
import de.obvara.security.crl.common.X509JDKCRL;
import de.obvara.tools.stream.ConcatInputStream;
import de.obvara.tools.stream.LogInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchProviderException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.CertificateList;

/**
 * A builder for X509 certificates, CRLs and attribute certificates.
 */
public class DefaultX509CertificateFactory implements IX509CertificateFactory {

	/*
	 * constructor
	 */
	public DefaultX509CertificateFactory() {
		super();
		X509CertificateFactory.set(this);
	}

	/**
	 * Null until getFactory first runs, then reused for every later parse; nothing synchronizes
	 * its creation.
	 */
	private CertificateFactory factory;

	@Override
	public IX509AttributeCertificate createAttributeCertificate(InputStream in)
			throws CertificateException {
		AttributeCertificate certificate;
		try {
			// FACTORY is cast to the raw factory type so it fits the create signature; read
			// failures become a CertificateException.
			certificate = (AttributeCertificate) ASN1BasedTools.create(
					(ASN1Based.Factory) AttributeCertificate.FACTORY, in);
		} catch (IOException e) {
			throw new CertificateException(e);
		}
		return new X509V1AttributeCertificate(certificate);
	}

	@Override
	public IX509Certificate createCertificate(InputStream in)
			throws CertificateException {
		// we cannot get a marker from the stream because we are too late
		// in the input stream to mark(). so collect data while reading.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Every byte the public-key parser consumes is copied into baos, and an exception of any
		// kind, not only a CertificateException, triggers the fallback.
		LogInputStream logIn = new LogInputStream(in, baos);
		try {
			return createPublicKeyCertificate(logIn);
		} catch (Exception e) {
			// Replays the consumed bytes ahead of the unread rest, so the attribute parser sees
			// the whole encoding from its first byte; if that parse fails too, its exception
			// propagates and the first failure is dropped.
			ConcatInputStream all = new ConcatInputStream();
			all.addInput(new ByteArrayInputStream(baos.toByteArray()));
			all.addInput(in);
			return createAttributeCertificate(all);
		}
	}

	@Override
	public IX509CRL createCRL(InputStream in) throws CRLException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		LogInputStream logIn = new LogInputStream(in, baos);
		// Records the bytes read so the fallback branch can replay them.
		ASN1InputStream oIn = new ASN1InputStream(logIn);
		ASN1Primitive object;
		try {
			// A read error here fails immediately with a CRLException, with no fallback.
			object = oIn.readObject();
		} catch (IOException e) {
			throw new CRLException(e);
		}
		CertificateList certificateList;
		try {
			// getInstance throws IllegalArgumentException when the object read is not a
			// CertificateList structure, which is the only case that takes the fallback.
			certificateList = CertificateList.getInstance(object);
		} catch (IllegalArgumentException ex) {
			// reparse the data read so far plus the rest via the certificate factory
			ConcatInputStream all = new ConcatInputStream();
			all.addInput(new ByteArrayInputStream(baos.toByteArray()));
			all.addInput(in);
			// The JDK factory parses the replayed input and re-encodes it, and those bytes are
			// then read again as ASN.1.
			byte[] reparsed = getCRLBytes(all);
			ASN1InputStream reoIn = new ASN1InputStream(reparsed);
			try {
				object = reoIn.readObject();
				certificateList = CertificateList.getInstance(object);
			} catch (IOException | IllegalArgumentException e) {
				throw new CRLException(e);
			}
		}
		return new X509CRL(certificateList);
	}

	@Override
	public IX509CRL createCRL(java.security.cert.X509CRL x509CRL) {
		if (x509CRL == null) {
			return null;
		}
		try {
			// Round-trips through the encoded form; if that fails, including in getEncoded, the
			// JDK object is wrapped in X509JDKCRL instead.
			return createCRL(new ByteArrayInputStream(x509CRL.getEncoded()));
		} catch (CRLException e) {
			return new X509JDKCRL(x509CRL);
		}
	}

	@Override
	public IX509PublicKeyCertificate createPublicKeyCertificate(InputStream in)
			throws CertificateException {
		CertificateFactory fac = getFactory();
		try {
			// A result that is not an X509Certificate fails the cast and is wrapped as a
			// CertificateException below, whereas a CertificateException passes through unchanged.
			X509Certificate certificate = (X509Certificate) fac
					.generateCertificate(in);
			if (certificate == null) {
				throw new CertificateException("Error parsing certificate");
			}
			return new X509V3PublicKeyCertificate(certificate);
		} catch (CertificateException e) {
			throw e;
		} catch (Exception e) {
			throw new CertificateException(e);
		}
	}

	@Override
	public IX509PublicKeyCertificate createPublicKeyCertificate(
			X509Certificate x509Certificate) {
		if (x509Certificate == null) {
			return null;
		}
		return new X509V3PublicKeyCertificate(x509Certificate);
	}

	protected byte[] getCRLBytes(InputStream in) throws CRLException {
		CertificateFactory fac;
		try {
			// A failure to obtain the factory is re-expressed as a CRLException to fit this
			// method's signature.
			fac = getFactory();
		} catch (CertificateException e) {
			throw new CRLException(e);
		}
		try {
			java.security.cert.X509CRL x509Crl = (java.security.cert.X509CRL) fac
					.generateCRL(in);
			if (x509Crl == null) {
				throw new CRLException("unparseable CRL");
			}
			return x509Crl.getEncoded();
		} catch (CRLException e) {
			throw e;
		} catch (Exception e) {
			throw new CRLException(e);
		}
	}

	protected CertificateFactory getFactory() throws CertificateException {
		if (factory == null) {
			try {
				// Prefers the Bouncy Castle provider "BC" and uses the default provider only when
				// "BC" is not registered.
				factory = CertificateFactory.getInstance("X509", "BC");
			} catch (NoSuchProviderException e) {
				factory = CertificateFactory.getInstance("X509");
			}
		}
		return factory;
	}

}
