/*
 * Wraps an implicitly tagged application element (tag 0x05) whose inner sequence holds
 * discretionary data templates. The factory builds an empty holder for new instances, and
 * getDiscretionaryDataTemplates converts each sequence element through
 * DiscretionaryDataTemplate.FACTORY. toStringMembers prints the templates by index.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1ApplicationSpecificHolder;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.DERSequence;

public class CertificateExtensions extends ASN1Based {
	public static class Factory extends ASN1Based.Factory<CertificateExtensions> {
		/**
		 * A fresh instance is the application tag around an empty DERSequence, so it starts with
		 * no templates.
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

	public static final CertificateExtensions.Factory FACTORY = new CertificateExtensions.Factory();

	public static final int TAG = 0x05;

	public DiscretionaryDataTemplate[] getDiscretionaryDataTemplates() {
		// The child of the application tag is the sequence, and iterating it yields one template
		// per element, in encoding order.
		ASN1ValueHolder valueHolder = getValueHolder().getChild();
		DiscretionaryDataTemplate[] result = ASN1BasedTools.createAll(DiscretionaryDataTemplate.FACTORY, valueHolder.iterator());
		return result;
	}

	@Override
	protected void toStringMembers(StringBuilder buffer, int indent) {
		super.toStringMembers(buffer, indent);
		DiscretionaryDataTemplate[] dataTemplates = getDiscretionaryDataTemplates();
		for (int i = 0; i < dataTemplates.length; i++) {
			DiscretionaryDataTemplate discretionaryDataTemplate = dataTemplates[i];
			// Templates are labelled by their array index, so the first one prints as "0".
			ASN1Tools.toStringMember(buffer, indent, "" + i, discretionaryDataTemplate, null);
		}
	}

}
