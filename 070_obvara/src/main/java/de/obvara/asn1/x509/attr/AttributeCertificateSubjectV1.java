/*
 * Reads a version-1 attribute certificate subject, a tagged choice whose tag number says which
 * single field it carries. The constructor calls read right after the base class is set up, so the
 * fields are filled as soon as the object exists.
 */
package de.obvara.asn1.x509.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1TaggedObject;
import de.obvara.asn1.common.GeneralNames;

/**
 * A class representing an AttributeCertificateSubject.
 */
public class AttributeCertificateSubjectV1 extends AttributeCertificateSubject {

	public static class Factory extends ASN1Based.Factory<AttributeCertificateSubjectV1> {
		public Factory() {
			super(AttributeCertificateSubjectV1.class);
		}

		public AttributeCertificateSubjectV1 createTyped(WrappedASN1Object object) {
			return (AttributeCertificateSubjectV1) create(object);
		}
	}

	public static final Factory FACTORY = new Factory();

	public AttributeCertificateSubjectV1(WrappedASN1TaggedObject pObject) {
		super(pObject);
		read();
	}

	@Override
	protected void read() {
		// Any tag other than 0 or 1 falls through the switch, leaving both fields unset while
		// version is still 0.
		this.version = 0;
		WrappedASN1TaggedObject taggedObject = asn1TaggedObject();
        // tag 0: baseCertificateID, tag 1: subjectName
        switch (taggedObject.getTagNo()) {
        case 0:
        	baseCertificateId = IssuerSerial.FACTORY.createTyped(taggedObject.getValue());
            break;
        case 1:
        	entityName = GeneralNames.FACTORY.createTyped(taggedObject.getValue());
            break;
        }
	}
}
