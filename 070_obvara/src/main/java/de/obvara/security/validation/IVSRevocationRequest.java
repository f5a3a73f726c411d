package de.obvara.security.validation;

import java.util.Date;

/**
 * A single revocation request.
 * 
 */
public interface IVSRevocationRequest extends IValidationState {

    /**
     * Codes for getRevocationReason(). They follow the X.509 CRL reason codes, which skip 7, so
     * keep the numbers as they are and do not compact them.
     */
    public final static int REASON_UNSPECIFIED = 0;

    public final static int REASON_KEY_COMPROMISE = 1;

    public final static int REASON_CA_COMPROMISE = 2;

    public final static int REASON_AFFILIATION_CHANGED = 3;

    public final static int REASON_SUPERSEDED = 4;

    public final static int REASON_CESSATION_OF_OPERATION = 5;

    /**
     * A hold is the one reason that may be lifted later. REASON_REMOVE_FROM_CRL reports that
     * lifting, and getRevocationState() explains what a hold means.
     */
    public final static int REASON_CERTIFICATE_HOLD = 6;

    // value 7 is unused
    public final static int REASON_REMOVE_FROM_CRL = 8;

    /**
     * The codes continue after the gap at 7. Any value above 10, or equal to 7, matches none of
     * these constants.
     */
    public final static int REASON_PRIVILEGE_WITHDRAWN = 9;

    public final static int REASON_AA_COMPROMISE = 10;

    /**
     * The state of the referenced certificate.
     * 
     * @return The state of the referenced certificate.
     */
    public IVSCertificate getCertificateState();

    /**
     * Where the revocation information came from (embedded or fetched), null if not known.
     */
    public Origin getOrigin();

    /**
     * The timepoint of revocation on side of the signer as returned by the
     * authority.
     * 
     * @return The timepoint of revocation on side of the signer
     */
    public Date getRevocationDate();

    /**
     * The reason given by the authority for the revocation.
     * 
     * @return The reason given by the authority for the revocation.
     */
    public int getRevocationReason();

    /**
     * The textual reason as returned by the authority.
     * 
     * @return The reason given by the authority for the revocation.
     */
    public String getRevocationReasonAsString();

    /**
     * The revocation state as returned by the authority. This is to be taken
     * quite seriously as a state of "certificateHold" means that the
     * certificate can not be used in the meantime but may be usable again at a
     * future date.
     * 
     * @return The revocation state as returned by the authority.
     */
    public String getRevocationState();

    /**
     * The state of the mathematical signature produced by the authority.
     * 
     * @return The state of the mathematical signature produced by the
     *         authority.
     */
    public IVSSignature getSignatureState();

}
