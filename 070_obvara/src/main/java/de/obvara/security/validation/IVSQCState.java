package de.obvara.security.validation;

/**
 * Validation state for a certificate qualification i.e. the additional
 * legal/business aspects in the qualification of a certificate as opposed to
 * the pure technical soundness.
 * 
 */
public interface IVSQCState extends IVSQualification {

    /**
     * The qualified-certificate details behind this qualification state.
     */
    public IQCInfo getQcInfo();

}
