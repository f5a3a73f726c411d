/*
 * Stand-in for the sign-me API v2 client library (de.bdr.signme.api.v2, outside, not available):
 * only the members the sign-me device and activities call, backed by an in-process fake
 * sign-me service (see de.bdr.signme.api.v2.SignMeApiV2Ext).
 */
package de.bdr.signme.api.v2.gen;

/**
 * The state of one item of a signature process and, once signed, its signature.
 */
public class ItemProcessingResult {

	private String name;

	private SignatureState signatureState;

	private byte[] contentOrSignedContent;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public SignatureState getSignatureState() {
		return signatureState;
	}

	public void setSignatureState(SignatureState signatureState) {
		this.signatureState = signatureState;
	}

	public byte[] getContentOrSignedContent() {
		return contentOrSignedContent;
	}

	public void setContentOrSignedContent(byte[] contentOrSignedContent) {
		this.contentOrSignedContent = contentOrSignedContent;
	}
}
