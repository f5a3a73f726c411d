package de.obvara.security.validation;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.provider.ICertificateProvider;

import java.util.Date;

/**
 * Validation state of one certificate. It groups the sub-states for its path, CRL, OCSP,
 * qualification and signature.
 */
public interface IVSCertificate extends IValidationState {

    public IVSCertificatePath getCertificatePathState();

    public IVSCRL getCRLState();

    public IVSOCSP getOCSPState();

    public IVSQCState getQcState();

    public IVSSignature getSignatureState();

    /**
     * the point in time used as reference for validations
     * 
     * @return point in time used as reference for validations
     */
    public Date getReferenceDate();

    /**
     * @return A model for the chain of trust.
     */
    public ICertificateProvider getTrustBase();

    /**
     * @return The X.509 certificate this state refers to.
     */
    public IX509Certificate getX509Certificate();

    /**
     * Separate state for the validity period check. It has no specialised accessors beyond
     * IValidationState.
     */
    public IValidationState getValidityPeriodState();

}
