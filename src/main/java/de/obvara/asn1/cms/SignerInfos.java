/*
 * Wraps a set holder of SignerInfo children. get wraps a child anew on each call, and
 * isAnySignerInfoVersion scans them through get.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1SetHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

/**
 * CMS SignerInfos: SET OF SignerInfo.
 */
public class SignerInfos extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<SignerInfos> {
		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			// Newly created instances get a set holder, matching the SET OF structure.
			return new ASN1SetHolder();
		}
	}

	public static final Factory FACTORY = new Factory();

	public SignerInfos() {
		super();
	}

	public void add(SignerInfo signerInfo) {
		getValueHolder().addChild(signerInfo);
	}

	public SignerInfo get(int index) {
		return SignerInfo.FACTORY.create(getValueHolder().getChild(index));
	}

	/**
	 * True if a signer info has the version.
	 */
	public boolean isAnySignerInfoVersion(int version) {
		// A linear scan that stops at the first match. Entries without a version never match, and
		// an empty set gives false. Example: with versions 1 and 3, asking for 3 returns true at
		// index 1.
		for (int i = 0; i < size(); i++) {
			SignerInfo info = get(i);
			if (info != null && info.getVersion() != null && info.getVersion().getIntValue() == version) {
				return true;
			}
		}
		return false;
	}
}
