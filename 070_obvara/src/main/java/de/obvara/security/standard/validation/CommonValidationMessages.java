/*
 * Factory for validation messages. Each static method looks up a localized text by key in the
 * package message bundle, inserts arguments where the call passes them, and wraps the text as a
 * message. The prefix of each method name matches the factory it calls: ERROR_ uses createError,
 * WARNING_ uses createWarning and INFO_ uses createInfo. All keys share the
 * "CommonValidationMessages." prefix. Every call builds a new message object.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IValidationMessage;
import de.obvara.tools.message.MessageBundle;

public class CommonValidationMessages {

	/**
	 * The bundle is shared by the package. Every key below is looked up here again on each call
	 * rather than cached.
	 */
	private static final MessageBundle Msg = PACKAGE.Messages;

	public static IValidationMessage ERROR_IO(Exception e) {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorIO"));
	}

	public static IValidationMessage ERROR_IO_EXTENSION(Exception e, String extension) {
		// Passes two arguments, first the extension name, then the exception's localized message.
		// The exception must not be null, because its message is read directly.
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorIOExtension", extension, e
				.getLocalizedMessage()));
	}

	public static IValidationMessage ERROR_UNPROCESSED_CRITICAL_EXTENSION(String extension) {
		// Reports a critical extension that was left unprocessed. The extension name is the only
		// argument inserted.
		return ValidationMessage.createError(Msg.getString(
				"CommonValidationMessages.ErrorUnprocessedCriticalExtension", extension));
	}

	public static IValidationMessage ERROR_MISSING_EXTENSION(String extension) {
		// The extension name is inserted into the text.
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorMissingExtension", extension));
	}

	public static IValidationMessage WARNING_MISSING_EXTENSION(String extension) {
		// Uses the same text key as ERROR_MISSING_EXTENSION, so the two read alike and differ only
		// in severity.
		return ValidationMessage.createWarning(Msg
				.getString("CommonValidationMessages.ErrorMissingExtension", extension));
	}

	public static IValidationMessage ERROR_EXTENSION_NOT_CRITICAL(String extension) {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorExtensionNotCritical",
				extension));
	}

	public static IValidationMessage ERROR_KEY(Exception e) {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorKey"));
	}

	public static IValidationMessage ERROR_ALGORITHM_UNKNOWN(Exception e, String algorithm) {
		// The algorithm name is inserted into the text.
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorAlgorithmUnknown", algorithm));
	}

	public static IValidationMessage ERROR_PADDING_UNKNOWN(Exception e, String padding) {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorPaddingUnknown"));
	}

	public static IValidationMessage ERROR_PADDING_BAD(Exception e) {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorPaddingBad"));
	}

	public static IValidationMessage ERROR_ILLEGAL_BLOCK_SIZE(Exception e) {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorIllegalBlockSize"));
	}

	public static IValidationMessage ERROR_DATA_BAD(String data) {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorDataBad"));
	}

	public static IValidationMessage ERROR_DATA_MISSING(String data) {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorDataMissing"));
	}

	public static IValidationMessage ERROR_CERTIFICATE(Exception e) {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorCertificate"));
	}

	/**
	 * Certificate-availability and path problems are all errors. Their trust-related info
	 * counterparts are defined further below.
	 */
	public static IValidationMessage ERROR_CERTIFICATE_NOT_AVAILABLE() {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorCertificateNotAvailable"));
	}

	public static IValidationMessage ERROR_CERTIFICATE_PATH_DOES_NOT_CHAIN() {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorCertificatePathDoesNotChain"));
	}

	public static IValidationMessage ERROR_CERTIFICATE_PATH_UNTRUSTED_ROOT() {
		return ValidationMessage
				.createError(Msg.getString("CommonValidationMessages.ErrorCertificatePathUntrustedRoot"));
	}

	public static IValidationMessage ERROR_SIGNATURE(Exception e) {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorSignature"));
	}

	/**
	 * The three data-scope outcomes differ in severity: exact is info, smaller is a warning and
	 * bigger is an error.
	 */
	public static IValidationMessage INFO_DATA_SCOPE_EXACT() {
		return ValidationMessage.createInfo(Msg.getString("CommonValidationMessages.InfoDataScopeExact"));
	}

	public static IValidationMessage WARNING_DATA_SCOPE_SMALLER() {
		return ValidationMessage.createWarning(Msg.getString("CommonValidationMessages.WarningDataScopeSmaller"));
	}

	public static IValidationMessage ERROR_DATA_SCOPE_BIGGER() {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorDataScopeBigger"));
	}

	/**
	 * Error for an internal failure while comparing data scope, separate from the three scope
	 * outcomes above.
	 */
	public static IValidationMessage ERROR_DATA_SCOPE_ERROR_INTERNAL(Exception e) {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorDataScopeErrorInternal"));
	}

	/**
	 * Verification outcomes come in pairs, an info for true and an error for false, for the
	 * general, signature and digest cases.
	 */
	public static IValidationMessage INFO_VERIFIED_TRUE() {
		return ValidationMessage.createInfo(Msg.getString("CommonValidationMessages.InfoVerifiedTrue"));
	}

	public static IValidationMessage ERROR_VERIFIED_FALSE() {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorVerifiedFalse"));
	}

	public static IValidationMessage INFO_SIGNATURE_VERIFIED_TRUE() {
		return ValidationMessage.createInfo(Msg.getString("CommonValidationMessages.InfoSignatureVerifiedTrue"));
	}

	public static IValidationMessage ERROR_SIGNATURE_VERIFIED_FALSE() {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorSignatureVerifiedFalse"));
	}

	public static IValidationMessage INFO_DIGEST_VERIFIED_TRUE() {
		return ValidationMessage.createInfo(Msg.getString("CommonValidationMessages.InfoDigestVerifiedTrue"));
	}

	public static IValidationMessage ERROR_DIGEST_VERIFIED_FALSE() {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorDigestVerifiedFalse"));
	}

	/**
	 * Trust outcomes are info messages: one for a self-signed certificate and one for a whole
	 * certificate path.
	 */
	public static IValidationMessage INFO_CERTIFICATE_SELF_SIGNED_TRUSTED() {
		return ValidationMessage
				.createInfo(Msg.getString("CommonValidationMessages.InfoCertificateSelfSignedTrusted"));
	}

	public static IValidationMessage INFO_CERTIFICATE_PATH_TRUSTED() {
		return ValidationMessage.createInfo(Msg.getString("CommonValidationMessages.InfoCertificatePathTrusted"));
	}

	/**
	 * Returns an empty string for a null exception, so callers can insert the result without a
	 * null check. Otherwise it returns the localized message, which may itself be null.
	 */
	protected static String getErrorMessage(Exception e) {
		if (e == null) {
			return "";
		}
		return e.getLocalizedMessage();
	}

}
