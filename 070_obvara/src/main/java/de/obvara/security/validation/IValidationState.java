package de.obvara.security.validation;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.functor.IArgs;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * The fundamental validation state object. Validation tries to clearly
 * distinguish various parts of the data in question and to produce a
 * {@link IValidationState} for each relevant aktom of the signed document.
 * 
 * <p>
 * The validation result is composed of the distinct validation information for
 * each of the signed document parts.
 * <p>
 * A single object is composed of multiple validtion states grouped in a
 * hierarchy. Invalidity in one part might propagate up to the root of the
 * validation, but doesn't have to. e.g. An invalid signature will always get up
 * to the root state but a validation state concerning the trustworthyness of
 * the signing certificate (the trustpoint) can later be ok while having a
 * single invalid certificate included.
 * 
 */
public interface IValidationState extends IAttributeSupport {

    /**
     * State codes. Among the defined results the codes rise with gravity: valid 0, unknown 2,
     * invalid 3. The value 1 is not used, and -1 marks a state not yet determined, as reported by
     * isUndefined().
     */
    public static final int STATE_UNDEFINED = -1;

    public static final int STATE_VALID = 0;

    public static final int STATE_UNKNOWN = 2;

    public static final int STATE_INVALID = 3;

    /**
     * Same codes as in IValidationMessage. They overlap the state codes numerically: 2 is info
     * here but unknown as a state.
     */
    public static final int SEVERITY_ERROR = 0;

    public static final int SEVERITY_WARNING = 1;

    public static final int SEVERITY_INFO = 2;

    /**
     * {@link Set} of {@link Object}s holding additional information
     * related to the validation state.
     * 
     * <p>
     * Currently, the following entries are possible:
     * <ul>
     * <li>{@link IVSCertificate}s: certificates of the signer of the referenced
     * asset.</li>
     * <li>{@link IVSCRL}s: CRLs needed to validate the validity of the
     * certificate named by the argument</li>
     * <li>{@link IVSOCSP}s: OCSP states</li>
     * </ul>
     * 
     * @return Additional information for the validation state.
     */
    public Set getAdditionalInfoObjects();

    /**
     * Context dependent {@link IArgs} associated with the state.
     * 
     * @return Context dependent {@link IArgs} associated with the state.
     */
    public IArgs getArgs();

    /**
     * Messages recorded for this state. Each message carries its own severity and timestamp.
     */
    public List<IValidationMessage> getMessages();

    /**
     * Returns a SEVERITY_ code, not a STATE_ code. For example, 0 means error here but valid in
     * getState().
     */
    public int getSeverity();

    /**
     * Answers the overall state of sub- or self-validations. this states is
     * aggregated from all sub-states. This state depends on if any sub state
     * will produce an unknown/invalid state for the present sub object.
     * 
     * Note that {@link IValidationState}s typically do have an associated
     * validation source object (ie a signature or certificate) but may be
     * pin-pointing a specific aspect (like CRL) that could lead to a general
     * failure.
     * 
     * @return the state of the overall valdiation.
     */
    public int getState();

    /**
     * @return the object that performed the validation.
     */
    public IValidationTarget getValidationTarget();

    /**
     * @return the date and time at which the verification was performed or a
     *         time close after.
     */
    public Date getValidationTime();

    /**
     * @return true, if this state has state invalid.
     */
    public boolean isInvalid();

    /**
     * Answer true if a more relevant result would have been possible but
     * wasn't, yet.
     * 
     * @return true if a more relevant result would have been possible but
     *         wasn't, yet.
     */
    public boolean isUndefined();

    /**
     * @return true, if the state for the referenced object is unknown or this
     *         state depends on at least one sub state of status unknown. It is
     *         NOT true, if a definite decision of "invalid" was possible in a
     *         sub state.
     */
    public boolean isUnknown();

    /**
     * @return true, this state and all of it's substates have state valid.
     */
    public boolean isValid();

}
