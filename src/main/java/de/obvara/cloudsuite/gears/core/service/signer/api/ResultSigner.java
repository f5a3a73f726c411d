package de.obvara.cloudsuite.gears.core.service.signer.api;

import de.obvara.cloudsuite.gears.core.service.common.api.ResultCommon;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;

import java.util.List;

/**
 * The result of a signer flow: the names of the signed documents and the signatures (signed documents or detached signatures), in the same order.
 */
public class ResultSigner extends ResultCommon {

	private List<String> documentNames;

	private List<TransportDocument> signatures;

	public List<String> getDocumentNames() {
		return documentNames;
	}

	public List<TransportDocument> getSignatures() {
		return signatures;
	}

	public void setDocumentNames(List<String> documentNames) {
		this.documentNames = documentNames;
	}

	public void setSignatures(List<TransportDocument> signatures) {
		this.signatures = signatures;
	}

}
