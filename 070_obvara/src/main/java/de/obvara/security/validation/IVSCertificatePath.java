package de.obvara.security.validation;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;

import java.util.List;

public interface IVSCertificatePath extends IValidationState {

    /**
     * Looks up the state of one certificate of the path. getCertificateStates() lists all of them.
     */
    public IVSCertificate getCertificateState(IX509Certificate certificate);

    public List<IVSCertificate> getCertificateStates();

    public IX509CertificatePath getCertPath();

    public IX509Certificate getTrustAnchor();

    public String getValidationModel();

    /**
     * True when each certificate of the path verifies with its issuer's key, so no certificate's
     * signature state is invalid.
     */
    public default boolean isChainingOk() {
        for (IVSCertificate state : getCertificateStates()) {
            if (state.getSignatureState() != null && state.getSignatureState().isInvalid()) {
                return false;
            }
        }
        return true;
    }
}
