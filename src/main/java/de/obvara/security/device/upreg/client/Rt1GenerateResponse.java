package de.obvara.security.device.upreg.client;

/**
 * The answer of the UPReg service when a countersignature is authorized: the layout and image of
 * the visible signature and the signature reason.
 */
public class Rt1GenerateResponse {

	private byte[] image;

	private Layout layout;

	private String signatureReason;

	public byte[] getImage() {
		return image;
	}

	public Layout getLayout() {
		return layout;
	}

	public String getSignatureReason() {
		return signatureReason;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}

	public void setLayout(Layout layout) {
		this.layout = layout;
	}

	public void setSignatureReason(String signatureReason) {
		this.signatureReason = signatureReason;
	}
}
