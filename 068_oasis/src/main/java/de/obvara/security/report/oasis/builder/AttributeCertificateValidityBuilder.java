/*
 * Builds the verification-report entry for one attribute certificate from its validation state.
 * getResult fills the entry in a fixed sequence: first an identifier made of holder, issuer and
 * serial number, then the optional Base64 value and parsed content, then the signature result and
 * the certification path result. Each of those parts is built by its own builder, and all of them
 * share this builder's context. Two context switches decide whether the value and the content are
 * produced; when a switch is off, that field stays null. Every helper reads the certificate
 * through getAttributeCertificate, which casts the certificate held by the state.
 */
package de.obvara.security.report.oasis.builder;

import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509CertificateReference;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSSignature;
import de.obvara.tools.encoding.Base64;

import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.CertificateEncodingException;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.AttrCertIDType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.AttributeCertificateContentType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.AttributeCertificateValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.CertificatePathValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.EntityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.SignatureValidityType;

class AttributeCertificateValidityBuilder extends
		AbstractBuilder<AttributeCertificateValidityType> {

    /**
     * Validation state of the attribute certificate; it supplies the certificate, the signature
     * state and the input for path validation.
     */
    private final IVSCertificate attributeCertState;

    public AttributeCertificateValidityBuilder(
            VerificationReportBuilderContext context,
            IVSCertificate attributeCertState) {
        super(context);
        this.attributeCertState = attributeCertState;
    }

    /**
     * Returns the encoded certificate as Base64 bytes, but only when the context asks for
     * certificate values. An encoding failure is wrapped in an IOException and passed to the
     * context's handler, and the value is then left null so that the rest of the entry is still
     * built.
     */
    private byte[] createAttribbuteCertificateValue() {
        if (!getContext().isIncludeCertificateValues()) {
            return null;
        }
        try {
            return Base64.encode(getAttributeCertificate().getEncoded());
        } catch (CertificateEncodingException e) {
            IOException ioe = new IOException(e.getLocalizedMessage(), e);
            getContext().handleIOException(ioe);
            return null;
        }
    }

    private AttributeCertificateContentType createAttributeCertificateContent()
            throws BuilderException {
        // Expanding the content is opt-in; when it is off, the report carries no parsed content
        // element for this certificate.
        if (!getContext().isExpandBinaryValues()) {
            return null;
        }
        return new AttributeCertificateContentBuilder(getContext(),
                attributeCertState).getResult();
    }

    private AttrCertIDType createAttributeCertificateIdentifier()
            throws BuilderException {
        // The identifier combines holder, issuer and serial number, so each of the two entity
        // helpers runs once for every entry built.
        AttrCertIDType attrCertId = DssVrOF.createAttrCertIDType();
        attrCertId.setHolder(createHolder());
        attrCertId.setIssuer(createIssuer());
        attrCertId.setSerialNumber(getAttributeCertificate().getSerialNumber());
        return attrCertId;
    }

    private CertificatePathValidityType createCertificatePathValidity()
            throws BuilderException {
        // Path validity is built for this certificate's own state, with false passed as the extra
        // constructor argument.
        return new CertificatePathValidityBuilder(getContext(),
                this.attributeCertState, false).getResult();
    }

    private EntityType createHolder() throws BuilderException {
        EntityType holderEntity = DssVrOF.createEntityType();
        IX509CertificateReference holderRef = getAttributeCertificate()
                .getSubject();
        // A base certificate ID needs both a serial number and an issuer name. If either is null,
        // only the name is set when a subject principal exists. For example, a reference with a
        // subject principal but no serial yields an entity that carries only Name; with neither,
        // the entity is empty but not null.
        if (holderRef.getSerialNumber() != null
                && holderRef.getIssuerX500Principal() != null) {
            BigInteger serialNumber = holderRef.getSerialNumber();
            String issuerName = holderRef.getIssuerX500Principal().toString();
            holderEntity.setBaseCertificateID(new X509IssuerSerialBuilder(
                    getContext(), issuerName, serialNumber).getResult());
        }
        if (holderRef.getSubjectX500Principal() != null) {
            holderEntity.setName(holderRef.getSubjectX500Principal().toString());
        }
        return holderEntity;
    }

    private EntityType createIssuer() throws BuilderException {
        EntityType issuerEntity = DssVrOF.createEntityType();
        IX509CertificateReference issuerRef = getAttributeCertificate()
                .getIssuer();
        // The same rule as in createHolder, applied here to the issuer reference of the attribute
        // certificate.
        if (issuerRef.getSerialNumber() != null
                && issuerRef.getIssuerX500Principal() != null) {
            BigInteger serialNumber = issuerRef.getSerialNumber();
            String issuerName = issuerRef.getIssuerX500Principal().toString();
            issuerEntity.setBaseCertificateID(new X509IssuerSerialBuilder(
                    getContext(), issuerName, serialNumber).getResult());
        }
        if (issuerRef.getSubjectX500Principal() != null) {
            issuerEntity.setName(issuerRef.getSubjectX500Principal().toString());
        }
        return issuerEntity;
    }

    private SignatureValidityType createSignatureOK() throws BuilderException {
        // The signature result comes from the signature state recorded during validation, so
        // nothing is verified again here.
        IVSSignature signatureState = this.attributeCertState
                .getSignatureState();
        return new SignatureValidityBuilder(getContext(), signatureState)
                .getResult();
    }

    /**
     * The cast throws ClassCastException if the state holds a certificate that is not an attribute
     * certificate, so callers must pass states of attribute certificates only.
     */
    protected IX509AttributeCertificate getAttributeCertificate() {
        return (IX509AttributeCertificate) this.attributeCertState
                .getX509Certificate();
    }

    @Override
	public AttributeCertificateValidityType getResult()
            throws BuilderException {
        AttributeCertificateValidityType validity = DssVrOF
                .createAttributeCertificateValidityType();
        // The identifier is built first. A BuilderException from the holder or the issuer aborts
        // the entry before any other part is created.
        validity.setAttributeCertificateIdentifier(createAttributeCertificateIdentifier());
        validity.setAttributeCertificateValue(createAttribbuteCertificateValue());
        validity.setAttributeCertificateContent(createAttributeCertificateContent());
        validity.setSignatureOK(createSignatureOK());
        validity.setCertificatePathValidity(createCertificatePathValidity());
        return validity;
    }
}
