package de.obvara.security.validation;

import de.obvara.security.signature.ISignatureEntry;

import java.util.Date;
import java.util.List;

/**
 * A signature entry may be real document signatures, timestamp signatures and
 * others (i.e. certificate recovery lists).
 * <p>
 * A general document signature might in fact contain an additional timestamp
 * object. The validation state of this timestamp is visible through the
 * {@link #getTimestampStates()} call.
 * 
 * 
 */
public interface IVSSignatureEntry extends IVSSignatureContainerEntry {

    /**
     * An identity key. As a distinct Object it equals only itself, so it can never collide with a
     * string-named attribute.
     */
    public static final Object ATTR_SIGNATURE_ENTRY_STATE = new Object();

    /**
     * Values of getSignatureLevel(). Compare them with equals().
     */
    public static final String SIGNATURE_LEVEL_SIMPLE_ADVANCED = "simple/advanced"; //$NON-NLS-1$

    public static final String SIGNATURE_LEVEL_QUALIFIED = "qualified"; //$NON-NLS-1$

    /**
     * Values of getPrimaryDateSource(). Compare against these constants rather than against string
     * literals.
     */
    public final static String PRIMARY_DATE_SOURCE_TIMESTAMP = "timestamp"; //$NON-NLS-1$

    public final static String PRIMARY_DATE_SOURCE_SIGNATURE = "signature"; //$NON-NLS-1$

    public final static String PRIMARY_DATE_SOURCE_NONE = "node"; //$NON-NLS-1$

    /**
     * States of the attribute certificates. They are kept apart from the signer's own certificate,
     * which getCertificateState() returns.
     */
    public List<IVSCertificate> getAttributeCertificateStates();

    /**
     * The main certificate that created this signature. The certificate is
     * either embedded in the signature or may be referenced by external
     * certificate public id.
     * 
     * @return The leaf certificate that created this signature.
     */
    public IVSCertificate getCertificateState();

    /**
     * The recommended primary date applicable for the signature entry.
     * 
     * Note that this property can be overwritten explicitly in a corresponding
     * implementation class but for most validations, the it will be calculated
     * as follows:
     * 
     * First, if there is a TimestampState associated with this signature,
     * take it's Date (if the mathematical signature is ok). If there is no
     * valid TimestampState, the SignatureState may have a Date.
     * 
     * <b>Note</b> that implementations should force establishment of the main
     * certificateState to work because the machinery of cause and effect will
     * propagate the state for this. If the actual signature can not be created
     * or does not work in the validation universe, it does not make much sense
     * to work on timestamps and other stuff.
     * 
     * A validation state may overwrite the getPrimaryDate() to provide a
     * special algorithm for determining a primary date.
     * 
     * @return the date recommended to be used for calculating validity of this
     *         signature entry. The returned value may be null to signal that
     *         the signature entry does not provide a date or the date is not
     *         trustworthy.
     */
    /**
     * The signature entry this state refers to (same as getSignatureEntry()).
     */
    @Override
    public ISignatureEntry getEntry();

    public Date getPrimaryDate();

    /**
     * The origin of the primary date..
     * 
     * @return The origin of the primary date..
     */
    public String getPrimaryDateSource();

    /**
     * Aggregate of an expired signature.
     * 
     * @return Aggregate of an expired signature.
     */
    public IVSQualification getQualificationState();

    /**
     * The signature entry this state refers to.
     * 
     * @return The signature entry this state refers to.
     */
    public ISignatureEntry getSignatureEntry();

    /**
     * The result of an insight in the original signing object.
     * 
     * @return The result of an insight in the original signing object.
     */
    public String getSignatureLevel();

    /**
     * State of the mathematical signature of this entry. getPrimaryDate() falls back to it when no
     * valid timestamp provides a date.
     */
    public IVSSignature getSignatureState();

    /**
     * Get all validation states that a referencing entry provides. This might
     * be quite a multiple in an archiv document scenario (i.e. document
     * timestamps get another timestamps after some time).
     * 
     * @return A list of all associated timestamp validation states.
     */
    public List<IVSTimestamp> getTimestampStates();

    /**
     * A point in time against which to validate the signature. In general, this
     * should be the the primary date.
     * 
     * @return referenceDate
     */
    public Date getReferenceDate();

}
