package de.obvara.security.validation;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;

/**
 * Validation state for an (absolute) mathematical signature i.e. the signature
 * produced purely mathematical means and over a dedicated message digest.
 * 
 */
public interface IVSMathematicalSignature extends IValidationState {

    /**
     * The algorithm used to digest the signature input data.
     * 
     * @return The algorithm used to digest the signature input data.
     */
    public String getDigestAlgorithm();

    /**
     * The algorithm used to create the mathematical signature.
     * 
     * @return The algorithm used to create the mathematical signature.
     */
    public String getEncryptionAlgorithm();

    /**
     * The hash algorithm of the signature, null if not known.
     */
    public AlgorithmSpec<DigestAlgorithm> getHashAlgorithmSpec();

    /**
     * The signature algorithm, null if not known.
     */
    public AlgorithmSpec<SignatureAlgorithm> getSignatureAlgorithmSpec();

    /**
     * The raw signature bytes as produced by the signature device.
     * 
     * @return The raw signature bytes as produced by the signature device.
     */
    public byte[] getSignature();

}
