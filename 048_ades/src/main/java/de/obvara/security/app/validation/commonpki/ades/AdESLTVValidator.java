/*
 * Walks a validation state tree and condenses it into one VSAdESLTV result telling whether
 * revocation evidence for the certificates on its paths is present and embedded. Each path is
 * followed from the leaf toward the trust anchor. For every certificate that can be revoked, the
 * OCSP state is tried first and the CRL state only if OCSP falls short, each writing into its own
 * scratch result. The walker callbacks share two holders: the result currently written to and the
 * certificate whose revocation data is being visited, both restored after each certificate visit.
 */
package de.obvara.security.app.validation.commonpki.ades;

import de.obvara.security.app.validation.common.ValidationStateWalker;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.standard.validation.VSAdESLTV;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.validation.IVSAdESLTV;
import de.obvara.security.validation.IVSCRL;
import de.obvara.security.validation.IVSCRLRequest;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IVSOCSP;
import de.obvara.security.validation.IVSOCSPRequest;
import de.obvara.security.validation.IVSRevocationRequest;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.valueholder.IValueHolder;
import de.obvara.tools.valueholder.ObjectHolder;

public class AdESLTVValidator {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Applied only to the top-level result in validate; the scratch results for OCSP and CRL keep
	 * their initial severity.
	 */
	private final int severity;

	/**
	 * When true, the path walk stops at the trust anchor, so the anchor's own state is not
	 * visited; when false the walk runs to the end of the issuer chain.
	 */
	private boolean stopOnTrustAnchor = true;

	public AdESLTVValidator() {
		this(0);
	}

	public AdESLTVValidator(int severity) {
		this.severity = severity;
	}

	/**
	 * Every result, top-level or scratch, starts at state 0 for the target of the given state;
	 * subclasses can override this to start from a different result.
	 */
	protected VSAdESLTV createInitialState(IValidationState state) {
		return new VSAdESLTV(state.getValidationTarget(), 0);
	}

	public int getSeverity() {
		return severity;
	}

	public boolean isStopOnTrustAnchor() {
		return stopOnTrustAnchor;
	}

	public void setStopOnTrustAnchor(boolean stopOnTrustAnchor) {
		this.stopOnTrustAnchor = stopOnTrustAnchor;
	}

	public IVSAdESLTV validate(IValidationState state) {
		// Holders are used instead of locals because the anonymous walker must reassign them while
		// visiting; the result holder is pointed at scratch results during revocation checks.
		IValueHolder<IVSCertificate> currentCertificateContext = new ObjectHolder<>(null);
		final IValueHolder<VSAdESLTV> result = new ObjectHolder<>(createInitialState(state));
		result.get().setSeverity(getSeverity());

		ValidationStateWalker walker = new ValidationStateWalker() {

			@Override
			protected void basicVisit(IVSCertificate state) {
				// Saved so that a certificate visited while this one's revocation data is walked
				// hands the context back afterwards.
				IVSCertificate previousCertificateContext = currentCertificateContext.get();
				currentCertificateContext.set(state);
				try {
					// no validation information for this certificate
					if (state.isUndefined()) {
						// Missing data marks the result unknown rather than invalid, and no
						// revocation check follows.
						result.get().increaseState(IValidationState.STATE_UNKNOWN);
						String msg = "No validation information for " + getCertificateLabel(state) + " available.";
						result.get().addMessage(ValidationMessage.createWarning(msg));
						return;
					}
					if (!needsRevocationCheck(state.getX509Certificate())) {
						return;
					}
					// OCSP and CRL findings are kept apart so that a failure in one source does
					// not spoil the outcome when the other succeeds.
					VSAdESLTV previousResult = result.get();
					VSAdESLTV ocspLtvState = createInitialState(state);
					VSAdESLTV crlLtvState = createInitialState(state);
					result.set(ocspLtvState);
					try {
						IVSOCSP ocspState = state.getOCSPState();
						if (ocspState != null && !ocspState.isUndefined()) {
							visit(ocspState);
						} else {
							result.get().increaseState(IValidationState.STATE_UNKNOWN);
							String msg = "No OCSP information for " + getCertificateLabel(state) + " available.";
							result.get().addMessage(ValidationMessage.createWarning(msg));
						}
						// The CRL is only a fallback: a valid OCSP result drops both scratch
						// results and leaves the outer result untouched.
						if (!ocspLtvState.isValid()) {
							result.set(crlLtvState);
							IVSCRL crlState = state.getCRLState();
							if (crlState != null && !crlState.isUndefined()) {
								visit(crlState);
							} else {
								result.get().increaseState(IValidationState.STATE_UNKNOWN);
								String msg = "No CRL information for " + getCertificateLabel(state) + " available.";
								result.get().addMessage(ValidationMessage.createWarning(msg));
							}
							// Only when both sources fail does anything reach the outer result:
							// the scratch result with the higher state, e.g. CRL 2 over OCSP 1, is
							// merged along with its messages; on a tie the OCSP result is kept.
							if (!crlLtvState.isValid()) {
								// both failed, accumulate worse result
								VSAdESLTV majorState = ocspLtvState;
								if (crlLtvState.getState() > majorState.getState()) {
									majorState = crlLtvState;
								}
								previousResult.increaseState(majorState);
								previousResult.addMessages(majorState.getMessages());
							}
						}
					} finally {
						// Restored in finally so that an exception from a nested visit cannot
						// leave later visits writing into a scratch result.
						result.set(previousResult);
					}
				} finally {
					currentCertificateContext.set(previousCertificateContext);
				}
			}

			private void checkRevocationRequest(IVSRevocationRequest state) {
				// A request whose origin is unknown only makes the result unknown, while one
				// fetched externally makes it invalid; an embedded origin adds nothing.
				if (state.getOrigin() == null) {
					// no origin of revocation request available
					result.get().increaseState(IValidationState.STATE_UNKNOWN);
					String msg = "Revocation information checking " + getCertificateLabel(currentCertificateContext.get())
							+ " signed by " + getSignerLabel(state) + " without identified origin.";
					result.get().addMessage(ValidationMessage.createWarning(msg));
				} else if (state.getOrigin().isExternal()) {
					// not embedded
					result.get().increaseState(IValidationState.STATE_INVALID);
					String msg = "Revocation information checking " + getCertificateLabel(currentCertificateContext.get())
							+ " signed by " + getSignerLabel(state) + " was fetched from " + state.getOrigin().getLabel();
					result.get().addMessage(ValidationMessage.createError(msg));
				}
			}

			private String getCertificateLabel(IVSCertificate state) {
				String unknown = "<unknown>";
				if (state == null) {
					return unknown;
				}
				IX509Certificate certificate = state.getX509Certificate();
				if (certificate == null) {
					return unknown;
				}
				return CertificateTools.getSubjectLabel(certificate);
			}

			private String getSignerLabel(IVSRevocationRequest state) {
				IVSCertificate certificateState = state.getCertificateState();
				return getCertificateLabel(certificateState);
			}

			// Certificates without an X.509 object, self-signed ones, and ones carrying the
			// extension checked below need no revocation check.
			private boolean needsRevocationCheck(IX509Certificate certificate) {
				if (certificate == null) {
					return false;
				}
				if (CertificateTools.isSelfSigned(certificate)) {
					// no one can revoke the root certificate :-)
					return false;
				}
				// check PKIX no revocation check extension
				byte[] nocheck = certificate.getExtensionValue("1.3.6.1.5.5.7.48.1.5");
				return nocheck == null;
			}

			@Override
			public void visit(IVSCertificatePath state) {
				// is our path even valid?
				IX509Certificate trustAnchor = state.getTrustAnchor();
				// Without a trust anchor, none of the path's certificates are visited.
				if (trustAnchor == null) {
					result.get().increaseState(IValidationState.STATE_INVALID);
					String msg = "Not validated up to trust anchor.";
					result.get().addMessage(ValidationMessage.createWarning(msg));
				} else {
					IX509Certificate certificate = state.getCertPath().getLeafCertificate();
					// Steps from issuer to issuer, starting at the leaf, until no issuer is found
					// or, with stopOnTrustAnchor set, the anchor is reached.
					while (certificate != null
							&& !(isStopOnTrustAnchor() && certificate.equals(trustAnchor))) {
						IVSCertificate certificateState = state.getCertificateState(certificate);
						visit(certificateState);
						certificate = state.getCertPath().getIssuerCertificate(certificate);
					}
				}
			}

			@Override
			public void visit(IVSCRLRequest state) {
				// The origin check runs before the walker descends into the request, so its
				// message comes before any from the request's contents.
				checkRevocationRequest(state);
				super.visit(state);
			}

			@Override
			public void visit(IVSOCSPRequest state) {
				checkRevocationRequest(state);
				super.visit(state);
			}

		};
		// The result holder is redirected only inside a certificate visit, so after the walk it
		// holds the top-level result again.
		walker.visit(state);
		return result.get();
	}
}
