/*
 * Wraps an ASN.1 SEQUENCE of revoked-certificate entries. addEntry appends each entry's wrapped
 * object, and the getters read elements back as CertListEntry views built through that class's
 * factory.
 */
package de.obvara.asn1.x509.crl;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;

import java.util.ArrayList;
import java.util.List;

public class CertListEntries extends ASN1Based {

	/***************************************************************************
	 * factory
	 */
	public static class Factory extends ASN1Based.Factory<CertListEntries> {

		public Factory() {
			super(CertListEntries.class);
		}

		@Override
		public CertListEntries createTyped(WrappedASN1Object wrappedASN1Object) {
			return (CertListEntries) create(wrappedASN1Object);
		}

	}

	static public final Factory FACTORY = new Factory();

	/**
	 * Starts from an empty sequence, so size is 0 and getEntries returns an empty list until
	 * addEntry is called.
	 */
	public CertListEntries() {
		super(new WrappedASN1Sequence());
	}

	public CertListEntries(WrappedASN1Sequence wrappedObject) {
		super(wrappedObject);
	}

	public void addEntry(CertListEntry entry) {
		asn1Sequence().add(entry.getWrappedObject());
	}

	/**
	 * Returns a newly built list, so adding to or removing from it leaves the underlying sequence
	 * unchanged.
	 */
	public List<CertListEntry> getEntries() {
		List<CertListEntry> result = new ArrayList<CertListEntry>(size());
		for (int i = 0; i < size(); i++) {
			result.add(getEntry(i));
		}
		return result;
	}

	public CertListEntry getEntry(int i) {
		return CertListEntry.FACTORY.createTyped(asn1Sequence().get(i));
	}

	public int size() {
		return asn1Sequence().size();
	}

}
