/*
 * Stand-in for the sign-me API v2 client library (de.bdr.signme.api.v2, outside, not available):
 * only the members the sign-me device and activities call, backed by an in-process fake
 * sign-me service (see de.bdr.signme.api.v2.SignMeApiV2Ext).
 */
package de.bdr.signme.api.v2.gen;

import java.util.List;

/**
 * A signature process: id, consent page, the signer's certificate and the items with their state.
 */
public class SignatureProcess {

	private String signatureProcessId;

	private String signatureProcessURL;

	private Certificate certificateV2;

	private List<ItemProcessingResult> itemsAndTheirProcessingResults;

	public String getSignatureProcessId() {
		return signatureProcessId;
	}

	public void setSignatureProcessId(String signatureProcessId) {
		this.signatureProcessId = signatureProcessId;
	}

	public String getSignatureProcessURL() {
		return signatureProcessURL;
	}

	public void setSignatureProcessURL(String signatureProcessURL) {
		this.signatureProcessURL = signatureProcessURL;
	}

	public Certificate getCertificateV2() {
		return certificateV2;
	}

	public void setCertificateV2(Certificate certificateV2) {
		this.certificateV2 = certificateV2;
	}

	public List<ItemProcessingResult> getItemsAndTheirProcessingResults() {
		return itemsAndTheirProcessingResults;
	}

	public void setItemsAndTheirProcessingResults(List<ItemProcessingResult> itemsAndTheirProcessingResults) {
		this.itemsAndTheirProcessingResults = itemsAndTheirProcessingResults;
	}
}
