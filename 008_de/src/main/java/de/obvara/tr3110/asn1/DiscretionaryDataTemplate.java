/*
 * Wraps an implicitly tagged, application-specific element whose content is a sequence, and
 * exposes the sequence's entries by index together with their count. The factory builds new
 * instances around an empty DERSequence. For that reason getNested, size and the printing loop all
 * first step through getChild to reach the inner sequence, instead of working on the wrapper
 * itself.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1ApplicationSpecificHolder;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.DERSequence;

public class DiscretionaryDataTemplate extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<DiscretionaryDataTemplate> {

		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1ApplicationSpecificHolder(isExplicit(), TAG,
					new DERSequence());
		}

		public boolean isExplicit() {
			return false;
		}

	}

	public static final Factory FACTORY = new Factory();

	public static final int TAG = 0x13;

	/**
	 * The first getChild leaves the application-specific wrapper and the second picks entry index
	 * of the sequence inside it.
	 */
	public ASN1ValueHolder getNested(int index) {
		return getValueHolder().getChild().getChild(index);
	}

	@Override
	public int size() {
		return getValueHolder().getChild().size();
	}

	@Override
	protected void toStringMembers(StringBuilder sb, int indent) {
		super.toStringMembers(sb, indent);
		ASN1ValueHolder container = getValueHolder().getChild();
		for (int i = 0; i < container.size(); i++) {
			ASN1ValueHolder value = container.getChild(i);
			// Entries that come back as null are left out of the output, but the index labels keep
			// their positions, so gaps stay visible.
			if (value != null) {
				ASN1Tools.toStringMember(sb, indent, "" + i, value, null);
			}
		}
	}

}
