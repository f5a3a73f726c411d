/*
 * Reads and writes the to-be-signed body of a CRL, whose optional version, nextUpdate and
 * revokedCertificates fields shift the positions of everything after them. Each accessor
 * recomputes positions from the current contents. Version counts as present when element 0 is an
 * integer, and nextUpdate counts as present when the element after thisUpdate is primitive.
 * Getters wrap the element at the computed position, while setters replace it or, for version,
 * nextUpdate and revokedCertificates, may insert it, shifting later elements and so changing the
 * positions later accessors compute.
 */
package de.obvara.asn1.x509.crl;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.common.Version;
import de.obvara.asn1.x509.Extensions;
import de.obvara.asn1.x509.Name;
import de.obvara.asn1.x509.Time;

/***************************************************************************
 * 
 * <pre>
 * TBSCertList ::= SEQUENCE {
 *     version                 Version OPTIONAL,
 *                                  -- if present, shall be v2
 *     signature               AlgorithmIdentifier,
 *     issuer                  Name,
 *     thisUpdate              Time,
 *     nextUpdate              Time OPTIONAL,
 *     revokedCertificates     SEQUENCE OF SEQUENCE  {
 *          userCertificate         CertificateSerialNumber,
 *          revocationDate          Time,
 *          crlEntryExtensions      Extensions OPTIONAL
 *                                   -- shall be v2 -- }  OPTIONAL,
 *     crlExtensions           [0]  EXPLICIT Extensions OPTIONAL
 *                                   -- shall be v2 -- }
 * </pre>
 */
public class TBSCertList extends ASN1Based {

	/***************************************************************************
	 * factory
	 */
	public static class Factory extends ASN1Based.Factory<TBSCertList> {

		public Factory() {
			super(TBSCertList.class);
		}

		@Override
		public TBSCertList createTyped(WrappedASN1Object wrappedASN1Object) {
			return (TBSCertList) create(wrappedASN1Object);
		}

	}

	static public final Factory FACTORY = new Factory();

	public TBSCertList(WrappedASN1Sequence wrappedObject) {
		super(wrappedObject);
	}

	/**
	 * An AlgorithmIdentifier is a SEQUENCE, never an integer, so an integer at element 0 can only
	 * be the version, which moves the signature to index 1.
	 */
	public AlgorithmIdentifier getAlgorithmIdentifier() {
		if (isVersionObjectExistent()) {
			return AlgorithmIdentifier.FACTORY
					.createTyped(asn1Sequence().get(1));
		}
		return AlgorithmIdentifier.FACTORY.createTyped(asn1Sequence().get(0));
	}

	/**
	 * Index 5 is the revokedCertificates position when version and nextUpdate are both present,
	 * and each absent field lowers it by one; with neither present it is 3. The [0]-tagged element
	 * is looked up from there.
	 */
	public Extensions getExtensions() {
		int index = 5;
		if (!isVersionObjectExistent()) {
			--index;
		}
		if (!isNextUpdateExistent()) {
			--index;
		}
		WrappedASN1Object object = asn1Sequence().getNextTagged(index, 0);
		return Extensions.FACTORY.createTyped(object);
	}

	public Name getIssuer() {
		WrappedASN1Object object;
		if (isVersionObjectExistent()) {
			object = asn1Sequence().get(2);
		} else {
			object = asn1Sequence().get(1);
		}
		return Name.FACTORY.createTyped(object);
	}

	/**
	 * Replaces the issuer element, at index 2 when a version is present and at index 1 otherwise.
	 */
	public void getIssuer(Name issuer) {
		if (isVersionObjectExistent()) {
			asn1Sequence().set(2, issuer.getWrappedObject());
		} else {
			asn1Sequence().set(1, issuer.getWrappedObject());
		}
	}

	/**
	 * Time values are primitive encodings, while the revokedCertificates SEQUENCE and the tagged
	 * extensions are constructed. A non-primitive element here therefore means nextUpdate is
	 * absent, and null is returned.
	 */
	public Time getNextUpdate() {
		WrappedASN1Object object;
		if (isVersionObjectExistent()) {
			object = asn1Sequence().get(4);
		} else {
			object = asn1Sequence().get(3);
		}
		if (object != null && object.isPrimitive()) {
			return Time.FACTORY.createTyped(object);
		}
		return null;
	}

	public CertListEntries getRevokedCertificates() {
		int index = 5;
		if (!isVersionObjectExistent()) {
			--index;
		}
		if (!isNextUpdateExistent()) {
			--index;
		}
		return CertListEntries.FACTORY.createTyped(asn1Sequence()
				.getNextNotTagged(index));
	}

	public Time getThisUpdate() {
		WrappedASN1Object object;
		if (isVersionObjectExistent()) {
			object = asn1Sequence().get(3);
		} else {
			object = asn1Sequence().get(2);
		}
		return Time.FACTORY.createTyped(object);
	}

	/**
	 * When element 0 is not an integer the version field is omitted, and a Version built from 1 is
	 * returned instead of reading the sequence.
	 */
	public Version getVersion() {
		WrappedASN1Object object = asn1Sequence().get(0);
		if (object != null && object.isInteger()) {
			return Version.FACTORY.createTyped(object);
		}
		return (new Version(1));
	}

	private boolean isNextUpdateExistent() {
		WrappedASN1Object object;
		if (isVersionObjectExistent()) {
			object = asn1Sequence().get(4);
		} else {
			object = asn1Sequence().get(3);
		}
		if (object != null && object.isPrimitive()) {
			return (true);
		}
		return (false);
	}

	private boolean isRevokedCertificatesExistent() {
		int index = 5;
		if (!isVersionObjectExistent()) {
			--index;
		}
		if (!isNextUpdateExistent()) {
			--index;
		}
		return (asn1Sequence().getNextNotTagged(index) != null);
	}

	private boolean isVersionObjectExistent() {
		WrappedASN1Object object = asn1Sequence().get(0);
		if (object != null && object.isInteger()) {
			return (true);
		}
		return (false);
	}

	public void setAlgorithmIdentifier(AlgorithmIdentifier object) {
		if (isVersionObjectExistent()) {
			asn1Sequence().set(1, object.getWrappedObject());
		} else {
			asn1Sequence().set(0, object.getWrappedObject());
		}
	}

	/**
	 * Starts at 6, the crlExtensions position when version, nextUpdate and revokedCertificates are
	 * all present, and lowers it by one for each absent field; with only revokedCertificates
	 * present it becomes 4.
	 */
	public void setExtensions(Extensions extensions) {
		int index = 6;
		if (!isVersionObjectExistent()) {
			--index;
		}
		if (!isNextUpdateExistent()) {
			--index;
		}
		if (!isRevokedCertificatesExistent()) {
			--index;
		}
		asn1Sequence().set(index, extensions.getWrappedObject());
	}

	/**
	 * If a primitive element already sits at the nextUpdate position it is replaced; otherwise the
	 * new Time is inserted there, pushing revokedCertificates and extensions one place later.
	 */
	public void setNextUpdate(Time nextUpdate) {
		int index = 4;
		if (!isVersionObjectExistent()) {
			--index;
		}
		WrappedASN1Object object = asn1Sequence().get(index);
		if (object != null && object.isPrimitive()) {
			asn1Sequence().set(index, nextUpdate.getWrappedObject());
		} else {
			asn1Sequence().insert(index, nextUpdate.getWrappedObject());
		}
	}

	public void setRevokedCertificates(CertListEntries entries) {
		int index = 5;
		if (!isVersionObjectExistent()) {
			--index;
		}
		if (!isNextUpdateExistent()) {
			--index;
		}
		// An untagged element at this position is an existing revoked list and is replaced; a
		// tagged one is the [0] extensions, so the list is inserted before it.
		WrappedASN1Object object = asn1Sequence().get(index);
		if (object != null && !object.isTagged()) {
			asn1Sequence().set(index, entries.getWrappedObject());
		} else {
			asn1Sequence().insert(index, entries.getWrappedObject());
		}
	}

	public void setThisUpdate(Time object) {
		if (isVersionObjectExistent()) {
			asn1Sequence().set(3, object.getWrappedObject());
		} else {
			asn1Sequence().set(2, object.getWrappedObject());
		}
	}

	/**
	 * Inserting at 0 when no version exists shifts every other field by one, and the version
	 * checks in the other accessors then pick up the new positions.
	 */
	public void setVersion(Version object) {
		if (isVersionObjectExistent()) {
			asn1Sequence().set(0, object.getWrappedObject());
		} else {
			asn1Sequence().insert(0, object.getWrappedObject());
		}
	}

}
