/*
 * Holds the validation result for one X.509 certificate: its own severity and messages from
 * ValidationState, plus sub-states for the path, CRL, OCSP, signature, qualification and validity
 * period. Each setter stores a sub-state and, except for the reference date and some QC states,
 * feeds it into increaseState, so this state's severity follows its parts. Most getters fall back,
 * while their own field is null, to the certificate state that the attached path state holds for
 * the same certificate. That fallback only works after setCertificatePathState has been called.
 * The static createInvalid factories all build a state with severity 3 and one message.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.validation.IVSCRL;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IVSOCSP;
import de.obvara.security.validation.IVSQCState;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IVTCertificate;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.message.Message;

import java.util.Date;
import java.util.Set;

public class VSCertificate extends ValidationState implements IVSCertificate {

	/**
	 * Casting null to IVTCertificate selects the IVTCertificate constructor, so the result has no
	 * validation target.
	 */
	public static IVSCertificate createInvalid(IValidationMessage message) {
		VSCertificate certificate = new VSCertificate(
			(IVTCertificate) null,
			3);
		certificate.addMessage(message);
		return certificate;
	}

	public static IVSCertificate createInvalid(
		IX509Certificate certificate,
		IValidationMessage message) {
		VSCertificate result = new VSCertificate(
			certificate,
			3);
		result.addMessage(message);
		return result;
	}

	/**
	 * The Message and String variants wrap their input with ValidationMessage.createError before
	 * adding it. The one-argument variants below delegate here with a null certificate.
	 */
	public static IVSCertificate createInvalid(
		IX509Certificate certificate,
		Message message) {
		VSCertificate result = new VSCertificate(
			certificate,
			3);
		result.addMessage(ValidationMessage.createError(message));
		return result;
	}

	public static IVSCertificate createInvalid(
		IX509Certificate certificate,
		String text) {
		VSCertificate result = new VSCertificate(
			certificate,
			3);
		result.addMessage(ValidationMessage.createError(text));
		return result;
	}

	public static IVSCertificate createInvalid(Message message) {
		return createInvalid((IX509Certificate) null, message);
	}

	public static IVSCertificate createInvalid(String text) {
		return createInvalid((IX509Certificate) null, text);
	}

	private IVSCertificatePath certificatePathState;

	private IVSOCSP ocspState;

	private IVSCRL crlState;

	private IVSSignature signatureState;

	private IVSQCState qcState;

	private Date referenceDate;

	private IValidationState validityPeriodState;

	public VSCertificate(IVSCertificate validationState) {
		super(validationState);
	}

	public VSCertificate(IVTCertificate validationTarget) {
		super(validationTarget);
	}

	/**
	 * Init from an {@link IVTCertificate} with the given severity
	 */
	public VSCertificate(IVTCertificate certificate, int severity) {
		super(certificate, severity);
	}

	/**
	 * Init from an {@link IX509Certificate} of unknown validity
	 * 
	 * @param certificate
	 *            the certificate of which the validation state is managed.
	 */
	public VSCertificate(IX509Certificate certificate) {
		// A null certificate gives a null target rather than a VTCertificate that wraps null.
		super(certificate == null ? null : new VTCertificate(certificate));
	}

	public VSCertificate(IX509Certificate certificate, int severity) {
		super(certificate == null ? null : new VTCertificate(certificate),
			severity);
	}

	/**
	 * @see de.obvara.security.standard.validation.ValidationState#copy(de.obvara.security.validation.IValidationState)
	 */
	@Override
	protected void copy(IValidationState validationState) {
		// Reads the source through its getters, so a field copied here may be a value the source
		// only derived. For example, for a source with no signature state and no path,
		// getSignatureState yields a new VSSignature with a null digest, and that object becomes
		// this state's own signature state.
		super.copy(validationState);
		IVSCertificate vsCertificate = (IVSCertificate) validationState;
		certificatePathState = vsCertificate.getCertificatePathState();
		crlState = vsCertificate.getCRLState();
		ocspState = vsCertificate.getOCSPState();
		qcState = vsCertificate.getQcState();
		signatureState = vsCertificate.getSignatureState();
		validityPeriodState = vsCertificate.getValidityPeriodState();
		referenceDate = vsCertificate.getReferenceDate();
	}

	@Override
	public Set getAdditionalInfoObjects() {
		Set result = super.getAdditionalInfoObjects();
		// Own info objects take precedence. Only an empty set triggers the lookup in the path, and
		// this relies on the superclass not returning null.
		if (result.isEmpty()) {
			IVSCertificate certificateState = getStateFromPath();
			if (certificateState != null) {
				return certificateState.getAdditionalInfoObjects();
			}
		}
		return result;
	}

	/**
	 * @return Returns the certificatePathState.
	 */
	@Override
	public IVSCertificatePath getCertificatePathState() {
		return certificatePathState;
	}

	@Override
	public IVSCRL getCRLState() {
		// The CRL, OCSP, QC and reference-date getters share this pattern. The path's entry for
		// this certificate is consulted only while the own field is null, and its answer is
		// returned without being stored.
		if (crlState == null) {
			IVSCertificate certificateState = getStateFromPath();
			if (certificateState != null) {
				return certificateState.getCRLState();
			}
		}
		return crlState;
	}

	@Override
	public IVSOCSP getOCSPState() {
		if (ocspState == null) {
			IVSCertificate certificateState = getStateFromPath();
			if (certificateState != null) {
				return certificateState.getOCSPState();
			}
		}
		return ocspState;
	}

	@Override
	public IVSQCState getQcState() {
		if (qcState == null) {
			IVSCertificate certificateState = getStateFromPath();
			if (certificateState != null) {
				return certificateState.getQcState();
			}
		}
		return qcState;
	}

	@Override
	public Date getReferenceDate() {
		if (referenceDate == null) {
			IVSCertificate certificateState = getStateFromPath();
			if (certificateState != null) {
				return certificateState.getReferenceDate();
			}
		}
		return referenceDate;
	}

	@Override
	public IVSSignature getSignatureState() {
		if (signatureState == null) {
			// Unlike the other getters, this never returns null. With no own state and nothing
			// from the path, it builds a new VSSignature with a null digest on every call.
			IVSSignature result = null;
			IVSCertificate certificateState = getStateFromPath();
			if (certificateState != null) {
				result = certificateState.getSignatureState();
			}
			if (result == null) {
				result = new VSSignature((IDigest) null);
			}
			return result;
		}
		return signatureState;
	}

	protected IVSCertificate getStateFromPath() {
		// Both checks must pass before getX509Certificate is called, because that method
		// dereferences the validation target without a null check.
		if (getCertificatePathState() == null) {
			return null;
		}
		if (getValidationTarget() == null) {
			return null;
		}
		return getCertificatePathState().getCertificateState(
			getX509Certificate());
	}

	/**
	 * The trust base is the certificate provider of the path's trust anchor. It is null when there
	 * is no path state or no anchor.
	 */
	@Override
	public ICertificateProvider getTrustBase() {
		if (getCertificatePathState() == null) {
			return null;
		}
		IX509Certificate trustAnchor = getCertificatePathState()
				.getTrustAnchor();
		if (trustAnchor == null) {
			return null;
		}
		return trustAnchor.getCertificateProvider();
	}

	/**
	 * @return Returns the validityPeriodState.
	 */
	@Override
	public IValidationState getValidityPeriodState() {
		// Here the default is cached. When neither an own state nor a path entry exists, a
		// DefaultValidationState is created once and kept, so later calls return it even if a path
		// is attached afterwards.
		if (validityPeriodState == null) {
			IVSCertificate certificateState = getStateFromPath();
			if (certificateState != null) {
				return certificateState.getValidityPeriodState();
			}
			validityPeriodState = new DefaultValidationState();
		}
		return validityPeriodState;
	}

	@Override
	public IX509Certificate getX509Certificate() {
		// Requires a validation target; on a state built with a null certificate this throws
		// NullPointerException.
		return (IX509Certificate) getValidationTarget().getImpl();
	}

	/**
	 * @param certificatePathState
	 *            The certificatePathState to set.
	 */
	public void setCertificatePathState(
		IVSCertificatePath certificatePathState) {
		this.certificatePathState = certificatePathState;
		// The path state raises this state's severity and also serves as the fallback source for
		// the getters.
		increaseState(certificatePathState);
	}

	/**
	 * @param crlState
	 *            The crlState to set.
	 */
	public void setCRLState(IVSCRL crlState) {
		this.crlState = crlState;
		increaseState(crlState);
	}

	/**
	 * @param ocspState
	 *            The ocspState to set.
	 */
	public void setOCSPState(IVSOCSP ocspState) {
		this.ocspState = ocspState;
		increaseState(ocspState);
	}

	/**
	 * @param qcState
	 *            The qcState to set.
	 */
	public void setQcState(IVSQCState qcState) {
		// The QC state is stored whatever its severity, but it goes to increaseState only when its
		// severity equals SEVERITY_ERROR. A null argument throws NullPointerException at
		// getSeverity.
		this.qcState = qcState;
		// only a qualification state of severity 0 is merged into this state
		if (qcState.getSeverity() == IValidationState.SEVERITY_ERROR) {
			increaseState(qcState);
		}
	}

	public void setReferenceDate(Date referenceDate) {
		// Only stored; the reference date takes no part in severity.
		this.referenceDate = referenceDate;
	}

	/**
	 * @param signatureState
	 *            The signatureState to set.
	 */
	public void setSignatureState(IVSSignature signatureState) {
		this.signatureState = signatureState;
		increaseState(signatureState);
	}

	/**
	 * @param validityPeriodState
	 *            The validityPeriodState to set.
	 */
	public void setValidityPeriodState(IValidationState validityPeriodState) {
		this.validityPeriodState = validityPeriodState;
		// Besides raising the severity, this copies the validity period's messages into this
		// state's own messages, which no other setter does.
		increaseState(validityPeriodState);
		addMessages(validityPeriodState.getMessages());
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Prints the own fields directly, not the fallback values from the path, so unset parts
		// appear as null.
		StringBuilder builder = new StringBuilder(super.toString());
		builder.append("--- start Path state ---\n");
		builder.append(certificatePathState);
		builder.append("--- end Path state ---\n");
		builder.append("--- start signature state ---\n");
		builder.append(signatureState);
		builder.append("--- end signature state ---\n");
		builder.append("--- start CRL state ---\n");
		builder.append(crlState);
		builder.append("--- end CRL state ---\n");
		builder.append("--- start OCSP state ---\n");
		builder.append(ocspState);
		builder.append("--- end OCSP state ---\n");
		builder.append("--- start QC state ---\n");
		builder.append(qcState);
		builder.append("--- end QC state ---\n");
		return builder.toString();
	}

}
