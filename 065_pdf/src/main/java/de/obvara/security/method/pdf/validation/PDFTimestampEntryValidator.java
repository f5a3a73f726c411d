/*
 * Validates a document timestamp in a PDF: the timestamp token is checked by the timestamp
 * validator of the current validation context against the digest of the signed byte range. The
 * resulting digest state then gets a modification state with a PDFChangeProvider and is checked by
 * checkByteRange, as for signatures. Permissions are chosen the same way as for signatures, but
 * there are no FieldMDP checks. If computing the digest fails, the timestamp is still validated,
 * and the error digest state then takes the place of the one the timestamp validator produced.
 */
package de.obvara.security.method.pdf.validation;

import de.obvara.pdf.pd.MDPPermission;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.security.app.validation.ITimestampEntryValidator;
import de.obvara.security.app.validation.ITimestampValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.method.pdf.signature.PDFSignatureContainer;
import de.obvara.security.method.pdf.signature.PDFTimestampEntry;
import de.obvara.security.method.pdf.signature.PDSignatureByteRange;
import de.obvara.security.signature.ITimestampEntry;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSDigest;
import de.obvara.security.standard.validation.VSModification;
import de.obvara.security.standard.validation.VSTimestamp;
import de.obvara.security.standard.validation.VSTimestampEntry;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IVSTimestampEntry;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.randomaccess.IRandomAccess;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Optional;

/**
 * A validator for timestamp entries within a PDF document
 */
public class PDFTimestampEntryValidator
		extends
			PDFSignatureContainerEntryValidator<PDFTimestampEntry, VSTimestampEntry>
		implements
			ITimestampEntryValidator {

	private static final IMessageBundle Msg = PACKAGE.Messages;
	private static final ILogger Log = PACKAGE.Log;

	@Override
	protected VSTimestampEntry createTargetState(PDFTimestampEntry entry,
			int state) {
		return new VSTimestampEntry(entry, state);
	}

	@Override
	public IVSTimestampEntry validate(ITimestampEntry timestampEntry,
			IDigest digest, IValidationParameters parameters) {
		if (Log.isLoggable(Level.TRACE)) {
			Log.trace("Validating PDF timestamp...");
		}
		// The cast makes any entry that is not a PDFTimestampEntry fail with a ClassCastException.
		return (IVSTimestampEntry) super.validate((PDFTimestampEntry) timestampEntry, digest,
				parameters);
	}

	@Override
	protected VSTimestampEntry verify(PDFTimestampEntry entry,
			PDFSignatureContainer container, IRandomAccess randomAccess,
			Optional<PDSignatureByteRange> byteRange,
			IValidationParameters parameters) throws IOException {
		// Validates the token against the byte-range digest, then adds the permission and
		// byte-range checks to the digest state that the token validation produced.
		VSTimestampEntry entryState = verify(entry,
				new PDFSignatureContainer.DigestProvider(byteRange), parameters);

		// Both casts assume the timestamp validator returns a VSTimestamp that holds a VSDigest.
		VSTimestamp timestampState = (VSTimestamp) entryState
				.getTimestampState();
		VSDigest digestState = (VSDigest) timestampState.getDigestState();

		PDSignature pdSignature = entry.getPDSignature();

		MDPPermission permissions = MDPPermission.Undefined;
		boolean isDefaultPermission = false;
		// Container permissions are read only when transformations are considered; otherwise, or
		// when the container reports Undefined, the default is used and the
		// STATEATTR_DEFAULTPERMISSIONS attribute records that.
		if (isConsiderTransformations()) {
			permissions = container.getPermissions();
		}
		if (permissions == MDPPermission.Undefined) {
			isDefaultPermission = true;
			permissions = getDefaultPermissions();
		}

		VSModification modificationState = new VSModification(
				0);
		modificationState.setChangeProvider(new PDFChangeProvider(entry));
		modificationState.setAttribute(STATEATTR_PERMISSION, permissions);
		modificationState.setAttribute(STATEATTR_DEFAULTPERMISSIONS,
				isDefaultPermission);

		digestState.setModificationState(modificationState);

		int signatureLength = pdSignature.getContentBytes().length;
		checkByteRange(byteRange, randomAccess, digestState,
				modificationState, signatureLength, entry, permissions);

		timestampState.setDigestState(digestState);
		// If checkByteRange left the digest undefined, the timestamp state is raised to unknown.
		if (digestState.isUndefined()) {
			timestampState.increaseState(IValidationState.STATE_UNKNOWN);
		}
		entryState.setTimestampState(timestampState);
		entryState.setModificationState(modificationState);
		return entryState;
	}

	/**
	 * Without a hash algorithm spec no digest is computed, and the timestamp validator receives a
	 * null digest.
	 */
	protected VSTimestampEntry verify(PDFTimestampEntry entry,
			PDFSignatureContainer.DigestProvider digestProvider,
			IValidationParameters parameters) {
		VSDigest digestStateError = null;
		IDigest digest = null;
		try {
			if (entry.getHashAlgorithmSpec() != null) {
				digest = digestProvider
						.getDigest(entry.getHashAlgorithmSpec());
			}
		} catch (NoSuchAlgorithmException e) {
			// An unknown algorithm is reported under its canonical name; every other exception
			// becomes an I/O error, and validation of the token goes on either way.
			IValidationMessage error = CommonValidationMessages
					.ERROR_ALGORITHM_UNKNOWN(e,
							entry.getHashAlgorithmSpec().getAlgorithm()
									.getCanonicalName());
			digestStateError = VSDigest.createInvalid(error);
		} catch (IOException e) {
			IValidationMessage error = CommonValidationMessages.ERROR_IO(e);
			digestStateError = VSDigest.createInvalid(error);
		} catch (Exception e) {
			IValidationMessage error = CommonValidationMessages.ERROR_IO(e);
			digestStateError = VSDigest.createInvalid(error);
		}

		ITimestampToken timestamp = entry.getTimestamp();
		ITimestampValidator timestampValidator = ValidationContext.get()
				.getTimestampValidator();
		ValidationParameters localParameters = ValidationParameters
				.copy(parameters);
		// The entry's extended validation data is set on the copy, not on the parameters object
		// the caller passed in.
		localParameters.setExtendedValidationData(entry
				.getExtendedValidationData());
		IVSTimestamp timestampState = timestampValidator.validate(timestamp,
				digest, localParameters);
		// A digest error replaces whatever digest state the timestamp validator produced.
		if (digestStateError != null) {
			((VSTimestamp) timestampState).setDigestState(digestStateError);
		}
		VSTimestampEntry entryState = new VSTimestampEntry(entry);
		entryState.setTimestampState(timestampState);
		return entryState;
	}

}
