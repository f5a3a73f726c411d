/*
 * Expands one certificate from its validation state into report content: version, serial number,
 * signature algorithm, issuer and subject names, validity period and extensions. getResult reads
 * each field from the certificate held by the state, and hands the extensions to ExtensionsBuilder
 * together with the same state.
 */
package de.obvara.security.report.oasis.builder;

import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.method.xml.common.XMLDSigTools;
import de.obvara.security.validation.IVSCertificate;

import java.math.BigInteger;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.CertificateContentType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.ExtensionsType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.ValidityPeriodType;

class CertificateContentBuilder extends AbstractBuilder<CertificateContentType> {

    /**
     * Validation state that supplies the certificate and is passed on to ExtensionsBuilder.
     */
    private final IVSCertificate certificateState;

    public CertificateContentBuilder(VerificationReportBuilderContext context,
            IVSCertificate certificateState) {
        super(context);
        this.certificateState = certificateState;
    }

    private ExtensionsType createExtensions() throws BuilderException {
        return new ExtensionsBuilder(getContext(), getCertificate(),
                this.certificateState).getResult();
    }

    /**
     * The signature OID is split into JCA encryption and hash names, and these are matched against
     * the XML-DSig signature algorithms. The name of the match is returned, or null when nothing
     * matches, in which case the report omits the algorithm.
     */
    private String createSignatureAlgorithm() {
        String jcaEnc = SignatureAlgorithm
                .getEncryptionAlgorithmName(getCertificate().getSigAlgOID());
        String jcaDigest = SignatureAlgorithm
                .getHashAlgorithmName(getCertificate().getSigAlgOID());
        SignatureAlgorithm algorithm = XMLDSigTools.searchSignatureAlgorithm(
                alg -> jcaEnc.equals(alg.getEncryptionAlgorithm().getName()),
                alg -> jcaDigest.equals(alg.getDigestAlgorithm().getName()));
        return algorithm == null ? null : algorithm.getName();
    }

    private ValidityPeriodType createValidityPeriod() throws BuilderException {
        ValidityPeriodType validityPeriod = DssVrOF
                .createValidityPeriodType();
        // The end of the validity period is set before its start; the order has no effect, because
        // both are independent fields of the period.
        validityPeriod.setNotAfter(toXMLGregorianCalender(getCertificate()
                .getNotAfter()));
        validityPeriod.setNotBefore(toXMLGregorianCalender(getCertificate()
                .getNotBefore()));
        return validityPeriod;
    }

    private BigInteger createVersion() {
        // The int version from the certificate is widened to the BigInteger the schema expects.
        return BigInteger.valueOf(getCertificate().getVersion());
    }

    /**
     * Every field is read through this accessor, so all of them come from the one certificate held
     * by the state.
     */
    protected IX509Certificate getCertificate() {
        return this.certificateState.getX509Certificate();
    }

    @Override
	public CertificateContentType getResult() throws BuilderException {
        CertificateContentType certificateContent = DssVrOF
                .createCertificateContentType();
        certificateContent.setVersion(createVersion());
        certificateContent.setSerialNumber(getCertificate().getSerialNumber());
        certificateContent.setSignatureAlgorithm(createSignatureAlgorithm());
        // Issuer and subject are written as the principals' toString forms, without any further
        // normalisation.
        certificateContent.setIssuer(getCertificate().getIssuerX500Principal()
                .toString());
        certificateContent.setSubject(getCertificate()
                .getSubjectX500Principal().toString());
        certificateContent.setValidityPeriod(createValidityPeriod());
        certificateContent.setExtensions(createExtensions());
        return certificateContent;
    }
}
