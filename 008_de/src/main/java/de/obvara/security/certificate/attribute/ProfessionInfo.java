/*
 * Reads the fields of a profession-info ASN.1 structure from the value holder inherited from
 * ASN1Based. The fields are an optional naming authority tagged [0], a sequence of text profession
 * items, an optional sequence of profession OIDs, an optional registration number and optional
 * additional octets. Each getter finds its own element on every call, and nothing is cached.
 * getProfessionOIDs relies on isNamingAuthorityPresent to pick the child index, and
 * getAllProfessionItems merges the text items and the OIDs into one array.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.DirectoryString;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;

public class ProfessionInfo extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<ProfessionInfo> {
	}

	final static public ProfessionInfo.Factory FACTORY = new ProfessionInfo.Factory();

	public byte[] getAdditionalProfessionInfo() {
		// Takes the first octet-string child found from index 0, so the result is null when the
		// structure has none.
		ASN1ValueHolder holder = getValueHolder().getNextTyped(0,
				DEROctetString.class);
		if (holder != null) {
			return holder.toDEROctetString().getOctets();
		} else {
			return null;
		}
	}

	/**
	 * Text items come first, then OIDs, and a null array adds nothing; for example, 2 items and 1
	 * OID give a 3-element array.
	 */
	public String[] getAllProfessionItems() {
		String[] professionItems = getProfessionItems();
		String[] professionOIDs = getProfessionOIDs();
		List<String> list = new ArrayList();
		if (professionItems != null) {
			for (int i = 0; i < professionItems.length; i++) {
				list.add(professionItems[i]);
			}
		}
		if (professionOIDs != null) {
			for (int i = 0; i < professionOIDs.length; i++) {
				list.add(professionOIDs[i]);
			}
		}
		return list.toArray(new String[list.size()]);
	}

	public NamingAuthority getNamingAuthority() {
		// The child under tag [0] is wrapped and handed to NamingAuthority's factory.
		ASN1ValueHolder taggedGetChild = getValueHolder().getNextTaggedGetChild(
				0, 0, true);
		return NamingAuthority.FACTORY.createTyped(de.obvara.asn1.basic.WrappedASN1Object.create(taggedGetChild));
	}

	public String[] getProfessionItems() {
		// The first untagged child is taken as the item sequence, and each of its children is
		// decoded as a DirectoryString.
		ASN1ValueHolder loopHolder = getValueHolder().getNextNotTagged(0);
		String[] result = new String[loopHolder.size()];
		for (int i = 0; i < result.length; i++) {
			DirectoryString directoryString;
			directoryString = DirectoryString.FACTORY.create(loopHolder.getChild(i));
			result[i] = directoryString.getString();
		}
		return result;
	}

	public String[] getProfessionOIDs() {
		// The OID sequence follows the items, which follow the naming authority when it is
		// present: with the naming authority the OIDs are child 2, without it child 1.
		int pos = isNamingAuthorityPresent() ? 2 : 1;
		ASN1ValueHolder loopHolder = getValueHolder().getChild(pos);
		// Anything at that index that is not a sequence, such as the registration number string,
		// means there are no OIDs, and null is returned.
		if (loopHolder != null && loopHolder.isSequence()) {
			String[] result = new String[loopHolder.size()];
			for (int i = 0; i < result.length; i++) {
				result[i] = loopHolder.getChild(i).toDERObjectIdentifier().getId();
			}
			return result;
		}
		return null;
	}

	public String getRegistrationNumber() {
		// Takes the first printable-string child found from index 0, or null if there is none.
		ASN1ValueHolder holder = getValueHolder().getNextTyped(0,
				DERPrintableString.class);
		if (holder != null) {
			return holder.toDERPrintableString().getString();
		} else {
			return null;
		}
	}

	private boolean isNamingAuthorityPresent() {
		return getValueHolder().getNextTagged(0, 0) != null;
	}

}
