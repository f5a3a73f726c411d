/*
 * Derives a qualification verdict for one signature entry from states already computed for its
 * signer certificate, attribute certificates and timestamps. reviewSignatureEntry calls validate,
 * which builds a fresh qualification seeded with the subclass policy ID and the configured
 * severity, then folds each part state into it. Certificates whose QC state is missing or names
 * another policy invalidate the result, while timestamp problems only add warnings. The verdict is
 * written back onto the same entry object passed in.
 */
package de.obvara.security.app.validation.isismtt;

import de.obvara.security.app.validation.ISignatureReviewer;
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
 * Check the overall signature for a valid qualification if single part
 * signatures are qualified.
 */
public abstract class QualifiedSignatureReviewer implements ISignatureReviewer {

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Copied onto every qualification that validate creates; the no-argument constructor leaves it
	 * at 0.
	 */
	private int severity;

	public QualifiedSignatureReviewer() {
		this(0);
	}

	/**
	 * @param severity
	 * 
	 */
	public QualifiedSignatureReviewer(int severity) {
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
	 * @return The policyID for the qualified certificate checks.
	 * 
	 * @category Hook
	 */
	protected abstract String getValidityPolicy();

	@Override
	public IVSSignatureEntry reviewSignatureEntry(ISignatureEntry entry,
			IVSSignatureEntry vs) {
		// With nothing to review, the entry state comes back untouched and no qualification is
		// attached.
		if (entry == null || vs == null) {
			return vs;
		}
		// The cast on the next line requires vs to be a VSSignatureEntry, otherwise a
		// ClassCastException is thrown.
		IVSQualification qualification = validate(vs);
		((VSSignatureEntry) vs).setQualificationState(qualification);
		return vs;
	}

	/**
	 * Execute the qualified signature checks and return the resulting
	 * {@link IVSQualification}.
	 * 
	 * @param vs
	 *            An {@link IVSSignatureEntry}
	 * 
	 * @return An {@link IVSQualification}
	 */
	public IVSQualification validate(IVSSignatureEntry vs) {
		// Starts from the state value 0; the checks that follow add messages and state on top of
		// it.
		VSQualification vsQualification = new VSQualificationDefault(0);
		vsQualification.setValidityPolicyID(getValidityPolicy());
		vsQualification.setSeverity(getSeverity());
		//
		validate(vs, vsQualification);
		//
		return vsQualification;
	}

	/**
	 * @param vs
	 * @param vsQualification
	 * 
	 * @category InternalHook
	 */
	protected void validate(IVSSignatureEntry vs,
			VSQualification vsQualification) {
		IVSCertificate vsCertificate = vs.getCertificateState();
		// A missing signer certificate state marks the qualification unknown with an error, but
		// attribute certificates and timestamps below are still examined.
		if (vsCertificate == null) {
			vsQualification.increaseState(IValidationState.STATE_UNKNOWN);
			vsQualification
					.addMessage(ValidationMessage
							.createError(Msg
									.getString("QualifiedSignatureReviewer.certificate.certificateStateMissing"))); //$NON-NLS-1$
		} else {
			validateCertificateState(vsCertificate, vsQualification);
		}
		List attrCertificateStates = vs.getAttributeCertificateStates();
		// A null list is skipped. Each attribute certificate present gets the same check as the
		// signer certificate, so one bad attribute certificate can invalidate the whole verdict.
		if (attrCertificateStates != null) {
			for (Iterator iterator = attrCertificateStates.iterator(); iterator
					.hasNext();) {
				IVSCertificate attrCertificate = (IVSCertificate) iterator
						.next();
				validateCertificateState(attrCertificate, vsQualification);
			}
		}
		List timestampStates = vs.getTimestampStates();
		if (timestampStates != null) {
			for (Iterator iterator = timestampStates.iterator(); iterator
					.hasNext();) {
				IVSTimestamp tss = (IVSTimestamp) iterator.next();
				validateTimestampState(tss, vsQualification);
			}
		}
	}

	/**
	 * @param vsCertificate
	 * @param vsQualification
	 * 
	 * @category InternalHook
	 */
	protected void validateCertificateState(IVSCertificate vsCertificate,
			VSQualification vsQualification) {
		IVSQCState qcState = vsCertificate.getQcState();
		// A certificate state without any QC state invalidates the qualification outright.
		if (qcState == null) {
			vsQualification
					.invalidate(Msg
							.getString("QualifiedSignatureReviewer.certificate.qcStateMissing")); //$NON-NLS-1$
		} else {
			// A non-qualified QC state only warns; the policy comparison below still decides
			// whether its state is merged.
			if (!qcState.isValid()) {
				vsQualification
						.addMessage(ValidationMessage
								.createWarning(Msg
										.getString("QualifiedSignatureReviewer.CertificateNotQualified")));
			}
			// A policy mismatch invalidates the qualification. On a match, the QC state's own
			// state is merged, so a subclass returning "ISISMTT" accepts only QC states tagged
			// "ISISMTT".
			if (!getValidityPolicy().equals(qcState.getValidityPolicyID())) {
				vsQualification
						.invalidate(Msg
								.getString(
										"QualifiedSignatureReviewer.certificate.qcStateMissingPolicy", getValidityPolicy())); //$NON-NLS-1$
			} else {
				vsQualification.increaseState(qcState.getState());
			}
		}
	}

	/**
	 * @param tss
	 * @param vsQualification
	 * 
	 * @category InternalHook
	 */
	protected void validateTimestampState(IVSTimestamp tss,
			VSQualification vsQualification) {
		IVSQualification qualificationState = tss.getQualificationState();
		// A missing, non-valid or foreign-policy timestamp qualification adds only a warning, and
		// the timestamp's own state is never merged into the verdict.
		if (qualificationState == null) {
			vsQualification
					.addMessage(ValidationMessage
							.createWarning(Msg
									.getString("QualifiedSignatureReviewer.timestamp.tsqStateMissing"))); //$NON-NLS-1$
		} else {
			if (!qualificationState.isValid()) {
				vsQualification
						.addMessage(ValidationMessage
								.createWarning(Msg
										.getString("QualifiedSignatureReviewer.TimestampNotQualified")));
			}
			if (!getValidityPolicy().equals(
					qualificationState.getValidityPolicyID())) {
				vsQualification
						.addMessage(ValidationMessage
								.createWarning(Msg
										.getString("QualifiedSignatureReviewer.timestamp.tsqStateMissingPolicy", getValidityPolicy()))); //$NON-NLS-1$
			}
		}
	}
}
