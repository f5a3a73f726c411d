/*
 * Qualifies a timestamp from the qualification states of the signature entries in the timestamp's
 * own signature container. Those entry qualifications must already be set, for example by
 * QESSignatureEntryReviewer under the same policy id. review wraps the state in a new VSTimestamp
 * and attaches a fresh qualification stamped with this reviewer's policy id and severity. A
 * missing entry qualification or one under a different policy makes the result unknown with an
 * error; a matching one has its state merged.
 */
package de.obvara.security.app.validation.commonpki.qes;

import de.obvara.security.app.validation.ITimestampReviewer;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.standard.validation.VSQualification;
import de.obvara.security.standard.validation.VSQualificationDefault;
import de.obvara.security.standard.validation.VSTimestamp;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.timestamp.ITimestamp;
import de.obvara.security.validation.IVSQualification;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.MessageBundle;

import java.util.Iterator;
import java.util.List;

/**
 * A timestamp validator based on QES.
 * 
 */
public abstract class QESTimestampReviewer implements ITimestampReviewer {
	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Copied onto each qualification built in validate; the no-argument constructor uses 0.
	 */
	private int severity;

	public QESTimestampReviewer() {
		this(0);
	}

	public QESTimestampReviewer(int severity) {
		super();
		this.severity = severity;
	}

	public int getSeverity() {
		return severity;
	}

	abstract protected CommonPKIProfile getValidityPolicy();

	@Override
	public IVSTimestamp review(ITimestamp timestampToValidate,
			IVSTimestamp timestampState, IValidationParameters parameters) {
		if ((timestampToValidate == null) || (timestampState == null)) {
			return timestampState;
		}
		VSTimestamp vsTimestamp = new VSTimestamp(timestampState);
		// The qualification is computed from the state passed in, and only the new VSTimestamp
		// carries it.
		IVSQualification qualificationState = validate(timestampState);
		vsTimestamp.setQualificationState(qualificationState);
		return vsTimestamp;
	}

	public IVSQualification validate(IVSTimestamp tsState) {
		VSQualification qualificationState = new VSQualificationDefault(0);
		qualificationState.setValidityPolicyID(getValidityPolicy().getId());
		qualificationState.setSeverity(getSeverity());
		validate(tsState, qualificationState);
		return qualificationState;
	}

	protected void validate(IVSTimestamp tsState, VSQualification qsState) {
		// loop over all relevant states
		IVSSignatureContainer signatureState = tsState.getSignatureState();
		if (signatureState == null) {
			// A missing signature state makes the result unknown rather than invalid, and adds an
			// error message.
			qsState.increaseState(IValidationState.STATE_UNKNOWN);
			qsState
					.addMessage(ValidationMessage
							.createError(Msg
									.getString("QualifiedTimestampReviewer.signature.signatureStateMissing", new Object[] {}))); //$NON-NLS-1$
		} else {
			List entryStates = signatureState.getEntryStates();
			// A null entry list invalidates the result; an empty list leaves it at its starting
			// state with no message.
			if (entryStates == null) {
				qsState
						.invalidate(Msg
								.getString("QualifiedTimestampReviewer.signature.entryStatesMissing", new Object[] {})); //$NON-NLS-1$
			} else {
				for (Iterator i = entryStates.iterator(); i.hasNext();) {
					IVSSignatureContainerEntry entry = (IVSSignatureContainerEntry) i
							.next();
					// Each container entry must be an IVSSignatureEntry, or the cast fails.
					validateSignatureEntryState((IVSSignatureEntry) entry,
							qsState);
				}
			}
		}
	}

	protected void validateSignatureEntryState(IVSSignatureEntry entryState,
			VSQualification qsState) {
		IVSQualification qsStateOfEntry = entryState.getQualificationState();
		if (qsStateOfEntry == null) {
			qsState.increaseState(IValidationState.STATE_UNKNOWN);
			qsState
					.addMessage(ValidationMessage
							.createError(Msg
									.getString("QualifiedTimestampReviewer.signature.qsStateMissing", new Object[] {}))); //$NON-NLS-1$
		} else if (!getValidityPolicy().getId().equals(qsStateOfEntry
				.getValidityPolicyID())) {
			qsState.increaseState(IValidationState.STATE_UNKNOWN);
			qsState
					.addMessage(ValidationMessage
							.createError(Msg
									.getString(
											"QualifiedTimestampReviewer.signature.qsStateMissingPolicy", new Object[] { getValidityPolicy().getDescription() }))); //$NON-NLS-1$
		} else {
			// Only an entry under the same policy contributes its own state to the timestamp's
			// result.
			qsState.increaseState(qsStateOfEntry.getState());
		}
	}
}
