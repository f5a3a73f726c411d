/*
 * Represents a commitment type by its object identifier string, with factories for six fixed
 * identifiers. Label and description are looked up in the message bundle under keys built from the
 * identifier. The tip reuses the description, and no icon is supplied.
 */
package de.obvara.security.signature.policy;

import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;

/**
 * An implementation of ICommitmentTypeIndication based on the expected standard
 * commitment types defined via ObjectIdentifier.
 * 
 * 
 */
public class CommitmentTypeIndication extends QualifiedIdObject implements
		ICommitmentTypeIndication, IPresentationSupport {

	static private final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Every factory call returns a new instance rather than a shared constant, so two calls never
	 * yield the same object.
	 */
	static public CommitmentTypeIndication createProofOfApproval() {
		return new CommitmentTypeIndication("1.2.840.113549.1.9.16.6.5");
	}

	static public CommitmentTypeIndication createProofOfCreation() {
		return new CommitmentTypeIndication("1.2.840.113549.1.9.16.6.6");
	}

	static public CommitmentTypeIndication createProofOfDelivery() {
		return new CommitmentTypeIndication("1.2.840.113549.1.9.16.6.3");
	}

	static public CommitmentTypeIndication createProofOfOrigin() {
		return new CommitmentTypeIndication("1.2.840.113549.1.9.16.6.1");
	}

	static public CommitmentTypeIndication createProofOfReceipt() {
		return new CommitmentTypeIndication("1.2.840.113549.1.9.16.6.2");
	}

	static public CommitmentTypeIndication createProofOfSender() {
		return new CommitmentTypeIndication("1.2.840.113549.1.9.16.6.4");
	}

	/**
	 * Create a new commitment type indication.
	 * 
	 * @param oid
	 *            The object identifier for the constant.
	 * 
	 */
	public CommitmentTypeIndication(String oid) {
		super(oid);
	}

	@Override
	public String getDescription() {
		// The key embeds the identifier, e.g. createProofOfOrigin reads
		// "CommitmentTypeIndication.OID.1.2.840.113549.1.9.16.6.1.description", so the bundle
		// needs such an entry for every identifier passed to the constructor.
		return Msg
				.getString("CommitmentTypeIndication.OID." + getOID() + ".description"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String getIconName() {
		// Null here means the indication has no icon.
		return null;
	}

	@Override
	public String getLabel() {
		return Msg
				.getString("CommitmentTypeIndication.OID." + getOID() + ".label"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String getTip() {
		// Tip and description share one bundle entry, so changing the description text also
		// changes the tip.
		return getDescription();
	}

}
