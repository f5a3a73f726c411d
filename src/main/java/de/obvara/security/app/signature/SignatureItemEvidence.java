package de.obvara.security.app.signature;

import de.obvara.tools.digest.IDigest;

/**
 * What is known about one item being signed: its label (usually the document name) and the
 * digest of its content.
 */
public class SignatureItemEvidence {

	private IDigest digest;

	private String label;

	public IDigest getDigest() {
		return digest;
	}

	public String getLabel() {
		return label;
	}

	public void setDigest(IDigest digest) {
		this.digest = digest;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return "item '" + label + "'";
	}
}
