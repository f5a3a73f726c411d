/*
 * Keeps a list of context-tagged octet strings inside an implicitly tagged application-specific
 * sequence, and adds or looks them up by tag number. addDataObject appends a new implicitly tagged
 * octet string to the end of the sequence. getDataObject walks the sequence in order and returns
 * the octets of the first entry with the matching tag, or null when no entry has it.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1ApplicationSpecificHolder;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.util.Iterator;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;

public class DynamicAuthenticationData extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<DynamicAuthenticationData> {

		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1ApplicationSpecificHolder(isExplicit(), TAG,
					new DERSequence());
		}

		public boolean isExplicit() {
			return false;
		}

	}

	public static final Factory FACTORY = new Factory();

	public static final int TAG = 0x1C;

	public void addDataObject(int tagNo, byte[] data) {
		getValueHolder().getChild().addChild(
				new DERTaggedObject(false, tagNo, new DEROctetString(data)));
	}

	public byte[] getDataObject(int tagNo) {
		ASN1ValueHolder container = getValueHolder().getChild();
		for (Iterator it = container.iterator(); it.hasNext();) {
			ASN1Encodable encodable = (ASN1Encodable) it.next();
			// Each entry is cast to a tagged holder with no fallback, so the sequence is expected
			// to hold only tagged objects.
			ASN1TaggedHolder tagged = (ASN1TaggedHolder) encodable;
			// If several entries share a tag number, only the first one in sequence order is
			// returned.
			if (tagged.getTagNo() == tagNo) {
				// the data objects are implicitly tagged
				tagged.setExplicit(false);
				return tagged.getChild().toDEROctetString().getOctets();
			}
		}
		return null;
	}

}
