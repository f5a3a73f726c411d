/*
 * Reads an ASN.1 value holder whose first child is an object identifier, which getOid returns as a
 * string. After creation, initializeAfterCreate builds up to three Path objects: one from the
 * second child and two from tagged entries. Each path is stored only if its source is present and,
 * for the second child, is a sequence; otherwise the field stays null.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;

public class DDO extends ASN1Based {

	static class Factory extends ASN1Based.Factory<DDO> {
	}

	public static final DDO.Factory FACTORY = new DDO.Factory();

	private Path odfPath;

	private Path tokenInfoPath;

	private Path unusedPath;

	/**
	 * Assumes child 0 exists and converts to an object identifier. No check is made here before
	 * the conversion.
	 */
	public String getOid() {
		return getValueHolder().getChild(0)
			.toDERObjectIdentifier().getId();
	}

	protected void initializeAfterCreate() {
		super.initializeAfterCreate();
		// The size check keeps getChild(1) from running on a holder that has only one child. The
		// sequence check skips a second child that cannot form a Path.
		if (getValueHolder().size() > 1) {
			ASN1ValueHolder asn1ValueHolder = getValueHolder().getChild(1);
			if (ASN1Tools.isASN1Sequence(asn1ValueHolder)) {
				odfPath = (Path) Path.FACTORY.create(asn1ValueHolder);
			}
		}
		// Looks up tagged entry 0 through getNextTaggedGetChild. A null result leaves
		// tokenInfoPath unset.
		ASN1ValueHolder tokenInfoHolder = getValueHolder()
			.getNextTaggedGetChild(0,
					0, false);
		if (tokenInfoHolder != null) {
			tokenInfoPath = (Path) Path.FACTORY.create(tokenInfoHolder);
		}
		ASN1ValueHolder unused = getValueHolder().getNextTaggedGetChild(
				0, 1, false);
		if (unused != null) {
			unusedPath = (Path) Path.FACTORY.create(unused);
		}
	}
}
