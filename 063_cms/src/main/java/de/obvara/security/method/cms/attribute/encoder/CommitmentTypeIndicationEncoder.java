/*
 * Encodes a list of commitment type indications as one CMS attribute. getAttribute walks a copy of
 * the list. For each indication, createCommitmentTypeIndication builds the ASN.1 indication from
 * the indication's OID and the OIDs of its qualifiers, and the indications are added in list
 * order.
 */
package de.obvara.security.method.cms.attribute.encoder;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.attr.AttributeCommitmentType;
import de.obvara.asn1.cms.attr.CommitmentTypeIndication;
import de.obvara.asn1.cms.attr.CommitmentTypeQualifier;
import de.obvara.asn1.common.Attribute;
import de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder;
import de.obvara.security.signature.policy.ICommitmentTypeIndication;
import de.obvara.security.signature.policy.IQualifier;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Encode a {@link ICommitmentTypeIndication} as an {@link Attribute}
 * 
 */
public class CommitmentTypeIndicationEncoder implements IAttributeEncoder {
	/**
	 * The caller's list is kept by reference and copied only when read through the getter, where a
	 * null list fails.
	 */
	private List<ICommitmentTypeIndication> commitmentTypeIndications;

	/**
	 * Create an {@link IAttributeEncoder} to handle the encoding of the
	 * indications provided.
	 * 
	 * @param commitmentTypeIndications
	 */
	public CommitmentTypeIndicationEncoder(
			List<ICommitmentTypeIndication> commitmentTypeIndications) {
		this.commitmentTypeIndications = commitmentTypeIndications;
	}

	protected CommitmentTypeIndication createCommitmentTypeIndication(
			ICommitmentTypeIndication commitmentTypeIndication) {
		CommitmentTypeIndication asn1CommitmentTypeIndication = CommitmentTypeIndication.FACTORY.createNew();
		asn1CommitmentTypeIndication.setCommitmentTypeId(commitmentTypeIndication.getOID());
		for (IQualifier qualifier : commitmentTypeIndication.getQualifiers()) {
			CommitmentTypeQualifier commitmentTypeQualifier = CommitmentTypeQualifier.FACTORY.createNew();
			// Only the qualifier's OID is carried over, and the ASN.1 qualifier value is set to
			// null for every entry.
			commitmentTypeQualifier.setCommitmentTypeIdentifier(qualifier.getOID());
			commitmentTypeQualifier.setQualifier(null);
			asn1CommitmentTypeIndication.addCommitmentTypeQualifier(commitmentTypeQualifier);
		}
		return asn1CommitmentTypeIndication;
	}

	/**
	 * An empty list yields an attribute with no indications, and two indications give two entries
	 * in the same order as the list.
	 */
	@Override
	public Attribute getAttribute(ICMSSignatureContainerBuilder builder,
			CMS cms, SignerInfo signerInfo) throws IOException {
		AttributeCommitmentType commitmentType = AttributeCommitmentType.FACTORY.createNew();
		for (ICommitmentTypeIndication commitmentTypeIndication : getCommitmentTypeIndications()) {
			commitmentType.addCommitmentTypeIndication(createCommitmentTypeIndication(commitmentTypeIndication));
		}
		return commitmentType;
	}

	/**
	 * @return Returns the commitmentTypeIndications.
	 */
	public List<ICommitmentTypeIndication> getCommitmentTypeIndications() {
		// Returns a fresh copy each time, so callers cannot change the encoder's list through it.
		return new ArrayList<ICommitmentTypeIndication>(commitmentTypeIndications);
	}

	@Override
	public boolean isToBeSigned() {
		return true;
	}

}
