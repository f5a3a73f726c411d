package de.obvara.security.validation;

/**
 * Additional "business" aspects of a technical complete digital signature
 * object. Various extensions to the X.509 standard can declare that the signed
 * document is a "qualified electronic signature". However other aspects like
 * state of the algorithm, policy integration and state of the signing devices
 * can influence the overall state of trust.
 * 
 */
public interface IVSQualification extends IValidationState {

    /**
     * Known values of getValidityPolicy(). They are plain strings, so compare them with equals().
     */
    public final static String VALIDITY_POLICY_SIGG = "SIGG"; //$NON-NLS-1$

    public final static String VALIDITY_POLICY_ISISMTT = "ISISMTT"; //$NON-NLS-1$

    /**
     * The compliance for the validity policy.
     * 
     * @return The compliance for the validity policy.
     */
    public String getValidityPolicy();

    /**
     * The identifier of the validity policy.
     * 
     * @return The identifier of the validity policy.
     */
    public String getValidityPolicyID();

    /**
     * Tells whether the digest algorithm is still considered suitable. The signature algorithm is
     * judged separately by the next method.
     */
    public boolean isDigestAlgorithmUpToDate();

    public boolean isSignatureAlgorithmUpToDate();

}
