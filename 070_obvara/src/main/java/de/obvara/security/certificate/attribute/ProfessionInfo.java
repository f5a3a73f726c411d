/*
 * Reads a profession info ASN.1 sequence by position and element type. It may start with an
 * element tagged 0 holding the naming authority, followed by an untagged sequence of directory
 * strings with the profession items. After those come optional profession OIDs, a registration
 * number and additional octets. Each getter walks the wrapped sequence again on every call, so
 * nothing decoded is cached between calls.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.basic.ASN1BasedObject;
import de.obvara.asn1.basic.WrappedASN1Identifier;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1OctetString;
import de.obvara.asn1.basic.WrappedASN1PrintableString;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.common.DirectoryString;

import java.util.ArrayList;
import java.util.List;

/**
 * ASN.1 based profession info structure.
 */
public class ProfessionInfo extends ASN1BasedObject {

	/**
	 * Lets ASN1BasedObject build instances of this class from a wrapped ASN.1 object; createTyped
	 * only narrows the result type.
	 */
	static public class Factory extends ASN1BasedObject.Factory {

		public Factory() {
			super(ProfessionInfo.class);
		}

		public ProfessionInfo createTyped(WrappedASN1Object object) {
			return (ProfessionInfo) create(object);
		}
	}

	static public final Factory FACTORY = new Factory();

	public ProfessionInfo(WrappedASN1Sequence impl) {
		super(impl);
	}

	/**
	 * attribute of type addProfessionInfo
	 * 
	 * @return the octets of the octet string or null
	 */
	public byte[] getAdditionalProfessionInfo() {
		// Scanning starts at 1 because the first element is never the octet string; the first
		// octet string found wins, else null.
		for (int i = 1; i < asn1Sequence().size(); i++) {
			WrappedASN1Object tmp = asn1Sequence().get(i);
			if (tmp.isOctetString()) {
				return ((WrappedASN1OctetString) tmp).getOctets();
			}
		}
		return null;
	}

	/**
	 * Returns the profession item strings first and then the OID strings, skipping either group
	 * when its getter returns null; with neither the array is empty.
	 */
	public String[] getAllProfessionItems() {
		String[] items = getProfessionItems();
		String[] ids = getProfessionOIDs();
		List<String> tmp = new ArrayList<String>();
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				tmp.add(items[i]);
			}
		}
		if (ids != null) {
			for (int i = 0; i < ids.length; i++) {
				tmp.add(ids[i]);
			}
		}
		return (String[]) tmp.toArray(new String[tmp.size()]);
	}

	/**
	 * @return {@link NamingAuthority}
	 */
	public NamingAuthority getNamingAuthority() {
		// tagged 0
		WrappedASN1Object t = asn1Sequence().getNextTagged(0, 0);
		return NamingAuthority.FACTORY.createTyped(t);
	}

	/**
	 * attribute of type professionItems
	 * 
	 * @return array of string
	 */
	public String[] getProfessionItems() {
		WrappedASN1Sequence t = (WrappedASN1Sequence) asn1Sequence()
				.getNextNotTagged(0);
		// Each entry of the first untagged sequence is decoded as a directory string, keeping the
		// order of the sequence.
		String[] items = new String[t.size()];
		for (int i = 0; i < items.length; i++) {
			DirectoryString d = DirectoryString.FACTORY.createTyped(t.get(i));
			items[i] = d.getString();
		}
		return items;
	}

	/**
	 * @return array of string
	 */
	public String[] getProfessionOIDs() {
		// The OID sequence sits right after the items, so its index shifts by one when the tagged
		// naming authority occupies the first slot: [tag0, items, oids] gives 2, [items, oids]
		// gives 1.
		int i = 1;
		if (isNamingAuthorityPresent())
			i++;

		WrappedASN1Object integer = asn1Sequence().get(i);
		// An absent slot or a non-sequence element there (for example the registration number)
		// means no OIDs are present.
		if (integer == null || !integer.isSequence()) {
			return null;
		}
		WrappedASN1Sequence tmp = (WrappedASN1Sequence) integer;
		String[] oids = new String[tmp.size()];
		for (int j = 0; j < oids.length; j++) {
			WrappedASN1Identifier bi = (WrappedASN1Identifier) tmp.get(j);
			oids[j] = bi.getId();
		}
		return oids;
	}

	/**
	 * @return {@link String}
	 */
	public String getRegistrationNumber() {
		// The registration number is the first printable string after the first element; null when
		// none exists.
		for (int i = 1; i < asn1Sequence().size(); i++) {
			WrappedASN1Object tmp = asn1Sequence().get(i);
			if (tmp.isPrintableString()) {
				return ((WrappedASN1PrintableString) tmp).getString();
			}
		}
		return null;
	}

	/**
	 * Presence is decided only by finding an element tagged 0 from index 0 onward.
	 */
	private boolean isNamingAuthorityPresent() {
		WrappedASN1Object t = asn1Sequence().getNextTagged(0, 0);
		return t != null;
	}
}
