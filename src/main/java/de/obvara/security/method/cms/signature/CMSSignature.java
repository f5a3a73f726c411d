package de.obvara.security.method.cms.signature;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.model.ASN1BasedTools;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;

/**
 * A CMS SignedData structure (encoded as ContentInfo), parsed into the {@link CMS} model and, for
 * reading signer infos, into a BouncyCastle {@link CMSSignedData}.
 */
public class CMSSignature {

	private final CMS cms;

	private CMSSignedData signedData;

	public CMSSignature(byte[] encoded) throws IOException {
		this(ASN1BasedTools.create(CMS.FACTORY, encoded));
	}

	public CMSSignature(CMS cms) {
		super();
		this.cms = cms;
	}

	public CMS getCMS() {
		return cms;
	}

	/**
	 * The DER encoding of the structure.
	 */
	public byte[] getEncoded() throws IOException {
		return cms.toASN1Primitive().getEncoded(ASN1Encoding.DER);
	}

	/**
	 * The BouncyCastle view of the structure.
	 *
	 * @throws IOException
	 *             if it is no SignedData
	 */
	public CMSSignedData getSignedData() throws IOException {
		if (signedData == null) {
			signedData = toSignedData(cms);
		}
		return signedData;
	}

	/**
	 * The signer info at index (in the order of the structure).
	 */
	public SignerInformation getSignerInformation(int index) throws IOException {
		return getSignedData().getSignerInfos().getSigners().stream().skip(index).findFirst()
				.orElseThrow(() -> new IOException("no signer info " + index));
	}

	/**
	 * The signer info at index (model form).
	 */
	public de.obvara.asn1.cms.SignerInfo getSignerInfo(int index) {
		return cms.getSignedData().getSignerInfos().get(index);
	}

	/**
	 * The unsigned attributes of the signer info at index, or <code>null</code>.
	 */
	public de.obvara.asn1.cms.UnsignedAttributes getUnsignedAttributes(int index) {
		return getSignerInfo(index).getUnsignedAttrs();
	}

	/**
	 * Parse a CMS model object as BouncyCastle SignedData.
	 */
	static CMSSignedData toSignedData(CMS cms) throws IOException {
		try {
			return new CMSSignedData(org.bouncycastle.asn1.cms.ContentInfo.getInstance(cms.toASN1Primitive()));
		} catch (CMSException | IllegalArgumentException e) {
			throw new IOException("not a CMS signature: " + e.getMessage(), e);
		}
	}
}
