package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Null;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERNull;

/**
 * AttributeSignaturePolicyIdentifier as specified in RFC 5126.
 * 
 * <p>
 * 
 * <pre>
 * id-aa-ets-sigPolicyId OBJECT IDENTIFIER ::= {iso(1) member-body(2) us(840) rsadsi(113549) pkcs(1) pkcs-9 smime(16) id-aa(2) 15}
 * 
 * SignaturePolicyIdentifier ::= CHOICE {
 *   SignaturePolicyId,
 *   SignaturePolicyImplied }
 * 
 * SignaturePolicyId ::= SEQUENCE {
 *   sigPolicyId        SigPolicyId,
 *   sigPolicyHash      SigPolicyHash,
 *   sigPolicyQualifiers    SEQUENCE SIZE (1..MAX) OF
 *   SigPolicyQualifierInfo OPTIONAL}
 * 
 * SignaturePolicyImplied ::= NULL
 * </pre>
 * 
 */
public class AttributeSignaturePolicyIdentifier extends Attribute {

	static public class Factory extends Attribute.Factory<AttributeSignaturePolicyIdentifier> {
	}

	static public final String ID = "1.2.840.113549.1.9.16.2.15"; //$NON-NLS-1$

	static final public Factory FACTORY = new Factory();

	public AttributeSignaturePolicyIdentifier() {
		super();
	}

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		setAttrType(ID);
	}

	/**
	 * Only SEQUENCE values, that is SignaturePolicyId, are returned. NULL values, the implied
	 * policy, are skipped; check them with hasImpliedPolicy.
	 */
	public SignaturePolicyId[] getSignaturePolicyIdentifiers() {
		List<SignaturePolicyId> list = new ArrayList<SignaturePolicyId>();
		for (ASN1ValueHolder attrValue : getAttrValues()) {
			if (attrValue.getValue() instanceof ASN1Sequence) {
				list.add(SignaturePolicyId.FACTORY.create(attrValue));
			}
		}
		return list.toArray(new SignaturePolicyId[list.size()]);
	}

	/**
	 * True if any value is an ASN.1 NULL, even when explicit policy ids are present too.
	 */
	public boolean hasImpliedPolicy() {
		for (final ASN1ValueHolder attrValue : getAttrValues()) {
			if (attrValue.getValue() instanceof ASN1Null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Appends; earlier values, including an implied-policy NULL, stay.
	 */
	public void addSignaturePolicyId(SignaturePolicyId signaturePolicyId) {
		addAttrValue(signaturePolicyId);
	}

	public void addSignaturePolicyImplied() {
		// DERNull is an ASN1Null, so hasImpliedPolicy detects this value.
		addAttrValue(DERNull.INSTANCE);
	}
}
