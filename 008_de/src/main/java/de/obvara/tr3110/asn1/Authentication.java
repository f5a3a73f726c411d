/*
 * Wraps an implicitly tagged application element (tag 0x07) whose inner sequence holds
 * discretionary data templates, and exposes them as typed objects. The factory builds an empty
 * holder for new instances, getDiscretionaryDataTemplates converts each sequence element through
 * DiscretionaryDataTemplate.FACTORY, and toStringMembers prints them.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1ApplicationSpecificHolder;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.DERSequence;

public class Authentication extends ASN1Based {
	public static class Factory extends ASN1Based.Factory<Authentication> {
		/**
		 * A fresh instance is the application tag around an empty DERSequence, so it holds no
		 * templates until elements are added to that sequence.
		 */
		protected ASN1ValueHolder basicCreateValueHolder() {
			ASN1ApplicationSpecificHolder result = new ASN1ApplicationSpecificHolder(isExplicit(), TAG,
					new DERSequence());
			return result;
		}

		public boolean isExplicit() {
			return false;
		}
	}

	public static final Authentication.Factory FACTORY = new Authentication.Factory();

	public static final int TAG = 0x07;

	public DiscretionaryDataTemplate[] getDiscretionaryDataTemplates() {
		ASN1ValueHolder valueHolder = getValueHolder();
		// The holder itself is the application tag; its child is the sequence whose elements are
		// iterated.
		valueHolder = valueHolder.getChild();
		DiscretionaryDataTemplate[] result = ASN1BasedTools.createAll(DiscretionaryDataTemplate.FACTORY,
				valueHolder.iterator());
		return result;
	}

	@Override
	protected void toStringMembers(StringBuilder buffer, int indent) {
		super.toStringMembers(buffer, indent);
		DiscretionaryDataTemplate[] dataTemplates = getDiscretionaryDataTemplates();
		for (int i = 0; i < dataTemplates.length; i++) {
			DiscretionaryDataTemplate discretionaryDataTemplate = dataTemplates[i];
			// Each template is labelled with its array index, so the output shows "0", "1" and so
			// on.
			ASN1Tools.toStringMember(buffer, indent, "" + i, discretionaryDataTemplate, null);
		}
	}

}
