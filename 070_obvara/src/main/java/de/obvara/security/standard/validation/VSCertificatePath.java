/*
 * Holds the validation result for a certificate path: per-certificate states keyed by their X.509
 * certificate, the trust anchor and the name of the validation model. Adding a certificate state
 * raises the path's severity through increaseState. VSCertificate reads this map via
 * getCertificateState to fill in its own unset sub-states.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.IValidationTarget;
import de.obvara.tools.message.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VSCertificatePath extends ValidationState implements
		IVSCertificatePath {

	/**
	 * Both factories pass a null path, which the constructor still wraps in a
	 * DefaultValidationTarget, along with severity 3 and one error message.
	 */
	public static IVSCertificatePath createInvalid(Message message) {
		VSCertificatePath certificatePath = new VSCertificatePath(
				(IX509CertificatePath) null, 3);
		certificatePath.addMessage(ValidationMessage.createError(message));
		return certificatePath;
	}

	public static IVSCertificatePath createInvalid(String text) {
		VSCertificatePath certificatePath = new VSCertificatePath(
				(IX509CertificatePath) null, 3);
		certificatePath.addMessage(ValidationMessage.createError(text));
		return certificatePath;
	}

	private Map<IX509Certificate, IVSCertificate> certificateStates;

	private IX509Certificate trustAnchor;

	private String validationModel;

	public VSCertificatePath(IVSCertificatePath validationState) {
		super(validationState);
	}

	public VSCertificatePath(IX509CertificatePath certPath) {
		super(new DefaultValidationTarget(certPath));
	}

	public VSCertificatePath(IX509CertificatePath certPath, int severity) {
		super(new DefaultValidationTarget(certPath), severity);
	}

	/**
	 * @param certState
	 *            The certificate state to add.
	 */
	public void addCertificateState(IVSCertificate certState) {
		// A state without a target has no certificate to key it by, so it is dropped and does not
		// affect severity.
		IValidationTarget validationTarget = certState.getValidationTarget();
		if (validationTarget == null) {
			return;
		}
		IX509Certificate cert = (IX509Certificate) validationTarget.getImpl();
		// Adding a second state for an equal certificate replaces the first one but keeps the
		// original position in the LinkedHashMap. increaseState still runs for the new state.
		basicGetCertificateStates().put(cert, certState);
		increaseState(certState);
	}

	protected Map<IX509Certificate, IVSCertificate> basicGetCertificateStates() {
		// The map is created lazily. LinkedHashMap keeps insertion order, and getCertificateStates
		// and toString rely on that order.
		if (certificateStates == null) {
			certificateStates = new LinkedHashMap<IX509Certificate, IVSCertificate>();
		}
		return certificateStates;
	}

	/**
	 * @see de.obvara.security.standard.validation.ValidationState#copy(de.obvara.security.validation.IValidationState)
	 */
	@Override
	protected void copy(IValidationState validationState) {
		super.copy(validationState);
		IVSCertificatePath vsCertPath = (IVSCertificatePath) validationState;
		List certificateStates = vsCertPath.getCertificateStates();
		if (certificateStates != null) {
			for (Iterator i = certificateStates.iterator(); i.hasNext();) {
				// Going through addCertificateState re-keys each state by its own certificate and
				// raises this path's severity once per state.
				addCertificateState((IVSCertificate) i.next());
			}
		}
		trustAnchor = vsCertPath.getTrustAnchor();
		validationModel = vsCertPath.getValidationModel();
	}

	@Override
	public IVSCertificate getCertificateState(IX509Certificate cert) {
		// Returns null for a certificate that was never added. The lookup relies on the
		// certificate's equals and hashCode.
		return basicGetCertificateStates().get(cert);
	}

	/**
	 * 
	 * @return certificateStates the {@link List} of certificateStates
	 */
	@Override
	public List<IVSCertificate> getCertificateStates() {
		// Returns a fresh list on each call, so changing it does not touch the stored states.
		return new ArrayList<IVSCertificate>(
				basicGetCertificateStates().values());
	}

	@Override
	public IX509CertificatePath getCertPath() {
		if (getValidationTarget() == null) {
			return null;
		}
		return (IX509CertificatePath) getValidationTarget().getImpl();
	}

	/**
	 * @return trustAnchor The trustAnchor to get.
	 */
	@Override
	public IX509Certificate getTrustAnchor() {
		return trustAnchor;
	}

	/**
	 * @return Returns the validationModel.
	 */
	@Override
	public String getValidationModel() {
		return validationModel;
	}

	/**
	 * @param trustAnchor
	 *            The trustAnchor to set.
	 */
	public void setTrustAnchor(IX509Certificate trustAnchor) {
		// Neither the trust anchor nor the validation model affects severity.
		this.trustAnchor = trustAnchor;
	}

	/**
	 * @param validationModel
	 *            The validationModel to set.
	 */
	public void setValidationModel(String validationModel) {
		this.validationModel = validationModel;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(super.toString());
		List<IVSCertificate> certificateStates = getCertificateStates();
		for (IVSCertificate certState : certificateStates) {
			builder.append("--- start Certificate state ---\n");
			builder.append(certState);
			builder.append("--- end Certificate state ---\n");
		}
		return builder.toString();
	}
}
