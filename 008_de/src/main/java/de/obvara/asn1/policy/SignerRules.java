package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Boolean;

/**
 * 
 * <pre>
 *                SignerRules ::= SEQUENCE {
 *                externalSignedData   BOOLEAN OPTIONAL, (DEFAULT TRUE)
 *                mandatedSignedAttr   SEQUENCE OF OBJECT IDENTIFIER,
 *                mandatedUnsignedAttr SEQUENCE OF OBJECT IDENTIFIER,
 *                mandatedCertificateRef [0] CertRefReq DEFAULT signerOnly,
 *                mandatedCertificateInfo [1] CertInfoReq DEFAULT none,
 *                signPolExtensions    [2] SignPolExtensions OPTIONAL}
 * </pre>
 * 
 */
public class SignerRules extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<SignerRules> {
	}

	public static final SignerRules.Factory FACTORY = new SignerRules.Factory();

	/**
	 * The default attribute types that shall be signed / unsigned.
	 * 
	 * @return A number of object ids.
	 */
	public List<String> getMandatedSignedAttr() {
		// The two mandated lists sit at indices 0 and 1, each shifted by one when the leading
		// BOOLEAN is present.
		int pos = 0;
		if (isExternalSignedDataPresent()) {
			pos++;
		}
		ASN1ValueHolder child = getValueHolder().getChild(pos);
		return toOidList(child);
	}

	/**
	 * The default attribute types that shall be signed / unsigned.
	 * 
	 * @return A number of object ids.
	 */
	public List<String> getMandatedUnsignedAttr() {
		int pos = 1;
		if (isExternalSignedDataPresent()) {
			pos++;
		}
		ASN1ValueHolder child = getValueHolder().getChild(pos);
		return toOidList(child);
	}

	/**
	 * The default value for external signed data.
	 * 
	 * @return Returns true if external signed data is required. This may differ
	 *         from an algorithm constraint.
	 */
	public Boolean getExternalSignedData() {
		// When the field is absent this returns null rather than the ASN.1 default of TRUE,
		// leaving the default to the caller.
		if (!isExternalSignedDataPresent()) {
			return null;
		}
		ASN1ValueHolder child = getValueHolder().getChild(0);
		if (child == null) {
			return null;
		}
		return Boolean.valueOf(child.toDERBoolean().isTrue());
	}

	/**
	 * The default CertInfoReq
	 * 
	 * @return The default CertInfoReq
	 */
	public CertInfoReq getMandatedCertificateInfo() {
		// The search starts at index 2, after the two mandatory sequences. An absent [1] yields a
		// newly created CertInfoReq in place of the ASN.1 default.
		ASN1ValueHolder content = getValueHolder().getNextTaggedGetChild(2, 1,
				true);
		if (content == null) {
			return CertInfoReq.FACTORY.createNew();
		}
		return CertInfoReq.FACTORY.create(content);
	}

	/**
	 * The default CertRefReq.
	 * 
	 * @return The default CertRefReq.
	 */
	public CertRefReq getMandatedCertificateRef() {
		// An absent [0] yields a newly created CertRefReq instead of null, standing for the ASN.1
		// default.
		ASN1ValueHolder content = getValueHolder().getNextTaggedGetChild(2, 0,
				true);
		if (content == null) {
			return CertRefReq.FACTORY.createNew();
		}
		return CertRefReq.FACTORY.create(content);
	}

	/**
	 * The default sig policy extensions.
	 * 
	 * @return The default sig policy extensions.
	 */
	public SignPolExtensions getSignPolExtensions() {
		ASN1ValueHolder content = getValueHolder().getNextTaggedGetChild(2, 2,
				true);
		if (content == null) {
			return null;
		}
		return SignPolExtensions.FACTORY.create(content);
	}

	/**
	 * externalSignedData is optional and untagged, so its presence is detected only by the first
	 * child being a BOOLEAN. An empty sequence counts as absent.
	 */
	protected boolean isExternalSignedDataPresent() {
		if (getValueHolder().size() < 1) {
			return false;
		}
		return getValueHolder().getChild(0).getValue() instanceof ASN1Boolean;
	}

	/**
	 * Every child must be an object identifier. An empty sequence gives an empty list.
	 */
	protected static List<String> toOidList(ASN1ValueHolder child) {
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < child.size(); i++) {
			result.add(child.getChild(i).toDERObjectIdentifier().getId());
		}
		return result;
	}
}
