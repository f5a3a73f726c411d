/*
 * Works out a signature entry's qualification from states that other reviewers have already
 * produced. These are the signer certificate's QC state, each attribute certificate's QC state and
 * each timestamp's qualification state. validate builds a fresh VSQualificationDefault stamped
 * with the policy id and severity, and review attaches it to the given entry state in place. Only
 * the signer certificate's state can invalidate the result or raise its state; attribute
 * certificates and timestamps only add warnings.
 */
package de.obvara.security.app.validation.commonpki.qes;

import de.obvara.security.app.validation.ISignatureEntryReviewer;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.standard.validation.VSQualification;
import de.obvara.security.standard.validation.VSQualificationDefault;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSQCState;
import de.obvara.security.validation.IVSQualification;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.MessageBundle;

import java.util.Iterator;
import java.util.List;

/**
 * A container entry validator based on QES.
 * 
 */
public abstract class QESSignatureEntryReviewer implements
		ISignatureEntryReviewer {
	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Copied onto each qualification built in validate; the no-argument constructor uses 0.
	 */
	private int severity;

	public QESSignatureEntryReviewer() {
		this(0);
	}

	public QESSignatureEntryReviewer(int severity) {
		super();
		this.severity = severity;
	}

	public int getSeverity() {
		return severity;
	}

	abstract protected CommonPKIProfile getValidityPolicy();

	@Override
	public IVSSignatureEntry review(ISignatureEntry entryToValidate,
			IVSSignatureEntry entryState, IValidationParameters parameters) {
		// Without both the entry and its state there is nothing to qualify, so the state is
		// returned as it came.
		if ((entryToValidate == null) || (entryState == null)) {
			return entryState;
		}
		// The cast means entryState must be a VSSignatureEntry; it is changed in place rather than
		// copied.
		IVSQualification qualificationState = validate(entryState);
		((VSSignatureEntry) entryState)
				.setQualificationState(qualificationState);
		return entryState;
	}

	public IVSQualification validate(IVSSignatureEntry entryState) {
		VSQualification qualificationState = new VSQualificationDefault(0);
		qualificationState.setValidityPolicyID(getValidityPolicy().getId());
		qualificationState.setSeverity(getSeverity());
		validate(entryState, qualificationState);
		return qualificationState;
	}

	protected void validate(IVSSignatureEntry entryState,
			VSQualification qsState) {
		// loop over all relevant states
		IVSCertificate certificateState = entryState.getCertificateState();
		// A missing certificate state raises the result to STATE_UNKNOWN with an error, and the
		// other checks still run.
		if (certificateState == null) {
			qsState.increaseState(IValidationState.STATE_UNKNOWN);
			qsState
					.addMessage(ValidationMessage
							.createError(Msg
									.getString("QESSignatureEntryReviewer.certificate.certificateStateMissing", new Object[] {}))); //$NON-NLS-1$
		} else {
			validateCertificateState(certificateState, qsState);
		}
		// A null list of attribute certificates or timestamps is skipped without a message.
		List acStates = entryState.getAttributeCertificateStates();
		if (acStates != null) {
			for (Iterator i = acStates.iterator(); i.hasNext();) {
				IVSCertificate acState = (IVSCertificate) i.next();
				validateAttributeCertificateState(acState, qsState);
			}
		}
		List timestampStates = entryState.getTimestampStates();
		if (timestampStates != null) {
			for (Iterator i = timestampStates.iterator(); i.hasNext();) {
				IVSTimestamp tsState = (IVSTimestamp) i.next();
				validateTimestampState(tsState, qsState);
			}
		}
	}

	protected void validateAttributeCertificateState(IVSCertificate acState,
			VSQualification qsState) {
		// check whether attribute certificate was qualified
		IVSQCState qcState = acState.getQcState();
		// For attribute certificates, a missing or invalid QC state yields only a warning.
		if (qcState == null) {
			qsState
					.addMessage(ValidationMessage
							.createWarning(Msg
									.getString("QESSignatureEntryReviewer.certificate.qcStateMissing", new Object[] {}))); //$NON-NLS-1$
		} else if (!qcState.isValid()) {
			qsState
					.addMessage(ValidationMessage
							.createWarning(Msg
									.getString("QESSignatureEntryReviewer.AttributeCertificateNotQualified", new Object[] {}))); //$NON-NLS-1$
		}
	}

	protected void validateCertificateState(IVSCertificate certificateState,
			VSQualification qsState) {
		IVSQCState qcState = certificateState.getQcState();
		if (qcState == null) {
			qsState
					.invalidate(Msg
							.getString("QESSignatureEntryReviewer.certificate.qcStateMissing", new Object[] {})); //$NON-NLS-1$
		} else {
			// check qualification of the certificate
			if (!qcState.isValid()) {
				qsState
						.addMessage(ValidationMessage
								.createWarning(Msg
										.getString("QESSignatureEntryReviewer.CertificateNotQualified", new Object[] {}))); //$NON-NLS-1$
			}
			// A QC state made under another policy invalidates the result, with a message naming
			// this policy's description. The certificate reviewer must therefore use the same
			// CommonPKIProfile id.
			if (!getValidityPolicy().getId().equals(qcState.getValidityPolicyID())) {
				qsState
						.invalidate(Msg
								.getString(
										"QESSignatureEntryReviewer.certificate.qcStateMissingPolicy", new Object[] { getValidityPolicy().getDescription() })); //$NON-NLS-1$
			} else {
				qsState.increaseState(qcState.getState());
			}
		}
	}

	protected void validateTimestampState(IVSTimestamp tsState,
			VSQualification qsState) {
		IVSQualification tsqState = tsState.getQualificationState();
		// A timestamp without a qualification state, or with an invalid one, only adds a warning.
		if (tsqState == null) {
			qsState
					.addMessage(ValidationMessage
							.createWarning(Msg
									.getString("QESSignatureEntryReviewer.timestamp.tsqStateMissing", new Object[] {}))); //$NON-NLS-1$
		} else {
			if (!tsqState.isValid()) {
				qsState
						.addMessage(ValidationMessage
								.createWarning(Msg
										.getString("QESSignatureEntryReviewer.TimestampNotQualified", new Object[] {}))); //$NON-NLS-1$
			}
		}
	}
}
