/*
 * Builds wrappers for public key certificates, attribute certificates and CRLs from encoded input.
 * Public key certificates and the CRL fallback go through a JCA CertificateFactory, created once
 * by getFactory and then reused. Attribute certificates and CRLs are otherwise read with the
 * project's own ASN.1 parsers. Both createCertificate and createCRL copy the bytes their first
 * attempt reads, so that a second parser can start from the beginning of the same input.
 */
package de.obvara.security.certificate.common;

import de.obvara.asn1.basic.WrappedASN1Object;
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
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.x509.CertificateList;

/**
 * The default factory for certificates and CRLs.
 */
public class DefaultX509CertificateFactory implements IX509CertificateFactory {

    /**
     * Null until the first getFactory call; after that, both certificate and CRL parsing use this
     * same instance.
     */
    private java.security.cert.CertificateFactory factory;

    public DefaultX509CertificateFactory() {
        super();
        // Each construction passes the new instance to X509CertificateFactory.set.
        X509CertificateFactory.set(this);
    }

    public IX509AttributeCertificate createAttributeCertificate(
            InputStream inputStream) throws CertificateException {
        AttributeCertificate delegate;
        try {
            // A parse failure arrives as IOException and is wrapped, so callers only ever see
            // CertificateException.
            delegate = (AttributeCertificate) AttributeCertificate.FACTORY
                    .create(inputStream);
        } catch (IOException e) {
            throw new CertificateException(e);
        }
        return new X509V1AttributeCertificate(delegate);
    }

    public IX509Certificate createCertificate(InputStream inputStream)
            throws CertificateException {
        // bufferStream collects what logStream reads during the first attempt, so those bytes can
        // be replayed below.
        ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
        LogInputStream logStream = new LogInputStream(inputStream,
                bufferStream);
        // Any exception, runtime ones included, leads to the attribute certificate attempt, and
        // the first error is dropped. A failure the caller sees therefore comes from the second
        // parser.
        try {
            return createPublicKeyCertificate(logStream);
        } catch (Exception e) {
            // not a public key certificate, retry as attribute certificate
        }
        // The consumed prefix is replayed first, then the rest of the original stream, so the
        // second parser reads the same byte sequence from the start.
        ConcatInputStream inputs = new ConcatInputStream();
        inputs
                .addInput(new ByteArrayInputStream(bufferStream.toByteArray()));
        inputs.addInput(inputStream);
        return createAttributeCertificate(inputs);
    }

    public IX509CRL createCRL(InputStream inputStream) throws CRLException {
        CertificateList delegate;
        ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
        LogInputStream logStream = new LogInputStream(inputStream,
                bufferStream);
        ASN1InputStream asn1InputStream = new ASN1InputStream(logStream);
        DERObject derObject;
        try {
            // Exactly one ASN.1 object is read; a read error fails at once, with no fallback.
            derObject = asn1InputStream.readObject();
        } catch (IOException e) {
            throw new CRLException(e);
        }
        try {
            // getInstance throws IllegalArgumentException when the object does not have the
            // CertificateList structure; only that case takes the fallback.
            delegate = CertificateList.getInstance(derObject);
        } catch (IllegalArgumentException e) {
            // try to read as X509CRL
            ConcatInputStream inputs = new ConcatInputStream();
            inputs.addInput(new ByteArrayInputStream(bufferStream
                    .toByteArray()));
            inputs.addInput(inputStream);

            // The JCA factory parses the replayed input and hands back its DER encoding, which is
            // then read again as a CertificateList.
            byte[] data = getCRLBytes(inputs);
            ASN1InputStream aIn = new ASN1InputStream(data);
            try {
                derObject = aIn.readObject();
                delegate = CertificateList.getInstance(derObject);
            } catch (IOException | IllegalArgumentException ee) {
                throw new CRLException(ee);
            }
        }
        return new X509CRL(delegate);
    }

    public IX509CRL createCRL(java.security.cert.X509CRL crl) {
        // Null in gives null out.
        if (crl == null) {
            return null;
        }
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(crl
                    .getEncoded());
            // A CRL the project's parser rejects, or whose getEncoded fails, is still returned,
            // wrapped directly as X509JDKCRL.
            return createCRL(in);
        } catch (CRLException e) {
            // fall back to the JDK CRL wrapper
        }
        return new X509JDKCRL(crl);
    }

    public IX509PublicKeyCertificate createPublicKeyCertificate(
            InputStream inputStream) throws CertificateException {
        CertificateFactory factory = getFactory();
        try {
            X509Certificate cert = (X509Certificate) factory
                    .generateCertificate(inputStream);
            // A null result is turned into an error, so callers never receive a wrapper around
            // null.
            if (cert == null) {
                throw new CertificateException("Error parsing certificate");
            }
            return new X509V3PublicKeyCertificate(cert);
        } catch (CertificateException e) {
            throw e;
        } catch (Exception e) {
            throw new CertificateException(e);
        }
    }

    public IX509PublicKeyCertificate createPublicKeyCertificate(
            X509Certificate aCertificate) {
        // Null passes through as null.
        if (aCertificate == null) {
            return null;
        }
        return new X509V3PublicKeyCertificate(aCertificate);
    }

    /**
     * Returns the DER encoding of whatever CRL the JCA factory parses; a getFactory failure is
     * rewrapped as CRLException.
     */
    protected byte[] getCRLBytes(InputStream inputStream)
            throws CRLException {
        CertificateFactory factory;
        try {
            factory = getFactory();
        } catch (CertificateException e) {
            throw new CRLException(e);
        }
        try {
            java.security.cert.X509CRL crl = (java.security.cert.X509CRL) factory
                    .generateCRL(inputStream);
            if (crl == null) {
                throw new CRLException("unparseable CRL");
            }
            return crl.getEncoded();
        } catch (CRLException e) {
            throw e;
        } catch (Exception e) {
            throw new CRLException(e);
        }
    }

    protected java.security.cert.CertificateFactory getFactory()
            throws CertificateException {
        // Prefers the "BC" provider and falls back to the default X509 factory when that provider
        // is not installed. Either result is cached.
        if (factory == null) {
            try {
                factory = java.security.cert.CertificateFactory.getInstance(
                        "X509", "BC");
            } catch (NoSuchProviderException e) {
                factory = java.security.cert.CertificateFactory
                        .getInstance("X509");
            }
        }
        return factory;
    }

    protected WrappedASN1Object readObject(byte[] data) throws IOException {
        return readObject(new ByteArrayInputStream(data));
    }

    /**
     * Reads one ASN.1 object from the stream and wraps it with WrappedASN1Object.create.
     */
    protected WrappedASN1Object readObject(InputStream intputStream)
            throws IOException {
        ASN1InputStream in = new ASN1InputStream(intputStream);
        return WrappedASN1Object.create(in.readObject());
    }
}
