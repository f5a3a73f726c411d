package de.obvara.asn1.x509.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.common.GeneralNames;

/**
 * The holder of an attribute certificate: a reference to the holder's public key certificate
 * (issuer and serial), the holder's name, or a digest of an object. The subclasses read the V1
 * (tagged choice) and the V2 (Holder sequence) layout; each part stays null when absent.
 */
public abstract class AttributeCertificateSubject extends ASN1Based {

	protected IssuerSerial baseCertificateId;

	protected GeneralNames entityName;

	protected ObjectDigestInfo objectDigestInfo;

	protected int version;

	protected AttributeCertificateSubject(WrappedASN1Object pObject) {
		super(pObject);
	}

	/**
	 * @return The baseCertificateId.
	 */
	public IssuerSerial getBaseCertificateId() {
		return baseCertificateId;
	}

	/**
	 * @return The entityName.
	 */
	public GeneralNames getEntityName() {
		return entityName;
	}

	/**
	 * @return The objectDigestInfo.
	 */
	public ObjectDigestInfo getObjectDigestInfo() {
		return objectDigestInfo;
	}

	/**
	 * @return The version: 0 for the V1 layout, else the holder's version.
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * Fills the parts from the wrapped object.
	 */
	protected abstract void read();
}
