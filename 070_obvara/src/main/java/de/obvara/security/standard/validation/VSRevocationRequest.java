/*
 * Result of one revocation query: the certificate and signature states it depends on, where the
 * answer came from, and the revocation date, numeric reason and state text. Setting the
 * certificate or signature state also hands that state to increaseState, while the other setters
 * only store their value. The reason number is turned into display text by looking up a message
 * key built from it.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSRevocationRequest;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IValidationTarget;
import de.obvara.security.validation.Origin;
import de.obvara.tools.message.MessageBundle;

import java.util.Date;

public abstract class VSRevocationRequest extends ValidationState implements
		IVSRevocationRequest {

	private static final MessageBundle Msg = PACKAGE.Messages;

	private IVSCertificate certificateState;

	private IVSSignature signatureState;
	private Date revocationDate;
	/**
	 * Stays 0 until setRevocationReason is called, so an unset reason still yields the key suffix
	 * 0.
	 */
	private int revocationReason;
	private String revocationState;

	private Origin origin;

	protected VSRevocationRequest(IValidationTarget validationTarget) {
		super(validationTarget);
	}

	protected VSRevocationRequest(IValidationTarget validationTarget, int state) {
		super(validationTarget, state);
	}

	@Override
	public IVSCertificate getCertificateState() {
		return certificateState;
	}

	public void setCertificateState(IVSCertificate certificateState) {
		this.certificateState = certificateState;
		increaseState(certificateState);
	}

	@Override
	public Origin getOrigin() {
		return origin;
	}

	public void setOrigin(Origin origin) {
		this.origin = origin;
	}

	@Override
	public IVSSignature getSignatureState() {
		return signatureState;
	}

	public void setSignatureState(IVSSignature signatureState) {
		this.signatureState = signatureState;
		increaseState(signatureState);
	}

	@Override
	public Date getRevocationDate() {
		return revocationDate;
	}

	@Override
	public int getRevocationReason() {
		return revocationReason;
	}

	@Override
	public String getRevocationReasonAsString() {
		// The key is the prefix plus the decimal reason, so reason 1 looks up
		// RevocationRequestState.Reason_1.
		return Msg.getString("RevocationRequestState.Reason_"
				+ getRevocationReason());
	}

	@Override
	public String getRevocationState() {
		return revocationState;
	}

	public void setRevocationDate(Date revocationDate) {
		this.revocationDate = revocationDate;
	}

	public void setRevocationReason(int revocationReason) {
		this.revocationReason = revocationReason;
	}

	public void setRevocationState(String revocationState) {
		this.revocationState = revocationState;
	}
}
