/*
 * Builds the report entry for one CRL reached through a CRL request state. The entry holds an
 * identifier, an optional Base64 value, optional parsed content, a signature result and a path
 * result for the certificate state attached to the request. The context switches for revocation
 * values and for binary expansion control the two optional parts, which stay null when a switch is
 * off.
 */
package de.obvara.security.report.oasis.builder;

import de.obvara.security.crl.IX509CRL;
import de.obvara.security.validation.IVSCRLRequest;
import de.obvara.tools.encoding.Base64;

import java.io.IOException;
import java.security.cert.CRLException;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.CRLContentType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.CRLValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.CertificatePathValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.SignatureValidityType;

import org.etsi.uri._01903.v1_3.CRLIdentifierType;

class CRLValidityBuilder extends AbstractBuilder<CRLValidityType> {

    /**
     * Request state that supplies the CRL, its signature state and the certificate state used for
     * path validation.
     */
    private final IVSCRLRequest crlRequestState;

    public CRLValidityBuilder(VerificationReportBuilderContext context,
            IVSCRLRequest crlRequestState) {
        super(context);
        this.crlRequestState = crlRequestState;
    }

    private CertificatePathValidityType createCertificatePathValidity()
            throws BuilderException {
        // Path validity is built for the certificate state the request carries, through the
        // two-argument constructor.
        return new CertificatePathValidityBuilder(getContext(),
                this.crlRequestState.getCertificateState()).getResult();
    }

    private CRLContentType createCRLContent() throws BuilderException {
        if (!getContext().isExpandBinaryValues()) {
            return null;
        }
        return new CRLContentBuilder(getContext(), this.crlRequestState)
                .getResult();
    }

    private CRLIdentifierType createCRLIdentifier() throws BuilderException {
        // The identifier carries only the issuer name, with thisUpdate as its issue time; no CRL
        // number is set.
        CRLIdentifierType crlIdentifier = XadesOF.createCRLIdentifierType();
        crlIdentifier.setIssuer(getCRL().getIssuerX500Principal().toString());
        crlIdentifier.setIssueTime(toXMLGregorianCalender(getCRL()
                .getThisUpdate()));
        return crlIdentifier;
    }

    /**
     * Returns the encoded CRL as Base64 bytes when revocation values are requested. A CRLException
     * is wrapped in an IOException and passed to the context's handler, and the method then falls
     * through to return null.
     */
    private byte[] createCRLValue() {
        if (!getContext().isIncludeRevocationValues()) {
            return null;
        }
        try {
            return Base64.encode(getCRL().getEncoded());
        } catch (CRLException e) {
            IOException ioe = new IOException(e.getLocalizedMessage(), e);
            getContext().handleIOException(ioe);
        }
        return null;
    }

    private SignatureValidityType createSignatureOK() throws BuilderException {
        // Uses the signature state recorded during CRL validation; the signature is not checked
        // again.
        return new SignatureValidityBuilder(getContext(),
                this.crlRequestState.getSignatureState()).getResult();
    }

    private IX509CRL getCRL() {
        return this.crlRequestState.getCRL();
    }

    @Override
	public CRLValidityType getResult() throws BuilderException {
        CRLValidityType crlValidity = DssVrOF.createCRLValidityType();
        // Parts are built in schema order. A BuilderException from any part stops the entry, and
        // no later part is built.
        crlValidity.setCRLIdentifier(createCRLIdentifier());
        crlValidity.setCRLValue(createCRLValue());
        crlValidity.setCRLContent(createCRLContent());
        crlValidity.setSignatureOK(createSignatureOK());
        crlValidity.setCertificatePathValidity(createCertificatePathValidity());
        return crlValidity;
    }
}
