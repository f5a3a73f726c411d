package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * AttributeCommitmentType as specified in RFC 5126.
 * 
 * <p>
 * 
 * <pre>
 * id-aa-ets-commitmentType OBJECT IDENTIFIER ::= { iso(1) member-body(2) us(840) rsadsi(113549) pkcs(1) pkcs-9 smime(16) id-aa(2) 16 }
 * 
 * CommitmentTypeIndication ::= SEQUENCE {
 *   COMMITTMENT-TYPE-ID$commitmentTypeId;
 *   commitmentTypeQualifier SEQUENCE SIZE (1..MAX) OF
 *   CommitmentTypeQualifier OPTIONAL }
 * 
 *   COMMITTMENT-TYPE-ID:ToBeSpecified ::= TYPE-IDENTIFIER
 *   CommitmentTypeQualifier ::= SEQUENCE {
 *   commitmentTypeIdentifier COMMITMENT-TYPE-ID.&Identifier,
 *   qualifier COMMITMENT-TYPE-QUALIFIER.&Qualifier
 *   OPTIONAL }
 *   
 *   COMMITMENT-TYPE-QUALIFIER:ToBeSpecified ::= TYPE-IDENTIFIER
 * </pre>
 * 
 */
public class AttributeCommitmentType extends Attribute {

	static public class Factory extends Attribute.Factory<AttributeCommitmentType> {
	}

	static public final String ID = "1.2.840.113549.1.9.16.2.16"; //$NON-NLS-1$

	static final public Factory FACTORY = new Factory();

	public AttributeCommitmentType() {
		super();
	}

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		setAttrType(ID);
	}

	/**
	 * One indication per attribute value, kept in order. Returns an empty array when there are no
	 * values.
	 */
	public CommitmentTypeIndication[] getCommitmentTypeIndications() {
		List<CommitmentTypeIndication> list = new ArrayList<CommitmentTypeIndication>();
		for (ASN1ValueHolder attrValue : getAttrValues()) {
			list.add(CommitmentTypeIndication.FACTORY.create(attrValue));
		}
		return list.toArray(new CommitmentTypeIndication[list.size()]);
	}

	/**
	 * Appends another value and keeps the existing ones.
	 */
	public void addCommitmentTypeIndication(CommitmentTypeIndication commitmentTypeIndication) {
		addAttrValue(commitmentTypeIndication);
	}
}
