/*
 * Converts a signing-certificate attribute into a XAdES CertIDList, with one CertID per referenced
 * signing certificate, in the order the attribute returns them. Each CertID pairs an issuer/serial
 * element, built by X509IssuerSerialBuilder, with the digest algorithm and the digest value
 * carried by the attribute.
 */
package de.obvara.security.report.oasis.builder;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.method.xml.common.XMLDSigTools;
import de.obvara.security.signature.attribute.ISigningCertificate;
import de.obvara.security.signature.attribute.ISigningCertificateAttribute;

import org.etsi.uri._01903.v1_3.CertIDListType;
import org.etsi.uri._01903.v1_3.CertIDType;
import org.etsi.uri._01903.v1_3.DigestAlgAndValueType;
import org.w3._2000._09.xmldsig.DigestMethodType;
import org.w3._2000._09.xmldsig.X509IssuerSerialType;

class AttributeSigningCertificateBuilder extends
		AbstractBuilder<CertIDListType> {

    /**
     * Source of the referenced signing certificates; it must not be null, because getResult
     * iterates over it directly.
     */
    private final ISigningCertificateAttribute signingCertificateAttribute;

    public AttributeSigningCertificateBuilder(
            VerificationReportBuilderContext context,
            ISigningCertificateAttribute signingCertificateAttribute) {
        super(context);
        this.signingCertificateAttribute = signingCertificateAttribute;
    }

    private DigestAlgAndValueType createDigestAlgAndValue(ISigningCertificate cert) {
        DigestAlgAndValueType digestAlgAndValue = XadesOF
                .createDigestAlgAndValueType();
        // The digest name is mapped in two steps: first to an OID, then to an XML-DSig digest
        // algorithm whose name is used as the algorithm URI.
        String digestAlgoName = cert.getDigest().getAlgorithmName();
        String digestAlgoOID = DigestAlgorithm.lookupOID(digestAlgoName);
        String digestAlgoURI = XMLDSigTools.lookupDigestAlgorithm(digestAlgoOID)
                .getName();
        DigestMethodType digestMethod = XmlDSigOF.createDigestMethodType();
        digestMethod.setAlgorithm(digestAlgoURI);
        digestAlgAndValue.setDigestMethod(digestMethod);
        // The digest value is the digest bytes carried in the attribute, Base64-encoded on
        // marshalling. It is not recomputed here.
        digestAlgAndValue.setDigestValue(cert.getDigest()
                .getBytes());
        return digestAlgAndValue;
    }

    private X509IssuerSerialType createIssuerSerial(ISigningCertificate cert)
            throws BuilderException {
        // Issuer name and serial number are taken as recorded in the attribute, not read from a
        // resolved certificate.
        return new X509IssuerSerialBuilder(getContext(), cert.getIssuerName(),
                cert.getSerialNumber()).getResult();
    }

    private CertIDType createPropertySigningCertificateCertID(
            ISigningCertificate cert) throws BuilderException {
        CertIDType certID = XadesOF.createCertIDType();
        // Issuer/serial is built before the digest, so a BuilderException from it stops this
        // CertID before any digest lookup happens.
        certID.setIssuerSerial(createIssuerSerial(cert));
        certID.setCertDigest(createDigestAlgAndValue(cert));
        return certID;
    }

    @Override
	public CertIDListType getResult() throws BuilderException {
        CertIDListType signingCertificate = XadesOF
                .createCertIDListType();
        // An attribute without signing certificates yields an empty list, not null.
        for (ISigningCertificate cert : this.signingCertificateAttribute
                .getSigningCertificates()) {
            signingCertificate.getCert().add(
                    createPropertySigningCertificateCertID(cert));
        }
        return signingCertificate;
    }
}
