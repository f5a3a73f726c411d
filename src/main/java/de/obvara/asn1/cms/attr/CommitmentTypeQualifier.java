package de.obvara.asn1.cms.attr;

import de.obvara.asn1.model.ASN1Based;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * CommitmentTypeQualifier (RFC 5126): SEQUENCE { commitmentTypeIdentifier OBJECT IDENTIFIER,
 * qualifier ANY OPTIONAL }.
 */
public class CommitmentTypeQualifier extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<CommitmentTypeQualifier> {
		//
	}

	static public final Factory FACTORY = new Factory();

	public CommitmentTypeQualifier() {
		super();
	}

	public void setCommitmentTypeIdentifier(String oid) {
		getValueHolder().setChild(0, new ASN1ObjectIdentifier(oid));
	}

	/**
	 * null leaves the optional qualifier out.
	 */
	public void setQualifier(ASN1Encodable qualifier) {
		getValueHolder().setChild(1, qualifier);
	}
}
