/*
 * Keeps ESSCertID entries in a nested sequence stored as child 0 of the value holder. addCert
 * creates that sequence on first use, and the readers treat a missing child 0 as zero entries.
 * Each entry is rebuilt through getFactory, so a subclass can override it to produce its own
 * ESSCertID type.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1SequenceHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SigningCertificate extends ASN1Based {
	public static class Factory<T extends SigningCertificate> extends ASN1Based.Factory<T> {
		//
	}

	static public final Factory<SigningCertificate> FACTORY = new Factory<>();

	public void addCert(ESSCertID essCertID) {
		// The inner sequence is created lazily, so a new instance has no child 0 until the first
		// cert is added.
		ASN1ValueHolder holder = getValueHolder().getChild(0);
		if (holder == null) {
			holder = new ASN1SequenceHolder();
			getValueHolder().setChild(0, holder);
		}
		// TODO propagate this
		getValueHolder().setChanged(true);
		holder.addChild(essCertID);
	}

	public ESSCertID getCert(int index) {
		ASN1ValueHolder holder = getValueHolder().getChild(0);
		if (holder == null) {
			return null;
		}
		ASN1ValueHolder child = holder.getChild(index);
		return (ESSCertID) getFactory().create(child);
	}

	public int getCertCount() {
		ASN1ValueHolder holder = getValueHolder().getChild(0);
		return holder == null ? 0 : holder.size();
	}

	public List<ESSCertID> getCerts() {
		int size = getCertCount();
		if (size == 0) {
			return Collections.emptyList();
		}
		List<ESSCertID> result = new ArrayList<ESSCertID>(size);
		for (int i = 0; i < size; i++) {
			result.add(getCert(i));
		}
		return result;
	}

	protected ASN1Based.Factory getFactory() {
		return ESSCertID.FACTORY;
	}
}
