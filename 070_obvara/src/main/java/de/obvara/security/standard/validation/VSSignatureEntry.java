/*
 * Validation result for one signature entry, gathering the states of the signer certificate, the
 * signature, timestamps, attribute certificates and qualification. Setters and add methods store a
 * child state and hand it to increaseState. The certificate and signature getters create a default
 * state on first use and do not hand it on. The primary date comes from the first valid timestamp,
 * then from the signing time attribute. The signature level depends on whether a valid
 * qualification state is present.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.timestamp.ITimestamp;
import de.obvara.security.timestamp.ITimestampInfo;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSQualification;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class VSSignatureEntry extends VSSignatureContainerEntry implements
		IVSSignatureEntry {
	private IVSCertificate certificateState;

	private List<IVSTimestamp> timestampStates = new ArrayList<IVSTimestamp>();

	private IVSSignature signatureState;

	private List<IVSCertificate> attributeCertificateStates = new ArrayList<IVSCertificate>();

	/**
	 * Cached by getSigningTime, but a null value from the entry is fetched again on each call.
	 */
	private Date signingTime;

	private IVSQualification qualificationState;

	public VSSignatureEntry(ISignatureEntry signatureEntry) {
		super(new VTSignatureEntry(signatureEntry));
	}

	public VSSignatureEntry(ISignatureEntry signatureEntry, int verificationState) {
		super(new VTSignatureEntry(signatureEntry), verificationState);
	}

	/**
	 * A state for signatureEntry that takes over the result of delegateState (the state of the
	 * entry that did the cryptographic work).
	 */
	public VSSignatureEntry(ISignatureEntry signatureEntry, IVSSignatureEntry delegateState) {
		super(new VTSignatureEntry(signatureEntry));
		copy(delegateState);
		// The target is set again after copy so that this state points at signatureEntry, not at
		// the entry behind delegateState, whatever copy takes over.
		setValidationTarget(new VTSignatureEntry(signatureEntry));
	}

	public void addAttributeCertificateState(IVSCertificate certificateState) {
		this.attributeCertificateStates.add(certificateState);
		increaseState(certificateState);
	}

	public void addTimestampState(IVSTimestamp timestampState) {
		this.timestampStates.add(timestampState);
		increaseState(timestampState);
	}

	@Override
	protected void copy(IValidationState sourceState) {
		super.copy(sourceState);
		IVSSignatureEntry sourceEntryState = (IVSSignatureEntry) sourceState;
		this.certificateState = sourceEntryState.getCertificateState();
		// The list objects from the source's getters are used directly rather than copied, and
		// none of the taken-over states goes through increaseState.
		this.timestampStates = sourceEntryState.getTimestampStates();
		this.signatureState = sourceEntryState.getSignatureState();
		this.attributeCertificateStates = sourceEntryState
				.getAttributeCertificateStates();
		this.qualificationState = sourceEntryState.getQualificationState();
	}

	@Override
	public List<IVSCertificate> getAttributeCertificateStates() {
		return attributeCertificateStates;
	}

	@Override
	public IVSCertificate getCertificateState() {
		if (certificateState == null) {
			ISignatureEntry signatureEntry = (ISignatureEntry) ((VTSignatureEntry) getValidationTarget())
					.getSignatureEntry();
			IX509PublicKeyCertificate x509Certificate = null;
			try {
				// A certificate that cannot be read leaves x509Certificate null, and a
				// VSCertificate is still built from it and cached.
				x509Certificate = signatureEntry.getSignerCertificate();
			} catch (CertificateException e) {
			} catch (IOException e) {
			}
			certificateState = new VSCertificate(x509Certificate);
		}
		return certificateState;
	}

	/**
	 * Return the timestampinfo object of the first valid timestamp.
	 * 
	 * @return The timestampinfo object
	 */
	protected ITimestampInfo getFirstValidTimestamp() {
		if (getTimestampStates() != null) {
			for (Iterator it = getTimestampStates().iterator(); it.hasNext();) {
				IVSTimestamp timestampState = (IVSTimestamp) it.next();
				// Timestamps are checked in list order, and the first valid one with a readable
				// token wins. One whose info throws IOException is skipped.
				if (timestampState.isValid()) {
					ITimestamp timestamp = timestampState.getTimestamp();
					if (timestamp != null) {
						try {
							return timestamp.getTimestampInfo();
						} catch (IOException e) {
						}
					}
				}
			}
		}
		return null;
	}

	@Override
	public Date getPrimaryDate() {
		// primary date is the timestamp date, maybe fallback to signature date,
		// otherwise none
		String primaryDateSource = getPrimaryDateSource();
		if ("timestamp".equals(primaryDateSource)) {
			// getPrimaryDateSource returns timestamp only after getFirstValidTimestamp gave info
			// with a generation time, and this second call relies on that.
			return getFirstValidTimestamp().getGenTime();
		} else if ("signature".equals(primaryDateSource)) {
			return getSigningTime();
		} else {
			return null;
		}
	}

	@Override
	public String getPrimaryDateSource() {
		// prefer a valid timestamp, otherwise take the "signingTime" signature
		// attribute.
		ITimestampInfo firstValidTimestamp = getFirstValidTimestamp();
		if (firstValidTimestamp != null) {
			if (firstValidTimestamp.getGenTime() != null) {
				return "timestamp";
			}
		}
		if (getSignatureEntry().getSigningTime() != null) {
			return "signature";
		}
		// The fallback source is named node, and getPrimaryDate returns null for it.
		return "node";
	}

	@Override
	public IVSQualification getQualificationState() {
		return qualificationState;
	}

	@Override
	public Date getReferenceDate() {
		if (getCertificateState() == null) {
			return null;
		}
		// The reference date comes from the signer certificate state, which getCertificateState
		// creates on demand.
		return getCertificateState().getReferenceDate();
	}

	@Override
	public ISignatureEntry getEntry() {
		return getSignatureEntry();
	}

	@Override
	public ISignatureEntry getSignatureEntry() {
		return ((VTSignatureEntry) getValidationTarget()).getSignatureEntry();
	}

	@Override
	public String getSignatureLevel() {
		// Any valid qualification state makes the level qualified, and a missing or invalid one
		// gives simple/advanced.
		if (getQualificationState() != null
				&& getQualificationState().isValid()) {
			return "qualified";
		}
		return "simple/advanced";
	}

	@Override
	public IVSSignature getSignatureState() {
		if (signatureState == null) {
			// A default signature state with no digest is stored on first access but is not handed
			// to increaseState.
			signatureState = (IVSSignature) new VSSignature((IDigest) null);
		}
		return signatureState;
	}

	protected Date getSigningTime() {
		if (signingTime == null) {
			signingTime = ((ISignatureEntry) getSignatureEntry())
					.getSigningTime();
		}
		return signingTime;
	}

	@Override
	public List<IVSTimestamp> getTimestampStates() {
		return timestampStates;
	}

	public void setAttributeCertificateStates(
			List<IVSCertificate> certificateStates) {
		// Each element is added through addAttributeCertificateState, so the list is appended to
		// rather than replaced.
		for (Iterator<IVSCertificate> it = certificateStates.iterator(); it
				.hasNext();) {
			addAttributeCertificateState(it.next());
		}
	}

	public void setCertificateState(IVSCertificate certificateState) {
		this.certificateState = certificateState;
		increaseState(this.certificateState);
	}

	public void setQualificationState(IVSQualification qualificationState) {
		this.qualificationState = qualificationState;
		increaseState(this.qualificationState);
	}

	public void setSignatureState(IVSSignature signatureState) {
		this.signatureState = signatureState;
		increaseState(this.signatureState);
	}

	public void setTimestampStates(List<IVSTimestamp> timestampStates) {
		// Appends to the existing timestamp states instead of replacing them, and each one goes
		// through increaseState.
		for (Iterator<IVSTimestamp> it = timestampStates.iterator(); it
				.hasNext();) {
			addTimestampState(it.next());
		}
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder(super.toString());
		buf.append("--- start Signature state ---\n");
		// Prints the fields directly, so a signature or certificate state not yet created by its
		// getter shows as null.
		buf.append(this.signatureState);
		buf.append("--- end Signature state ---\n");
		buf.append("--- start Certificate state ---\n");
		buf.append(this.certificateState);
		buf.append("--- end Certificate state ---\n");
		return buf.toString();
	}

}
