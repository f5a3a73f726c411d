/*
 * Base class for checking one PDF signature entry. validate gets a random access, either from the
 * parameters or opened from the document locator, wraps the signature's ByteRange array and hands
 * off to the subclass's verify. Subclasses may use checkByteRange, which compares the signed bytes
 * with the signed revision and the whole file and records the result in the digest state. When the
 * file extends past that revision, checkIncrementalChanges scores each later change with
 * getChangeSeverity and keeps the highest level, where 99 marks a forbidden change. An IOException
 * during validation becomes an invalid state built by createTargetState.
 */
package de.obvara.security.method.pdf.validation;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSTools;
import de.obvara.pdf.pd.MDPPermission;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.pdf.signature.change.CommonDocumentChange;
import de.obvara.pdf.signature.change.FieldValueChange;
import de.obvara.pdf.signature.change.FormChangeType;
import de.obvara.pdf.signature.change.IPDFDocumentChange;
import de.obvara.pdf.signature.change.WidgetChange;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.method.pdf.signature.PDFSignatureContainer;
import de.obvara.security.method.pdf.signature.PDFSignatureContainerEntry;
import de.obvara.security.method.pdf.signature.PDSignatureByteRange;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.CommonValidationState;
import de.obvara.security.standard.validation.VSDigest;
import de.obvara.security.standard.validation.VSModification;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.randomaccess.IRandomAccess;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * A class for the validation of PDF signatures.
 */
public abstract class PDFSignatureContainerEntryValidator<T extends PDFSignatureContainerEntry, S extends CommonValidationState> {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Attribute holding the {@link IRandomAccess} to use.
	 */
	public final static Attribute ATTR_RANDOMACCESS = new Attribute("randomAccess");

	public static final Attribute STATEATTR_DEFAULTPERMISSIONS = new Attribute("defaultPermissions");

	public static final Attribute STATEATTR_PERMISSION = new Attribute("permission");
	private final static ILogger Log = PACKAGE.Log;

	/**
	 * Enable the consideration of changes specific to signature entries.
	 */
	private boolean considerTransformations;

	/**
	 * Starts as Unknown until setDefaultPermissions is called.
	 */
	private MDPPermission defaultPermissions = MDPPermission.Unknown;

	protected PDFSignatureContainerEntryValidator() {
		super();
	}

	/**
	 * Checks the ByteRange in three steps: that it is present, how its size compares with the
	 * signed revision and the file, and the size of the gap left for the signature contents.
	 */
	protected void checkByteRange(Optional<PDSignatureByteRange> byteRange, IRandomAccess randomAccess, VSDigest state,
			VSModification modificationState,
			int signatureLength, T entry, MDPPermission permissions) throws IOException {
		if (Log.isLoggable(Level.TRACE)) {
			Log.trace("Checking byte range...");
		}
		// A missing ByteRange invalidates the state and ends the check, since none of the later
		// steps has anything to measure.
		if (!byteRange.isPresent()) {
			errorByteRangeMissing(state);
			return;
		}
		long fileSize = randomAccess.getLength();
		long byteRangeSize = byteRange.get().getTotalLength();
		COSTools.IRevision signedRevision = entry.getSignedRevision();
		if (signedRevision == null) {
			IValidationMessage msg = ValidationMessage.createError(Msg
					.getString("PDFSignatureContainerEntryValidator.ErrorRevisionNotFound")); //$NON-NLS-1$ 
			state.invalidate(msg);
		} else {
			long revisionSize = signedRevision.getLength();
			IValidationMessage msg;
			// One byte of slack is allowed: with a 1000-byte revision, a 999-byte range counts as
			// exact and a 998-byte range as too small.
			if (byteRangeSize > revisionSize) {
				if (Log.isLoggable(Level.TRACE)) {
					Log.trace("Byte range larger than revision size.");
				}
				msg = CommonValidationMessages.ERROR_DATA_SCOPE_BIGGER();
				state.invalidate(msg);
			} else if (byteRangeSize < revisionSize - 1) {
				// what if the signed revision is smaller than the entire PDF
				// file? then there are incremental changes
				if (Log.isLoggable(Level.TRACE)) {
					Log.trace("Byte range smaller than revision size.");
				}
				msg = CommonValidationMessages.ERROR_DATA_SCOPE_SMALLER();
				state.invalidate(msg);
			} else {
				if (Log.isLoggable(Level.TRACE)) {
					Log.trace("Byte range matches revision size.");
				}
				msg = CommonValidationMessages.INFO_DATA_SCOPE_EXACT();
				state.increaseState(IValidationState.STATE_VALID);
				state.addMessage(msg);
			}

			// A revision shorter than the file, for example 1000 bytes in a 1500-byte file, means
			// increments were appended. Only then is the modification state updated from the later
			// changes.
			if (revisionSize < fileSize) {
				if (Log.isLoggable(Level.TRACE)) {
					Log.trace("File was extended. Checking incremental changes...");
				}
				checkIncrementalChanges(permissions, modificationState, entry);
			} else {
				msg = CommonValidationMessages.INFO_DATA_UNCHANGED();
				state.increaseState(IValidationState.STATE_VALID);
				state.addMessage(msg);
			}

		}
		// This shape check runs even when the size checks above failed, so one entry can collect
		// several errors.
		COSArray cosByteRange = byteRange.get().cosGetObject();
		if (cosByteRange.size() != 4) {
			errorByteRangeAmbiguous(state);
		} else {
			// Index 1 is the length of the first range, which is the gap's offset when that range
			// starts at 0. Index 2 is the offset of the second range.
			long startSigValue = cosByteRange.get(1).asInteger().longValue();
			long endSigValue = cosByteRange.get(2).asInteger().longValue();
			int actualGap = (int) (endSigValue - startSigValue);
			// Contents is written as a hex string, two digits per byte plus the enclosing angle
			// brackets, so a 4096-byte signature needs a gap of 8194.
			int expectedGap = signatureLength * 2 + 2;
			if (actualGap != expectedGap) {
				errorByteRangeAmbiguous(state);
			}
		}
	}

	/**
	 * With Unknown permissions the later changes are not examined at all: the level goes straight
	 * to 99 and the state becomes unknown with a warning. Otherwise the highest per-change level
	 * decides, and a 99 makes the state invalid.
	 */
	protected void checkIncrementalChanges(MDPPermission permissions,
			VSModification state, T entry) {
		if (permissions == MDPPermission.Unknown) {
			state.increaseChangeLevel(99);
			IValidationMessage msg = CommonValidationMessages.WARNING_DATA_INCREMENTALLY_CHANGED();
			state.increaseState(IValidationState.STATE_UNKNOWN);
			state.addMessage(msg);
		} else {
			state.increaseState(IValidationState.STATE_VALID);
			int changeLevel = updateChangeSeverity(permissions, state, entry);
			state.increaseChangeLevel(changeLevel);
			if (changeLevel == 99) {
				state.increaseState(IValidationState.STATE_INVALID);
			}
		}
	}

	protected S createTargetState(T entry) {
		// Passes -1 as the state value. The subclass's two-argument form decides what that value
		// means.
		return createTargetState(entry, -1);
	}

	protected abstract S createTargetState(T entry, int state);

	protected void errorByteRangeAmbiguous(VSDigest state) {
		IValidationMessage msg = ValidationMessage.createError(Msg
				.getString("PDFSignatureEntryValidator.ErrorByteRangeAmbiguous")); //$NON-NLS-1$
		state.invalidate(msg);
	}

	protected void errorByteRangeMissing(VSDigest state) {
		IValidationMessage msg = ValidationMessage.createError(Msg
				.getString("PDFSignatureEntryValidator.ErrorByteRangeMissing")); //$NON-NLS-1$
		state.invalidate(msg);
	}

	/**
	 * Maps a change type and the permissions to a level. ignorable gives 1. allowed gives 2. field
	 * gives 3 for signature fields and 4 for others. annotation gives 5 only under
	 * FillSignAndAnnotate. An added timestamp or signature widget gives 3. Under NoChanges,
	 * allowed, field and signature widgets give 99, and any other case also gives 99. Permitted
	 * changes are set to info severity, while forbidden ones keep their existing severity.
	 */
	protected int getChangeSeverity(IPDFDocumentChange change,
			MDPPermission permissions) {
		int localLevel = -1;
		if ("ignorable".equals(change.getType())) {
			localLevel = 1;
			((CommonDocumentChange) change).setSeverity(IValidationMessage.SEVERITY_INFO);
		} else if ("allowed".equals(change.getType())) {
			if (permissions == MDPPermission.NoChanges) {
				localLevel = 99;
			} else {
				localLevel = 2;
				((CommonDocumentChange) change).setSeverity(IValidationMessage.SEVERITY_INFO);
			}
		} else if ("field".equals(change.getType())) {
			if (permissions == MDPPermission.NoChanges) {
				localLevel = 99;
			} else {
				FieldValueChange fieldValueChange = (FieldValueChange) change;
				if (FormChangeType.TYPE_SIGNATURE.equals(fieldValueChange
						.getFieldType())) {
					localLevel = 3;
				} else {
					localLevel = 4;
				}
				((CommonDocumentChange) change).setSeverity(IValidationMessage.SEVERITY_INFO);
			}
		} else if ("annotation".equals(change.getType()) && permissions == MDPPermission.FillSignAndAnnotate) {
			localLevel = 5;
			((CommonDocumentChange) change).setSeverity(IValidationMessage.SEVERITY_INFO);
		} else if ("widget".equals(change.getType())) {
			WidgetChange widgetChange = (WidgetChange) change;
			Set<String> accepted = new HashSet<String>();
			accepted.add(FormChangeType.TYPE_TIMESTAMP);
			// Under NoChanges only timestamp widgets are accepted, so adding a signature widget
			// there gives 99.
			if (permissions != MDPPermission.NoChanges) {
				accepted.add(FormChangeType.TYPE_SIGNATURE);
			}
			// A widget that is accepted but modified instead of added still gives 99.
			if (accepted.contains(widgetChange.getAnnotationType()) && "added".equals(widgetChange.getModification())) {
				localLevel = 3;
				((CommonDocumentChange) change).setSeverity(IValidationMessage.SEVERITY_INFO);
			} else {
				localLevel = 99;
			}
		} else {
			localLevel = 99;
		}
		return localLevel;
	}

	public MDPPermission getDefaultPermissions() {
		return defaultPermissions;
	}

	/**
	 * @return Returns the considerTransformations.
	 */
	public boolean isConsiderTransformations() {
		return considerTransformations;
	}

	/**
	 * @param acceptPermittedChanges
	 *            The acceptPermittedChanges to set.
	 */
	public void setConsiderTransformations(boolean acceptPermittedChanges) {
		considerTransformations = acceptPermittedChanges;
	}

	public void setDefaultPermissions(MDPPermission defaultPermissions) {
		this.defaultPermissions = defaultPermissions;
	}

	/**
	 * Returns the highest level over all changes: levels 1, 3 and 2 give 3, and any single 99
	 * gives 99. An empty list, or a provider that fails, gives -1. On failure an error message is
	 * added and the state is set to unknown.
	 */
	protected int updateChangeSeverity(MDPPermission permissions, VSModification state, T entry) {
		List<IPDFDocumentChange> changes;
		try {
			changes = state.getChangeProvider().getSubsequentChanges();
		} catch (IOException e) {
			IValidationMessage msg = ValidationMessage.createError(Msg
					.getString("PDFSignatureEntryValidator.ErrorChangesUndetermined")); //$NON-NLS-1$
			state.addMessage(msg);
			state.setState(IValidationState.STATE_UNKNOWN);
			return -1;
		}
		int changeLevel = -1;
		for (IPDFDocumentChange change : changes) {
			int localLevel = getChangeSeverity(change, permissions);
			if (localLevel > changeLevel) {
				changeLevel = localLevel;
			}
		}
		return changeLevel;
	}

	protected S validate(T entry,
			IDigest digest, IValidationParameters parameters) {
		PDDocument doc = entry.getDoc();

		// create a signature container from the entry's document
		PDFSignatureContainer container = PDFSignatureContainer
				.createSignatureContainer(doc);

		// A random access passed in by the caller, as the container validator does, is used as it
		// is and never closed here.
		IRandomAccess randomAccess = (IRandomAccess) parameters
				.getAttribute(ATTR_RANDOMACCESS);
		boolean closeRA = false;
		try {
			if (randomAccess == null) {
				// no random access supplied, create one from the document
				// locator and close it when done
				randomAccess = doc.getLocator().getRandomAccess();
				// The random access is placed at the start and marked, in the same way as the
				// container validator prepares its shared instance.
				randomAccess.seek(0);
				randomAccess.mark();
				closeRA = true;
			}
			S entryState = validate(entry, container, randomAccess, parameters);
			return entryState;
		} catch (IOException e) {
			// Any IOException from the inner validate or from verify is reported as an invalid
			// state instead of being thrown to the caller.
			S entryState = createTargetState(entry);
			entryState.invalidate(CommonValidationMessages.ERROR_IO(e));
			return entryState;
		} finally {
			if (closeRA) {
				StreamTools.close(randomAccess);
			}
		}
	}

	protected S validate(T entry,
			PDFSignatureContainer container, IRandomAccess randomAccess, IValidationParameters parameters)
			throws IOException {
		PDSignature pdSignature = entry.getPDSignature();
		COSArray cosByteRange = pdSignature.cosGetByteRange();
		// A document without ByteRange gives an empty Optional, which lets checkByteRange report
		// it as missing.
		Optional<PDSignatureByteRange> byteRange = Optional.ofNullable(cosByteRange)
				.map(cbr -> new PDSignatureByteRange(cbr, randomAccess));
		S entryState = verify(entry, container, randomAccess, byteRange, parameters);
		return entryState;
	}

	protected abstract S verify(T entry, PDFSignatureContainer container,
			IRandomAccess randomAccess, Optional<PDSignatureByteRange> byteRange, IValidationParameters parameters)
			throws IOException;
	/**
	 * The category of the changes after a signature: their change level (-1 undetermined, 0 to 5
	 * permitted levels, 99 forbidden) and whether they are visual or crucial. A crucial change
	 * counts as forbidden, so it lifts any determined level to 99.
	 */
	static public class ChangeCategory {

		private final int level;

		private final boolean visual;

		private final boolean crucial;

		public ChangeCategory(int level, boolean visual, boolean crucial) {
			// For example, (2, false, true) stores 99, while (-1, false, true) keeps -1.
			this.level = crucial && level >= 0 ? 99 : level;
			this.visual = visual;
			this.crucial = crucial;
		}

		public int getLevel() {
			return level;
		}

		public boolean isCrucial() {
			return crucial;
		}

		public boolean isVisual() {
			return visual;
		}
	}
}
