/*
 * Holds a list of tagged entries, where tag 0 wraps claimed attributes and tag 1 wraps an
 * attribute certificate. The add methods append explicitly tagged holders. The getters filter the
 * children by tag number through getAllTaggedUntag and rebuild each inner value with the matching
 * factory.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.attr.AttributeCertificate;
import de.obvara.asn1.x509.attr.Attributes;

import java.util.ArrayList;
import java.util.List;

public class SignerAttribute extends ASN1Based {
	static public class Factory extends ASN1Based.Factory<SignerAttribute> {
		//
	}

	static public final Factory FACTORY = new Factory();

	public SignerAttribute() {
		//
	}

	public void addCertifiedAttributes(AttributeCertificate certifiedAttribute) {
		// Uses tag 1, the same number getCertifiedAttributes filters on.
		ASN1TaggedHolder holder = new ASN1TaggedHolder(true, 1, certifiedAttribute);
		getValueHolder().addChild(holder);
	}

	public void addClaimedAttributes(Attributes claimedAttributes) {
		// Uses tag 0, the same number getClaimedAttributes filters on.
		ASN1TaggedHolder holder = new ASN1TaggedHolder(true, 0, claimedAttributes);
		getValueHolder().addChild(holder);
	}

	/**
	 * Expects every child to be a tagged holder, and the cast fails otherwise. Each child is set
	 * to explicit in place before its tag number is compared. The inner values that match are
	 * returned in child order.
	 */
	protected List<ASN1ValueHolder> getAllTaggedUntag(int tag, boolean wasExplicit) {
		List<ASN1ValueHolder> result = new ArrayList<ASN1ValueHolder>();
		for (int i = 0; i < getValueHolder().size(); i++) {
			ASN1TaggedHolder taggedAttribute = (ASN1TaggedHolder) getValueHolder().getChild(i);
			taggedAttribute.setExplicit(true);
			if (taggedAttribute.getTagNo() == tag) {
				result.add(taggedAttribute.getChild());
			}
		}
		return result;
	}

	public List<AttributeCertificate> getCertifiedAttributes() {
		// TODO we preserve the tag information (wasExplicit!)
		List<AttributeCertificate> result = new ArrayList<AttributeCertificate>();
		for (ASN1ValueHolder holder : getAllTaggedUntag(1, true)) {
			result.add(AttributeCertificate.FACTORY.create(holder));
		}
		return result;
	}

	public List<Attributes> getClaimedAttributes() {
		// TODO we preserve the tag information (wasExplicit!)
		List<Attributes> result = new ArrayList<Attributes>();
		for (ASN1ValueHolder holder : getAllTaggedUntag(0, true)) {
			result.add(Attributes.FACTORY.create(holder));
		}
		return result;
	}
}
