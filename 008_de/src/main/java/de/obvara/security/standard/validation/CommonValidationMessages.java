/*
 * Builds the validation messages shared across validators. Each factory method looks up a
 * localized text by a fixed key in the package message bundle and fills in any placeholders from
 * its arguments. It then wraps the text as an error, warning or info message through
 * ValidationMessage. The class holds no state of its own.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IValidationMessage;
import de.obvara.tools.message.MessageBundle;

public class CommonValidationMessages {

	/**
	 * All texts come from the package-level bundle, and each key below is resolved against it.
	 */
	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * I/O failures use a fixed text, while ERROR_IO_EXTENSION below adds the extension name and
	 * the exception message.
	 */
	public static IValidationMessage ERROR_IO(Exception e) {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorIO")); //$NON-NLS-1$
	}

	/**
	 * The extension name and the exception's localized message fill the placeholders of the text,
	 * in that order.
	 */
	public static IValidationMessage ERROR_IO_EXTENSION(Exception e, String extension) {
		return ValidationMessage.createError(Msg.getString(
				"CommonValidationMessages.ErrorIOExtension", extension, e.getLocalizedMessage())); //$NON-NLS-1$
	}

	/**
	 * The extension name is the single placeholder value, as it is for the missing and
	 * not-critical variants below.
	 */
	public static IValidationMessage ERROR_UNPROCESSED_CRITICAL_EXTENSION(String extension) {
		return ValidationMessage.createError(Msg.getString(
				"CommonValidationMessages.ErrorUnprocessedCriticalExtension", extension)); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_MISSING_EXTENSION(String extension) {
		return ValidationMessage.createError(Msg.getString(
				"CommonValidationMessages.ErrorMissingExtension", extension)); //$NON-NLS-1$
	}

	/**
	 * Reads the same bundle key as ERROR_MISSING_EXTENSION, so both show the same text and differ
	 * only in severity.
	 */
	public static IValidationMessage WARNING_MISSING_EXTENSION(String extension) {
		return ValidationMessage.createWarning(Msg.getString(
				"CommonValidationMessages.ErrorMissingExtension", extension)); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_EXTENSION_NOT_CRITICAL(String extension) {
		return ValidationMessage.createError(Msg.getString(
				"CommonValidationMessages.ErrorExtensionNotCritical", extension)); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_KEY(Exception e) {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorKey")); //$NON-NLS-1$
	}

	/**
	 * Only the algorithm name reaches the text, as its single placeholder value.
	 */
	public static IValidationMessage ERROR_ALGORITHM_UNKNOWN(Exception e,
			String algorithm) {
		return ValidationMessage.createError(Msg.getString(
				"CommonValidationMessages.ErrorAlgorithmUnknown", algorithm)); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_PADDING_UNKNOWN(Exception e,
			String padding) {
		return ValidationMessage.createError(Msg.getString(
				"CommonValidationMessages.ErrorPaddingUnknown")); //$NON-NLS-1$
	}

	/**
	 * Bad padding and an illegal block size map to fixed error texts with no placeholder values.
	 */
	public static IValidationMessage ERROR_PADDING_BAD(Exception e) {
		return ValidationMessage.createError(Msg
				.getString("CommonValidationMessages.ErrorPaddingBad")); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_ILLEGAL_BLOCK_SIZE(Exception e) {
		return ValidationMessage.createError(Msg
				.getString("CommonValidationMessages.ErrorIllegalBlockSize")); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_DATA_BAD(String data) {
		return ValidationMessage.createError(Msg.getString(
				"CommonValidationMessages.ErrorDataBad")); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_DATA_MISSING(String data) {
		return ValidationMessage.createError(Msg.getString(
				"CommonValidationMessages.ErrorDataMissing")); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_CERTIFICATE(Exception e) {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorCertificate")); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_CERTIFICATE_NOT_AVAILABLE() {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorCertificateNotAvailable")); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_CERTIFICATE_PATH_DOES_NOT_CHAIN() {
		return ValidationMessage.createError(Msg.getString(
				"CommonValidationMessages.ErrorCertificatePathDoesNotChain")); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_CERTIFICATE_PATH_UNTRUSTED_ROOT() {
		return ValidationMessage.createError(Msg.getString(
				"CommonValidationMessages.ErrorCertificatePathUntrustedRoot")); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_SIGNATURE(Exception e) {
		return ValidationMessage.createError(Msg
				.getString("CommonValidationMessages.ErrorSignature")); //$NON-NLS-1$
	}

	/**
	 * The data scope factories differ in severity. An exact scope gives info, a smaller scope
	 * gives a warning here or an error through ERROR_DATA_SCOPE_SMALLER, and a bigger scope or an
	 * internal failure gives an error.
	 */
	public static IValidationMessage INFO_DATA_SCOPE_EXACT() {
		return ValidationMessage.createInfo(Msg.getString("CommonValidationMessages.InfoDataScopeExact")); //$NON-NLS-1$
	}

	public static IValidationMessage WARNING_DATA_SCOPE_SMALLER() {
		return ValidationMessage
				.createWarning(Msg.getString("CommonValidationMessages.WarningDataScopeSmaller")); //$NON-NLS-1$
	}

	/**
	 * The signed data covers less than its revision; as an error, unlike WARNING_DATA_SCOPE_SMALLER.
	 */
	public static IValidationMessage ERROR_DATA_SCOPE_SMALLER() {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorDataScopeSmaller")); //$NON-NLS-1$
	}

	/**
	 * Unchanged data is reported as info, and an incremental change only as a warning.
	 */
	public static IValidationMessage INFO_DATA_UNCHANGED() {
		return ValidationMessage.createInfo(Msg.getString("CommonValidationMessages.InfoDataUnchanged")); //$NON-NLS-1$
	}

	public static IValidationMessage WARNING_DATA_INCREMENTALLY_CHANGED() {
		return ValidationMessage.createWarning(Msg
				.getString("CommonValidationMessages.WarningDataIncrementallyChanged")); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_DATA_SCOPE_BIGGER() {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorDataScopeBigger")); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_DATA_SCOPE_ERROR_INTERNAL(Exception e) {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorDataScopeErrorInternal")); //$NON-NLS-1$
	}

	/**
	 * Verification outcomes come in pairs, with a positive result as info and a negative one as an
	 * error, for the overall result, the signature and the digest.
	 */
	public static IValidationMessage INFO_VERIFIED_TRUE() {
		return ValidationMessage.createInfo(Msg.getString("CommonValidationMessages.InfoVerifiedTrue")); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_VERIFIED_FALSE() {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorVerifiedFalse")); //$NON-NLS-1$
	}

	public static IValidationMessage INFO_SIGNATURE_VERIFIED_TRUE() {
		return ValidationMessage
				.createInfo(Msg.getString("CommonValidationMessages.InfoSignatureVerifiedTrue")); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_SIGNATURE_VERIFIED_FALSE() {
		return ValidationMessage
				.createError(Msg.getString("CommonValidationMessages.ErrorSignatureVerifiedFalse")); //$NON-NLS-1$
	}

	public static IValidationMessage INFO_DIGEST_VERIFIED_TRUE() {
		return ValidationMessage.createInfo(Msg.getString("CommonValidationMessages.InfoDigestVerifiedTrue")); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_DIGEST_VERIFIED_FALSE() {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorDigestVerifiedFalse")); //$NON-NLS-1$
	}

	/**
	 * Both trust results are at info level, the counterpart of the two certificate path errors
	 * above.
	 */
	public static IValidationMessage INFO_CERTIFICATE_SELF_SIGNED_TRUSTED() {
		return ValidationMessage.createInfo(Msg
				.getString("CommonValidationMessages.InfoCertificateSelfSignedTrusted")); //$NON-NLS-1$
	}

	public static IValidationMessage INFO_CERTIFICATE_PATH_TRUSTED() {
		return ValidationMessage.createInfo(Msg
				.getString("CommonValidationMessages.InfoCertificatePathTrusted")); //$NON-NLS-1$
	}

	/**
	 * Returns an empty string for a null exception, so callers can append the result without a
	 * null check. Otherwise it returns the exception's localized message, which Throwable may
	 * itself return as null.
	 */
	protected static String getErrorMessage(Exception e) {
		if (e == null) {
			return ""; //$NON-NLS-1$
		}
		return e.getLocalizedMessage();
	}

}
