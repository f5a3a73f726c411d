/*
 * Validates a PDF signature entry by handing its embedded basic signature to the signature entry
 * validator of the current validation context, then rebuilding the result so that its last digest
 * state carries a modification check against the signature's byte range. The container-level
 * verify gets the data digest through a DigestProvider over the byte range and passes it to the
 * digest-level verify, which calls the embedded-signature verify. It then picks the MDP
 * permissions, builds a VSModification with a PDFChangeProvider and runs checkByteRange.
 * checkIncrementalChanges adds FieldMDP checks to the inherited ones, using that same change
 * provider to find later changes to protected form fields. Errors while computing the digest come
 * back as invalid states, not as exceptions.
 */
package de.obvara.security.method.pdf.validation;

import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.MDPPermission;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.pdf.pd.PDSignatureReference;
import de.obvara.pdf.pd.PDTransformMethod;
import de.obvara.pdf.pd.PDTransformParams;
import de.obvara.pdf.signature.change.FieldValueChange;
import de.obvara.pdf.signature.change.IPDFDocumentChange;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.method.pdf.signature.PDFSignatureContainer;
import de.obvara.security.method.pdf.signature.PDFSignatureEntry;
import de.obvara.security.method.pdf.signature.PDSignatureByteRange;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSDigest;
import de.obvara.security.standard.validation.VSMathematicalSignature;
import de.obvara.security.standard.validation.VSModification;
import de.obvara.security.standard.validation.VSSignature;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.validation.IDocumentChange;
import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.randomaccess.IRandomAccess;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

/**
 * The validation class for PDF signatures.
 */
public class PDFSignatureEntryValidator
		extends
			PDFSignatureContainerEntryValidator<PDFSignatureEntry, VSSignatureEntry> implements ISignatureEntryValidator {

	/**
	 * Supplies the localized text for validation messages, such as the error raised when later
	 * document changes cannot be determined.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;
	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Runs the inherited checks first, then gathers the signature's references whose transform
	 * method is FieldMDP and checks each one against the same modification state.
	 */
	@Override
	protected void checkIncrementalChanges(MDPPermission permissions,
			VSModification state, PDFSignatureEntry signatureEntry) {
		super.checkIncrementalChanges(permissions, state, signatureEntry);
		List signatureReferences = signatureEntry.getPDSignature()
				.getSignatureReferences();
		List<PDSignatureReference> additionalChecks = new ArrayList<PDSignatureReference>();
		// A signature without references gives null here, and then only the inherited checks
		// apply.
		if (signatureReferences != null) {
			Iterator iter = signatureReferences.iterator();
			while (iter.hasNext()) {
				PDSignatureReference reference = (PDSignatureReference) iter
						.next();
				// The match is made on the underlying COS object of the transform method, compared
				// with the FieldMDP constant.
				COSObject method = reference.getTransformMethod().cosGetObject();
				if (PDTransformMethod.DK_FieldMDP.equals(method)) {
					additionalChecks.add(reference);
				}
			}
		}
		Iterator iter = additionalChecks.iterator();
		while (iter.hasNext()) {
			PDSignatureReference reference = (PDSignatureReference) iter.next();
			checkSignatureReference(reference, state, signatureEntry);
		}
	}

	/**
	 * Dispatches on the reference's transform method; only FieldMDP is handled, so any other
	 * method leaves the state unchanged.
	 */
	protected void checkSignatureReference(PDSignatureReference reference,
			VSModification state, PDFSignatureEntry signatureEntry) {
		PDTransformMethod method = reference.getTransformMethod();
		PDTransformParams params = reference.getTransformParams();
		if (PDTransformMethod.DK_FieldMDP.equals(method.cosGetObject())) {
			checkSignatureReferenceFieldMDP(params, state, signatureEntry);
		}
	}

	/**
	 * Builds the qualified names of the leaf form fields this signature protects, then marks every
	 * later field value change to one of those names as an error.
	 */
	protected void checkSignatureReferenceFieldMDP(
			PDTransformParams params, VSModification state,
			PDFSignatureEntry signatureEntry) {

		List<String> protectedFields = new ArrayList<String>();

		// get all fields protected by the signature
		List fields = signatureEntry.getDoc().getAcroForm().collectLeafFields();
		for (Iterator iter = fields.iterator(); iter.hasNext();) {
			PDAcroFormField field = (PDAcroFormField) iter.next();
			// protect starts as true, so if the params set none of the three action flags, every
			// leaf field counts as protected.
			boolean protect = true;
			if (params.isActionAll()) {
				protect = true;
			} else if (params.isActionInclude()) {
				// Example: with leaf fields "a.b" and "c" and the params list ["a.b"], Include
				// protects only "a.b", while Exclude protects only "c".
				protect = params.getFields().contains(
						field.getQualifiedName());
			} else if (params.isActionExclude()) {
				protect = !params.getFields().contains(
						field.getQualifiedName());
			}
			if (protect) {
				protectedFields.add(field.getQualifiedName());
			}
		}

		// get changes from signed version to current version
		List<IDocumentChange> changes = null;
		// Without the list of changes the field check cannot be made, so the state is set to
		// unknown and the method stops before inspecting any field.
		try {
			changes = state.getChangeProvider().getSubsequentChanges();
		} catch (IOException e) {
			IValidationMessage msg = ValidationMessage.createError(Msg
					.getString("PDFSignatureEntryValidator.ErrorChangesUndetermined")); //$NON-NLS-1$
			state.addMessage(msg);
			state.setState(IValidationState.STATE_UNKNOWN);
			return;
		}

		// check changes if they are field changes which may match with
		// fieldmdp permissions
		for (Iterator iter = changes.iterator(); iter.hasNext();) {
			IPDFDocumentChange change = (IPDFDocumentChange) iter.next();
			// Only changes of type "field" are cast to FieldValueChange; every other change type
			// is passed over here.
			if ("field".equals(change.getType())) {
				FieldValueChange fieldChange = (FieldValueChange) change;
				String fieldName = fieldChange.getFieldName();
				// Names must match the field's qualified name exactly as a string.
				if (protectedFields.contains(fieldName)) {
					fieldChange
							.setSeverity(IValidationMessage.SEVERITY_ERROR);
					// The change level is raised in every case, but the overall state becomes
					// invalid only when transformations are considered.
					state.increaseChangeLevel(99);
					if (isConsiderTransformations()) {
						state.increaseState(IValidationState.STATE_INVALID);
					}
				}
			}
		}
	}

	@Override
	protected VSSignatureEntry createTargetState(PDFSignatureEntry entry,
			int state) {
		return new VSSignatureEntry(entry, state);
	}

	/**
	 * Validates with default parameters and reports only validity; any exception also yields
	 * false, so a failed check and an invalid signature look the same to the caller.
	 */
	public boolean isSigning(ISignatureEntry signatureEntry, IDigest digest) {
		try {
			IVSSignatureEntry state = validate(signatureEntry, digest,
					new ValidationParameters());
			return state.isValid();
		} catch (Exception e) {
			return false;
		}
	}
	
	@Override
	public IVSSignatureEntry validate(ISignatureEntry signatureEntry,
			IDigest digest, IValidationParameters parameters) {
		// The level check skips the trace call when tracing is off.
		if (Log.isLoggable(Level.TRACE)) {
			Log.trace("Validating PDF signature...");
		}
		// The cast makes any entry that is not a PDFSignatureEntry fail with a ClassCastException
		// before validation starts.
		return super.validate((PDFSignatureEntry) signatureEntry, digest,
				parameters);
	}

	/**
	 * The embedded basic signature is validated by the signature entry validator of the current
	 * validation context (which also checks the signer's certificate), with the caller's parameters.
	 */
	protected IVSSignatureEntry verify(PDFSignatureEntry entry,
			IDigest digest, IValidationParameters parameters) throws IOException {
		ISignatureEntryValidator validator = ValidationContext.get()
				.getSignatureEntryValidator();
		IVSSignatureEntry result = (IVSSignatureEntry) validator.validate(
				entry.getBasicSignatureEntry(), digest, parameters);
		// the state is the PDF entry's, so extenders and reports find the PDF signature
		return new VSSignatureEntry(entry, result);
	}

	/**
	 * Takes the basic signature result, keeps all but its last digest state, and puts in its place
	 * a copy that also holds the byte-range and modification check.
	 */
	@Override
	protected VSSignatureEntry verify(PDFSignatureEntry entry,
			PDFSignatureContainer container, IRandomAccess randomAccess,
			Optional<PDSignatureByteRange> byteRange,
			IValidationParameters parameters) throws IOException {

		// The cast holds because the digest-level verify below returns a VSSignatureEntry on both
		// its success and its error path.
		VSSignatureEntry entryState = (VSSignatureEntry) verify(entry,
				new PDFSignatureContainer.DigestProvider(byteRange), parameters);

		PDSignature pdSignature = entry.getPDSignature();

		// use the container permissions only if transformations are considered
		MDPPermission permissions = MDPPermission.Undefined;
		boolean isDefaultPermission = false;
		// Container permissions are read only when transformations are considered; otherwise, or
		// when the container reports Undefined, the configured default is used and the
		// STATEATTR_DEFAULTPERMISSIONS attribute records that.
		if (isConsiderTransformations()) {
			permissions = container.getPermissions();
		}
		if (permissions == MDPPermission.Undefined) {
			isDefaultPermission = true;
			permissions = getDefaultPermissions();
		}

		VSSignature signatureState = new VSSignature(
				entryState.getSignatureState());
		VSDigest digestState = null;

		// the last digest state is replaced by the one checked against the byte range
		if (entryState.getSignatureState().getDigestStates().isEmpty()) {
			// When the basic validation yielded no digest state, a fresh empty one is checked
			// against the byte range instead.
			digestState = new VSDigest();
		} else {
			List<IVSDigest> digestStates = entryState.getSignatureState()
					.getDigestStates();
			signatureState.removeDigestStates();
			Iterator<IVSDigest> diter = digestStates.iterator();
			// Example: for digest states [d1, d2, d3], d1 and d2 are added back as they are and d3
			// is copied into digestState.
			while (diter.hasNext()) {
				IVSDigest current = diter.next();
				if (diter.hasNext()) {
					signatureState.addDigestState(current);
				} else {
					digestState = new VSDigest(current);
				}
			}
		}

		// The modification state starts at 0; its change provider is what
		// checkSignatureReferenceFieldMDP later asks for subsequent changes.
		VSModification modificationState = new VSModification(
				0);
		modificationState.setChangeProvider(new PDFChangeProvider(entry));
		modificationState.setAttribute(STATEATTR_PERMISSION, permissions);
		modificationState.setAttribute(STATEATTR_DEFAULTPERMISSIONS,
				isDefaultPermission);

		digestState.setModificationState(modificationState);

		// The length of the signature's content bytes is handed to checkByteRange along with the
		// byte range and permissions.
		int signatureLength = pdSignature.getContentBytes().length;
		checkByteRange(byteRange, randomAccess, digestState,
				modificationState, signatureLength, entry, permissions);

		// Added after the others, so the byte-range-checked digest state is again the last one in
		// the list.
		signatureState.addDigestState(digestState);

		// If checkByteRange left the digest undefined, the signature state is raised to unknown.
		if (digestState.isUndefined()) {
			signatureState.increaseState(IValidationState.STATE_UNKNOWN);
		}
		entryState.setSignatureState(signatureState);

		entryState.setModificationState(modificationState);

		return entryState;
	}

	/**
	 * Computes the data digest with the entry's hash algorithm and verifies the embedded signature
	 * with it; any exception gives an entry whose mathematical signature state and digest state
	 * are both invalid with the same error message.
	 */
	protected IVSSignatureEntry verify(PDFSignatureEntry entry,
			PDFSignatureContainer.DigestProvider digestProvider, IValidationParameters parameters) {
		// Prepared up front but used only after one of the catch blocks below.
		VSSignature signatureStateError = new VSSignature((IDigest) null);
		try {
			IDigest dataDigest = digestProvider.getDigest(entry
					.getHashAlgorithmSpec());
			IVSSignatureEntry entryState = verify(entry, dataDigest, parameters);
			return entryState;
		} catch (NoSuchAlgorithmException e) {
			// An unknown algorithm is reported under the canonical name of the entry's hash
			// algorithm; every other exception is reported as an I/O error.
			IValidationMessage error = CommonValidationMessages
					.ERROR_ALGORITHM_UNKNOWN(e,
							entry.getHashAlgorithmSpec().getAlgorithm()
									.getCanonicalName());
			signatureStateError
					.setSignatureState(VSMathematicalSignature
							.createInvalid(error));
			signatureStateError.addDigestState(VSDigest.createInvalid(error));
		} catch (IOException e) {
			IValidationMessage error = CommonValidationMessages.ERROR_IO(e);
			signatureStateError
					.setSignatureState(VSMathematicalSignature
							.createInvalid(error));
			signatureStateError.addDigestState(VSDigest.createInvalid(error));
		} catch (Exception e) {
			IValidationMessage error = CommonValidationMessages.ERROR_IO(e);
			signatureStateError
					.setSignatureState(VSMathematicalSignature
							.createInvalid(error));
			signatureStateError.addDigestState(VSDigest.createInvalid(error));
		}
		// This error entry has no modification state; the container-level verify adds one
		// afterwards.
		VSSignatureEntry entryState = new VSSignatureEntry(entry);
		entryState.setSignatureState(signatureStateError);
		return entryState;
	}

}
