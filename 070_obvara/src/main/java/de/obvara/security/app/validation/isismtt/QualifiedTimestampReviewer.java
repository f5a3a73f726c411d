package de.obvara.security.app.validation.isismtt;

import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.ITimestampReviewer;
import de.obvara.security.standard.validation.VSQualification;
import de.obvara.security.standard.validation.VSQualificationDefault;
import de.obvara.security.standard.validation.VSTimestamp;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.timestamp.ITimestamp;
import de.obvara.security.validation.IVSQualification;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.MessageBundle;

import java.util.Iterator;
import java.util.List;

/**
 * Check the overall signature for a valid qualification if time stamps are
 * qualified.
 */
public abstract class QualifiedTimestampReviewer implements ITimestampReviewer {
	private static final MessageBundle Msg = PACKAGE.Messages;

	private int severity;

	public QualifiedTimestampReviewer() {
		this(0);
	}

	/**
	 * @param severity
	 * 
	 */
	public QualifiedTimestampReviewer(int severity) {
		this.severity = severity;
	}

	/**
	 * The severity value set to the {@link IVSQualification}.
	 * 
	 * @return The severity level applied to the qualification in the current
	 *         configuration.
	 */
	public int getSeverity() {
		return severity;
	}

	/**
	 * @return The policyID for the {@link IVSQualification}.
	 * 
	 * @category Hook
	 */
	protected abstract String getValidityPolicy();

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.obvara.security.app.validation.IReviewer#review
	 * (de.obvara.security.timestamp.ITimestamp,
	 * de.obvara.security.validation.IVSTimestamp, IValidationParameters)
	 */
	@Override
	public IVSTimestamp review(ITimestamp timestamp, IVSTimestamp vs, IValidationParameters parameters) {
		// Nothing is reviewed without both inputs, and vs is returned unchanged, possibly null.
		if (timestamp == null || vs == null) {
			return vs;
		}
		// The qualification is set on a new VSTimestamp built from vs, not on vs itself, so
		// callers must use the returned object.
		VSTimestamp result = new VSTimestamp(vs);
		IVSQualification qualification = validate(vs);
		result.setQualificationState(qualification);
		return result;
	}

	/**
	 * Execute the qualified timestamp checks and return the resulting
	 * {@link IVSQualification}.
	 * 
	 * @param tss
	 *            An {@link IVSTimestamp}
	 * 
	 * @return An {@link IVSQualification}
	 */
	public IVSQualification validate(IVSTimestamp tss) {
		VSQualification vsQualification = new VSQualificationDefault(0);
		vsQualification.setValidityPolicyID(getValidityPolicy());
		vsQualification.setSeverity(getSeverity());
		//
		validate(tss, vsQualification);
		//
		return vsQualification;
	}

	/**
	 * @param tss
	 * @param vsQualification
	 * 
	 * @category InternalHook
	 */
	protected void validate(IVSTimestamp tss, VSQualification vsQualification) {
		IVSSignatureContainer vsSignature = tss.getSignatureState();
		// A missing signature state raises the state by 2 with an error. A missing entry list only
		// invalidates.
		if (vsSignature == null) {
			vsQualification.increaseState(IValidationState.STATE_UNKNOWN);
			vsQualification
					.addMessage(ValidationMessage
							.createError(Msg
									.getString("QualifiedTimestampReviewer.signature.signatureStateMissing"))); //$NON-NLS-1$
		} else {
			List sigEntryStates = vsSignature.getSignatureEntryStates();
			if (sigEntryStates == null) {
				vsQualification
						.invalidate(Msg
								.getString("QualifiedTimestampReviewer.signature.entryStatesMissing")); //$NON-NLS-1$
			} else {
				for (Iterator iterator = sigEntryStates.iterator(); iterator
						.hasNext();) {
					IVSSignatureEntry entry = (IVSSignatureEntry) iterator
							.next();
					validateSignatureEntryState(entry, vsQualification);
				}
			}
		}
	}

	/**
	 * @param entry
	 * @param vsQualification
	 * 
	 * @category InternalHook
	 */
	protected void validateSignatureEntryState(IVSSignatureEntry entry,
			VSQualification vsQualification) {
		// Unlike the signature reviewer's warnings, a missing qualification or a foreign policy
		// here is an error that raises the state by 2.
		IVSQualification qualification = entry.getQualificationState();
		if (qualification == null) {
			vsQualification.increaseState(IValidationState.STATE_UNKNOWN);
			vsQualification
					.addMessage(ValidationMessage
							.createError(Msg
									.getString("QualifiedTimestampReviewer.signature.qsStateMissing"))); //$NON-NLS-1$
		} else {
			if (!getValidityPolicy()
					.equals(qualification.getValidityPolicyID())) {
				vsQualification.increaseState(IValidationState.STATE_UNKNOWN);
				vsQualification
						.addMessage(ValidationMessage
								.createError(Msg
										.getString(
												"QualifiedTimestampReviewer.signature.qsStateMissingPolicy", getValidityPolicy()))); //$NON-NLS-1$
			} else {
				// For a matching policy, the entry's own state is added.
				vsQualification.increaseState(qualification.getState());
			}
		}
	}
}
