/*
 * Reads a version-2 attribute certificate subject by DER-encoding the wrapped object, letting
 * Bouncy Castle's Holder parse it, and converting each part it finds into this library's wrapped
 * types. It accepts either a sequence or a tagged object, and both constructors call read once the
 * base is set up. Parts the holder lacks stay unset, and version comes from the holder rather than
 * being fixed.
 */
package de.obvara.asn1.x509.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.basic.WrappedASN1TaggedObject;
import de.obvara.asn1.common.GeneralNames;

import org.bouncycastle.asn1.x509.Holder;

/**
 * A class representing an AttributeCertificateSubject.
 */
public class AttributeCertificateSubjectV2 extends AttributeCertificateSubject {

	public static class Factory extends ASN1Based.Factory<AttributeCertificateSubjectV2> {
		public Factory() {
			super(AttributeCertificateSubjectV2.class);
		}

		public AttributeCertificateSubjectV2 createTyped(WrappedASN1Object object) {
			return (AttributeCertificateSubjectV2) create(object);
		}
	}

	public static final Factory FACTORY = new Factory();

	public AttributeCertificateSubjectV2(WrappedASN1Sequence pObject) {
		super(pObject);
		read();
	}

	public AttributeCertificateSubjectV2(WrappedASN1TaggedObject pObject) {
		super(pObject);
		read();
	}

	@Override
	protected void read() {
		// Both constructor inputs go through this same path. The version is copied from the
		// holder, so it reflects the form Holder recognised in the encoding, not which constructor
		// was used.
		Holder holder = Holder.getInstance(getWrappedObject().derEncodeObject());
		this.version = holder.getVersion();
		// Each part is optional in the holder, and a null check guards each conversion, so a
		// missing part leaves its field untouched.
		if (holder.getBaseCertificateID() != null) {
			this.baseCertificateId = IssuerSerial.FACTORY.createTyped(WrappedASN1Object
					.create(holder.getBaseCertificateID()));
		}
		if (holder.getEntityName() != null) {
			this.entityName = GeneralNames.FACTORY.createTyped(WrappedASN1Object.create(holder
					.getEntityName()));
		}
		if (holder.getObjectDigestInfo() != null) {
			this.objectDigestInfo = ObjectDigestInfo.FACTORY.createTyped(WrappedASN1Object
					.create(holder.getObjectDigestInfo()));
		}
	}

	private void readV2() {
		WrappedASN1Sequence seq = asn1Sequence();

		WrappedASN1Object value = seq.getNextTagged(0, 0);
		if (value != null) {
			this.baseCertificateId = IssuerSerial.FACTORY.createTyped(value);
		}

		value = seq.getNextTagged(0, 1);
		if (value != null) {
			WrappedASN1TaggedObject taggedEntityName = (WrappedASN1TaggedObject) value;
			if (taggedEntityName.isExplicit()) {
				WrappedASN1Sequence fixedEntityName = new WrappedASN1Sequence();
				fixedEntityName.add(taggedEntityName.getValue());
				value = fixedEntityName;
			}
			this.entityName = GeneralNames.FACTORY.createTyped(value);
		}

		value = seq.getNextTagged(0, 2);
		if (value != null) {
			this.objectDigestInfo = ObjectDigestInfo.FACTORY.createTyped(value);
		}
	}
}
