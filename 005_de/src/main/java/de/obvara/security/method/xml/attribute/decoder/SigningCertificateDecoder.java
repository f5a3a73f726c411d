/*
 * Decodes a signing-certificate property element into an attribute that holds one entry for each
 * Cert element inside it. decodeAttribute walks the Cert elements. For each one it reads the
 * digest through the shared XMLDSig marshaller and reads the issuer name and serial number through
 * loadX509IssuerSerial, then combines the three into a SigningCertificate. A missing required
 * child element aborts the whole decode with an IOException. getNodePath and getOID supply the two
 * keys under which WellKnownAttributes registers and finds this decoder.
 */
package de.obvara.security.method.xml.attribute.decoder;

import de.obvara.security.method.xml.common.XMLDSigMarshaller;
import de.obvara.security.signature.attribute.ISigningCertificate;
import de.obvara.security.signature.attribute.ISigningCertificateAttribute;
import de.obvara.security.signature.attribute.impl.SigningCertificate;
import de.obvara.security.signature.attribute.impl.SigningCertificateAttribute;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Decoder for attribute
 * /SignedProperties/SignedSignatureProperties/SigningCertificate
 * 
 */
public class SigningCertificateDecoder extends SingleValueXMLAttributeDecoder {

    /**
     * Immutable pair of issuer name and serial number returned by loadX509IssuerSerial. It is a
     * non-static inner class, so every instance is bound to a decoder instance.
     */
    public class X509IssuerSerial {

        private final String issuerName;

        private final BigInteger serialNumber;

        public X509IssuerSerial(String issuerName, BigInteger serialNumber) {
            super();
            // These asserts only run when assertions are enabled. loadX509IssuerSerial throws
            // before constructing when either element is missing, so it never passes null here.
            assert issuerName != null;
            assert serialNumber != null;
            this.issuerName = issuerName;
            this.serialNumber = serialNumber;
        }

        public String getIssuerName() {
            return issuerName;
        }

        public BigInteger getSerialNumber() {
            return serialNumber;
        }
    }

    private static final String NODE_PATH = "SignedProperties/SignedSignatureProperties/SigningCertificate";

    public SigningCertificateDecoder() {
        super();
    }

    @Override
    public ISigningCertificateAttribute decodeAttribute(Element signingCert)
            throws IOException {
        IDigest digest = null;
        X509IssuerSerial x509IssuerSerial = null;
        // getElementsByTagNameNS matches Cert elements in the XAdES namespace at any depth below
        // signingCert, in document order, not only direct children.
        NodeList certNodes = signingCert
                .getElementsByTagNameNS(
                        "http://uri.etsi.org/01903/v1.3.2#", "Cert"); //$NON-NLS-1$ //$NON-NLS-2$
        int numNodes = certNodes.getLength();
        // With no Cert element the method returns null rather than an empty attribute, so callers
        // must handle null.
        if (numNodes == 0) {
            return null;
        }
        List<ISigningCertificate> signingCerts = new ArrayList<ISigningCertificate>(
                numNodes);
        // Each Cert yields exactly one entry, so two Cert elements produce a two-element array in
        // document order.
        for (int i = 0; i < certNodes.getLength(); i++) {
            Element cert = (Element) certNodes.item(i);
            NodeList certDigestNodes = cert
                    .getElementsByTagNameNS(
                            "http://uri.etsi.org/01903/v1.3.2#", "CertDigest"); //$NON-NLS-1$ //$NON-NLS-2$
            // Only the first CertDigest under a Cert is used. A Cert without one fails the whole
            // attribute, and entries already built are discarded.
            if (certDigestNodes.getLength() > 0) {
                digest = XMLDSigMarshaller.get().decodeDigestAlgAndValue(
                        (Element) certDigestNodes.item(0));
            } else {
                throw new IOException("element 'CertDigest' is required"); //$NON-NLS-1$
            }
            NodeList issuerSerialNodes = cert
                    .getElementsByTagNameNS(
                            "http://uri.etsi.org/01903/v1.3.2#", "IssuerSerial"); //$NON-NLS-1$ //$NON-NLS-2$
            if (issuerSerialNodes.getLength() > 0) {
                x509IssuerSerial = loadX509IssuerSerial((Element) issuerSerialNodes
                        .item(0));
            } else {
                throw new IOException("element 'IssuerSerial' is required"); //$NON-NLS-1$
            }
            // digest and x509IssuerSerial are reassigned on every pass before this point, so
            // values from an earlier Cert never carry over into this entry.
            SigningCertificate signingCertificate = new SigningCertificate(
                    x509IssuerSerial.getIssuerName(),
                    x509IssuerSerial.getSerialNumber(), digest);
            signingCerts.add(signingCertificate);
        }
        return new SigningCertificateAttribute(signingCerts
                .toArray(new ISigningCertificate[signingCerts.size()]));
    }

    /**
     * The node path and the OID together form the mapping that WellKnownAttributes records when
     * this decoder is registered.
     */
    @Override
    public String getNodePath() {
        return NODE_PATH;
    }

    @Override
    public String getOID() {
        return "1.2.840.113549.1.9.16.2.12"; //$NON-NLS-1$
    }

    /**
     * Reads the X509IssuerName and X509SerialNumber children from the XMLDSig namespace. Both are
     * required, and only the first match of each is read.
     */
    private X509IssuerSerial loadX509IssuerSerial(Element issuerSerial)
            throws IOException {
        String x509IssuerName = null;
        BigInteger x509SerialNumber = null;
        NodeList x509IssuerNameNodes = issuerSerial
                .getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", //$NON-NLS-1$
                        "X509IssuerName"); //$NON-NLS-1$
        if (x509IssuerNameNodes.getLength() > 0) {
            // The issuer name is kept as raw text, including any surrounding whitespace, and is
            // not parsed as an X.500 name.
            x509IssuerName = x509IssuerNameNodes.item(0).getTextContent();
        } else {
            throw new IOException("element 'X509IssuerName' is required"); //$NON-NLS-1$
        }
        NodeList x509SerialNumberNodes = issuerSerial
                .getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", //$NON-NLS-1$
                        "X509SerialNumber"); //$NON-NLS-1$
        if (x509SerialNumberNodes.getLength() > 0) {
            String x509SerialNumberString = x509SerialNumberNodes.item(0)
                    .getTextContent();
            // The text is parsed as a signed decimal integer without trimming. "12345" gives
            // 12345, but surrounding whitespace or hex digits throw NumberFormatException, which
            // is not an IOException.
            x509SerialNumber = new BigInteger(x509SerialNumberString);
        } else {
            throw new IOException("element 'X509SerialNumber' is required"); //$NON-NLS-1$
        }
        return new X509IssuerSerial(x509IssuerName, x509SerialNumber);
    }

}
