package de.obvara.document.discrete;

import de.obvara.pdf.pd.MDPPermission;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.method.pdf.validation.IMDPPermissionPolicy;
import de.obvara.security.method.pdf.validation.MDPPErmissionPolicy;
import de.obvara.security.method.pdf.validation.PDFSignatureContainerEntryValidator;
import de.obvara.security.processor.validation.ISignatureContainerFactory;
import de.obvara.security.report.etsi.ChangeLevel;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.CommonValidationState;
import de.obvara.security.standard.validation.VSModification;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.functor.Args;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.util.List;

/**
 * Base for validating discrete signature entries. Subclasses supply state creation and the actual
 * verification in verify.
 */
public abstract class DiscreteSignatureContainerEntryValidator<T extends DiscreteSignatureContainerEntry, S extends CommonValidationState> {

	private static final IMessageBundle Msg = de.obvara.document.discrete.PACKAGE.Messages;

	/*
	 * Configurable arguments of this validator.
	 */
	private boolean considerTransformations;
	/**
	 * Applies when transformations are not considered, or when the container reports Undefined.
	 */
	private MDPPermission defaultPermissions = MDPPermission.Undefined;

	protected DiscreteSignatureContainerEntryValidator() {
		super();
	}

	/**
	 * Create the validation state for validation.
	 * 
	 * @param entry
	 *            The entry to validate.
	 * 
	 * @return The validation state for this validation run
	 */
	protected S createTargetState(T entry) {
		// Uses -1 as the change level for states created without a known level, for example after
		// an I/O failure.
		return createTargetState(entry, -1);
	}

	/**
	 * A concrete implementation of
	 * {@link #createTargetState(DiscreteSignatureContainerEntry)}.
	 * 
	 * @param entry
	 *            The entry to validate.
	 * @param changeLevel
	 *            The change level
	 * 
	 * @return The validation state for this validation run
	 */
	protected abstract S createTargetState(T entry, int changeLevel);

	public MDPPermission getDefaultPermissions() {
		return defaultPermissions;
	}

	public boolean isConsiderTransformations() {
		return considerTransformations;
	}

	/**
	 * Builds the modification state from the entry's change level and flags. The container's
	 * permission is used only when transformations are considered. Undefined falls back to the
	 * default permissions, and that fallback is tracked so the policy is told the permission was
	 * not explicit.
	 */
	protected VSModification processVsModification(
			DiscreteSignatureContainerEntry entry, DiscreteSignatureContainer container) {
		MDPPermission permissions = MDPPermission.Undefined;
		boolean isDefaultPermission = false;
		if (isConsiderTransformations()) {
			// Converts between the container's MDPPermission type and this package's MDPPermission
			// through the numeric value.
			permissions = MDPPermission.of(container.getMdpPermission().getValue());
		}
		if (permissions == MDPPermission.Undefined) {
			isDefaultPermission = true;
			permissions = getDefaultPermissions();
		}

		/* entry state */
		VSModification modificationState = new VSModification(0);

		// Unknown permissions end evaluation here. The result is change level 99, the state raised
		// by 2 and an incremental-change warning, whatever the entry's own changes are.
		if (permissions == MDPPermission.Unknown) {
			modificationState.increaseChangeLevel(99);
			IValidationMessage msg = CommonValidationMessages.WARNING_DATA_INCREMENTALLY_CHANGED();
			modificationState.increaseState(IValidationState.STATE_UNKNOWN);
			modificationState.addMessage(msg);
			return modificationState;
		}

		// Never null: an unset level arrives as UNDEFINED.
		ChangeLevel changeLevel = entry.getImpl().getChangeLevel();

		PDFSignatureContainerEntryValidator.ChangeCategory changeCategory = new PDFSignatureContainerEntryValidator.ChangeCategory(
			changeLevel.getValue(),
			entry.containsVisualChanges(),
			entry.containsCrucialChanges()
		);

		// The category, not the raw entry level, drives the level, the flags and the switch below.
		modificationState.increaseChangeLevel(changeCategory.getLevel());
		modificationState.setContainsCrucialChanges(changeCategory.isCrucial());
		modificationState.setContainsVisualChanges(changeCategory.isVisual());

		switch (changeCategory.getLevel()) {
		/* changes could not be determined (error) */
		case -1: {
			IValidationMessage msg = ValidationMessage.createError(Msg.getString(
					"PDFSignatureEntryValidator.ErrorChangesUndetermined")); //$NON-NLS-1$
			modificationState.addMessage(msg);
			modificationState.setState(IValidationState.STATE_UNKNOWN);
			break;
		}
		// Level 99 means forbidden changes. It always adds a warning, but raises the state by 3
		// only when the policy enforces or the change is crucial.
		case 99: {
			IMDPPermissionPolicy permissionPolicy = new MDPPErmissionPolicy(
					permissions, !isDefaultPermission);
			modificationState
					.addMessage(ValidationMessage
							.createWarning(Msg
									.getString("PDFSignatureContainerEntryValidator.WarningForbiddenChanges"))); //$NON-NLS-1$
			if (permissionPolicy.isEnforce() || changeCategory.isCrucial()) {
				modificationState.increaseState(IValidationState.STATE_INVALID);
			}
			break;
		}
		// Levels 2 to 5 are permitted changes. They add an info message and leave the state
		// untouched.
		case 2:
		case 3:
		case 4:
		case 5: {
			modificationState.addMessage(ValidationMessage
					.createInfo(Msg.getString("PDFSignatureContainerEntryValidator.InfoPermittedChanges"))); //$NON-NLS-1$
			break;
		}
		// Any other level adds no message at this point.
		default: {
			break;
		}
		}

		// Visual changes add a warning in addition to any level message, including for levels -1
		// and 99.
		if (changeCategory.isVisual()) {
			modificationState.addMessage(ValidationMessage.createWarning(Msg.getString(
					"PDFSignatureContainerEntryValidator.WarningVisualChanges"))); //$NON-NLS-1$
		}

		return modificationState;
	}

	public void setConsiderTransformations(
			boolean acceptPermittedChanges) {
		considerTransformations = acceptPermittedChanges;
	}

	public void setDefaultPermissions(MDPPermission defaultPermissions) {
		this.defaultPermissions = defaultPermissions;
	}

	protected S validate(T entry, DiscreteSignatureContainer container, IValidationParameters parameters)
			throws IOException {
		List<Integer> byteRange = entry.getByteRange();

		S entryState = verify(entry, container, byteRange, parameters);
		return entryState;
	}

	/**
	 * Validate the entry within the signature container of its document. An I/O
	 * failure invalidates the returned state.
	 * 
	 * @param entry
	 *            The entry to validate.
	 * @param digest
	 *            The digest of the document
	 * 
	 * @return The validation state for this validation run
	 */
	protected S validate(T entry, IDigest digest, IValidationParameters parameters) {
		// An IOException yields an invalidated state instead of being thrown. Other exceptions
		// propagate.
		try {
			DiscreteDocument doc = entry.getImpl().getDoc();
			// The cast relies on the document's factory producing a DiscreteSignatureContainer.
			// DiscreteDocument answers this lookup with DiscreteSignatureContainerFactory.
			DiscreteSignatureContainer container = (DiscreteSignatureContainer)
					AdapterTools.getAdapter(doc, ISignatureContainerFactory.class, null).createSignatureContainer(doc, Args.create());
			S entryState = validate(entry, container, parameters);
			return entryState;
		} catch (IOException e) {
			S entryState = createTargetState(entry);
			entryState.invalidate(CommonValidationMessages.ERROR_IO(e));
			return entryState;
		}
	}

	/**
	 * An implementation specific validation method. This method is meant to be
	 * implemented to do the "real" validation.
	 * 
	 * @param entry
	 *            The entry to validate.
	 * @param container
	 *            The signature container the entry is part of.
	 * @param byteRange
	 *            A byte range defining the bytes to check (if applicable).
	 * @return The validation state.
	 * @throws IOException
	 *             Inherits from implementation
	 */
	protected abstract S verify(T entry, DiscreteSignatureContainer container,
								List<Integer> byteRange, IValidationParameters parameters)
			throws IOException;
}
