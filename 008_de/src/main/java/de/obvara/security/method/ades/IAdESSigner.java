package de.obvara.security.method.ades;

/**
 * Argument names read from an IArgs by AdESSignerTools. Defaults come from there and match the
 * ones documented here.
 */
public interface IAdESSigner {

	/**
	 * Set this arg to a list of {@link IX509AttributeCertificate} objects to
	 * include in the SignedData. Default value is {@link Collections#emptyList()}
	 */
	public static final String ARG_ATTRIBUTECERTIFICATES = "attributeCertificates";

	/**
	 * Set this arg to true to include OCSP records.
	 */
	public static final String ARG_INCLUDEOCSP = "includeOcsp";

	/**
	 * Set this arg to adapt/override the {@link ISigner} implementation to be
	 * used be this {@link IAdESSigner}.
	 */
	public static final String ARG_SIGNER = "signer";

	/**
	 * Set this arg to an {@link ITimestampDevice} to create a SignatureTimeStamp
	 * (ADES-T) for the signature. Default value is <code>null</code>.
	 */
	public static final String ARG_TIMESTAMPDEVICE = "timestampDevice";

	/**
	 * Set this arg to the signature policy identifier. Default value is
	 * <code>null</code>.
	 */
	public static final String ARG_SIGNATUREPOLICY = "signaturePolicy";

	/**
	 * Set this arg to the commitment type indication. Default value is
	 * <code>null</code>.
	 */
	public static final String ARG_COMMITMENTTYPE = "commitmentType";

}
