/*
 * Sets the commitment type OID at position 0 and collects qualifiers in a sequence at position 1,
 * which is created with the first qualifier.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1SequenceHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * CommitmentTypeIndication (RFC 5126): SEQUENCE { commitmentTypeId OBJECT IDENTIFIER,
 * commitmentTypeQualifier SEQUENCE OF CommitmentTypeQualifier OPTIONAL }.
 */
public class CommitmentTypeIndication extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<CommitmentTypeIndication> {
		//
	}

	static public final Factory FACTORY = new Factory();

	public CommitmentTypeIndication() {
		super();
	}

	public void addCommitmentTypeQualifier(CommitmentTypeQualifier qualifier) {
		// The list is made lazily, so an indication without qualifiers leaves the optional field
		// out. Later calls append to the same list; two calls give one sequence with two
		// qualifiers.
		ASN1ValueHolder holder = getValueHolder().getChild(1);
		if (holder == null) {
			holder = new ASN1SequenceHolder();
			getValueHolder().setChild(1, holder);
		}
		holder.addChild(qualifier);
	}

	public void setCommitmentTypeId(String oid) {
		// Bouncy Castle parses the string as an OID and throws on malformed text; a later call
		// replaces the earlier id.
		getValueHolder().setChild(0, new ASN1ObjectIdentifier(oid));
	}
}
