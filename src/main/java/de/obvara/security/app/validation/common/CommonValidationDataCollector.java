/*
 * Gathers certificates, OCSP responses and CRLs from a validation state tree into one
 * ExtendedValidationData. collect walks the state that getState returns with a
 * ValidationStateWalker subclass. Every certificate the walk meets goes into the certificate set,
 * but revocation data is taken only for signer certificates, unless the options ask for all. The
 * two flags choose whether the signature's own tree, only its timestamps, or both are walked.
 * Subclasses supply only getState.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.IValidationDataCollector;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.signature.ValidationDataOptions;
import de.obvara.security.standard.validation.ExtendedValidationData;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.security.validation.IVSCRL;
import de.obvara.security.validation.IVSCRLRequest;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSOCSP;
import de.obvara.security.validation.IVSOCSPRequest;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IVSTimestampEntry;
import de.obvara.security.validation.IValidationState;

import java.io.IOException;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects the validation data found in a validation state: the certificates of the paths and,
 * as the {@link ValidationDataOptions} ask, the OCSP responses and CRLs of the signer
 * certificates (depth "signer") or of all certificates including those of the OCSP responders
 * and CRL issuers (depth "all"). The data of the signature itself and that of its timestamps are
 * collected as set.
 */
public abstract class CommonValidationDataCollector implements IValidationDataCollector {

	/**
	 * Defaults to signer depth. If this is set to null, collect returns empty data.
	 */
	private ValidationDataOptions validationDataOptions = ValidationDataOptions.SIGNER;

	private boolean collectSignatureData = true;

	/**
	 * Off by default, so timestamps under a signature are skipped unless this is enabled.
	 */
	private boolean collectTimestampData;

	@Override
	public IExtendedValidationData collect() throws IOException {
		// Linked hash sets drop duplicates reached through shared paths or responders and keep the
		// order in which items were first found.
		Set<IX509PublicKeyCertificate> certificates = new LinkedHashSet<>();
		Set<IOCSPResponse> ocspResponses = new LinkedHashSet<>();
		Set<IX509CRL> crls = new LinkedHashSet<>();
		ValidationDataOptions options = getValidationDataOptions();
		// When no validation data is to be added, the walk is skipped and three empty collections
		// are returned.
		if (options != null && options.isAddValidationData()) {
			// An identity set of the certificate states of signature entries.
			// visit(IVSSignatureEntry) adds the entry's certificate state here before calling
			// super, so the certificate is already known as a signer when basicVisit reaches it.
			Set<IVSCertificate> signers = Collections.newSetFromMap(new IdentityHashMap<>());
			ValidationStateWalker walker = new ValidationStateWalker() {
				@Override
				protected void basicVisit(IVSCertificate state) {
					IX509Certificate certificate = state.getX509Certificate();
					if (certificate instanceof IX509PublicKeyCertificate) {
						certificates.add((IX509PublicKeyCertificate) certificate);
					}
					// At signer depth a non-signer certificate stops here: its revocation data is
					// neither taken nor walked. The certificate is still added, and
					// visit(IVSCertificate) still walks its path afterwards.
					if (!options.isAll() && !signers.contains(state)) {
						return;
					}
					if (options.isAddRevocationInfoTypeOcsp() && state.getOCSPState() != null) {
						addOCSPResponses(state.getOCSPState(), ocspResponses);
						// Walking the OCSP state reaches the responder's certificate. That
						// certificate is added, but its own revocation data is taken only at depth
						// all.
						visit(state.getOCSPState());
					}
					if (options.isAddRevocationInfoTypeCrl() && state.getCRLState() != null) {
						addCRLs(state.getCRLState(), crls);
						visit(state.getCRLState());
					}
				}

				@Override
				public void visit(IVSSignatureEntry state) {
					if (state != null && state.getCertificateState() != null) {
						signers.add(state.getCertificateState());
					}
					super.visit(state);
				}

				@Override
				public void visit(IVSTimestamp state) {
					// A timestamp and everything under it is entered only when timestamp data is
					// collected. Otherwise it is not even marked as visited.
					if (isCollectTimestampData()) {
						super.visit(state);
					}
				}
			};
			IValidationState state = getState();
			// With signature data off and timestamp data on, only the timestamps are walked, so
			// the signature's own certificates are left out. With both off, nothing is walked.
			if (isCollectSignatureData()) {
				walker.visit(state);
			} else if (isCollectTimestampData()) {
				visitTimestamps(walker, state);
			}
		}
		return new ExtendedValidationData(crls, ocspResponses, certificates);
	}

	private void addCRLs(IVSCRL crlState, Set<IX509CRL> crls) {
		List<IVSCRLRequest> requestStates = crlState.getRequestStates();
		// A null request list counts as empty, and a request without a CRL adds nothing.
		for (IVSCRLRequest requestState : requestStates == null ? Collections.<IVSCRLRequest> emptyList()
				: requestStates) {
			if (requestState.getCRL() != null) {
				crls.add(requestState.getCRL());
			}
		}
	}

	private void addOCSPResponses(IVSOCSP ocspState, Set<IOCSPResponse> ocspResponses) {
		List<IVSOCSPRequest> requestStates = ocspState.getRequestStates();
		for (IVSOCSPRequest requestState : requestStates == null ? Collections.<IVSOCSPRequest> emptyList()
				: requestStates) {
			if (requestState.getResponse() != null) {
				ocspResponses.add(requestState.getResponse());
			}
		}
	}

	/**
	 * The state to collect from.
	 */
	protected abstract IValidationState getState() throws IOException;

	public ValidationDataOptions getValidationDataOptions() {
		return validationDataOptions;
	}

	public boolean isCollectSignatureData() {
		return collectSignatureData;
	}

	public boolean isCollectTimestampData() {
		return collectTimestampData;
	}

	public void setCollectSignatureData(boolean collectSignatureData) {
		this.collectSignatureData = collectSignatureData;
	}

	public void setCollectTimestampData(boolean collectTimestampData) {
		this.collectTimestampData = collectTimestampData;
	}

	public void setValidationDataOptions(ValidationDataOptions validationDataOptions) {
		this.validationDataOptions = validationDataOptions;
	}

	/**
	 * Handles either the timestamp list of a signature entry or the single timestamp state of a
	 * timestamp entry. Any other state type adds nothing.
	 */
	private void visitTimestamps(ValidationStateWalker walker, IValidationState state) {
		if (state instanceof IVSSignatureEntry && ((IVSSignatureEntry) state).getTimestampStates() != null) {
			for (IVSTimestamp timestampState : ((IVSSignatureEntry) state).getTimestampStates()) {
				walker.visit(timestampState);
			}
		} else if (state instanceof IVSTimestampEntry) {
			walker.visit(((IVSTimestampEntry) state).getTimestampState());
		}
	}

}
