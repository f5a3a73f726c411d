package de.obvara.security.app.validation.common;

import de.obvara.security.validation.IVSCRL;
import de.obvara.security.validation.IVSCRLRequest;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IVSOCSP;
import de.obvara.security.validation.IVSOCSPRequest;
import de.obvara.security.validation.IVSRevocation;
import de.obvara.security.validation.IVSRevocationRequest;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IVSTimestampEntry;
import de.obvara.security.validation.IValidationState;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * Walks a validation state tree: signature entries to their certificates and timestamps,
 * certificates to their path and revocation states, revocation states to their requests and the
 * responders' certificates. Each state is visited once, so cycles end. Subclasses override the
 * visit methods of the states they are interested in and call super to go on below them.
 */
public class ValidationStateWalker {

	private final Set<Object> visited = Collections.newSetFromMap(new IdentityHashMap<>());

	/**
	 * What to do with a certificate; by default its revocation states are walked.
	 */
	protected void basicVisit(IVSCertificate state) {
		visit(state.getOCSPState());
		visit(state.getCRLState());
	}

	/**
	 * True the first time a (non-null) state is entered.
	 */
	protected boolean enter(IValidationState state) {
		return state != null && visited.add(state);
	}

	/**
	 * Dispatches to the visit method of the state's type.
	 */
	public void visit(IValidationState state) {
		if (state instanceof IVSCertificate) {
			visit((IVSCertificate) state);
		} else if (state instanceof IVSCertificatePath) {
			visit((IVSCertificatePath) state);
		} else if (state instanceof IVSOCSP) {
			visit((IVSOCSP) state);
		} else if (state instanceof IVSCRL) {
			visit((IVSCRL) state);
		} else if (state instanceof IVSOCSPRequest) {
			visit((IVSOCSPRequest) state);
		} else if (state instanceof IVSCRLRequest) {
			visit((IVSCRLRequest) state);
		} else if (state instanceof IVSSignatureEntry) {
			visit((IVSSignatureEntry) state);
		} else if (state instanceof IVSTimestampEntry) {
			visit((IVSTimestampEntry) state);
		} else if (state instanceof IVSTimestamp) {
			visit((IVSTimestamp) state);
		} else if (state instanceof IVSSignatureContainer) {
			visit((IVSSignatureContainer) state);
		}
	}

	/**
	 * The certificate (see {@link #basicVisit(IVSCertificate)}), then its path where it has one.
	 */
	public void visit(IVSCertificate state) {
		if (!enter(state)) {
			return;
		}
		basicVisit(state);
		if (state.getCertificatePathState() != null) {
			visit(state.getCertificatePathState());
		}
	}

	/**
	 * Each certificate of the path.
	 */
	public void visit(IVSCertificatePath state) {
		if (!enter(state)) {
			return;
		}
		List<IVSCertificate> certificateStates = state.getCertificateStates();
		if (certificateStates != null) {
			for (IVSCertificate certificateState : certificateStates) {
				visit(certificateState);
			}
		}
	}

	public void visit(IVSCRL state) {
		visitRevocation(state);
	}

	/**
	 * The certificate of the CRL issuer.
	 */
	public void visit(IVSCRLRequest state) {
		visitRevocationRequest(state);
	}

	public void visit(IVSOCSP state) {
		visitRevocation(state);
	}

	/**
	 * The certificate of the OCSP responder.
	 */
	public void visit(IVSOCSPRequest state) {
		visitRevocationRequest(state);
	}

	/**
	 * The entries of the container.
	 */
	public void visit(IVSSignatureContainer state) {
		if (!enter(state)) {
			return;
		}
		List<?> entryStates = state.getSignatureEntryStates();
		if (entryStates != null) {
			for (Object entryState : entryStates) {
				visit((IValidationState) entryState);
			}
		}
	}

	/**
	 * The signer's certificate, the attribute certificates and the timestamps.
	 */
	public void visit(IVSSignatureEntry state) {
		if (!enter(state)) {
			return;
		}
		visit(state.getCertificateState());
		List<IVSCertificate> attributeCertificateStates = state.getAttributeCertificateStates();
		if (attributeCertificateStates != null) {
			for (IVSCertificate certificateState : attributeCertificateStates) {
				visit(certificateState);
			}
		}
		List<IVSTimestamp> timestampStates = state.getTimestampStates();
		if (timestampStates != null) {
			for (IVSTimestamp timestampState : timestampStates) {
				visit(timestampState);
			}
		}
	}

	/**
	 * The signature container of the timestamp token.
	 */
	public void visit(IVSTimestamp state) {
		if (!enter(state)) {
			return;
		}
		visit(state.getSignatureState());
	}

	public void visit(IVSTimestampEntry state) {
		if (!enter(state)) {
			return;
		}
		visit(state.getTimestampState());
	}

	private void visitRevocation(IVSRevocation state) {
		if (!enter(state)) {
			return;
		}
		List<IVSRevocationRequest> requestStates = state.getRequestStates();
		if (requestStates != null) {
			for (IVSRevocationRequest requestState : requestStates) {
				visit(requestState);
			}
		}
	}

	private void visitRevocationRequest(IVSRevocationRequest state) {
		if (!enter(state)) {
			return;
		}
		visit(state.getCertificateState());
	}

}
