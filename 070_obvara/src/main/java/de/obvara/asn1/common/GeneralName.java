/*
 * Represents a choice among name forms, each stored as an ASN.1 object tagged with one of the
 * numbers 0 to 8 declared below. Each isX method compares getTagNo with its constant. The typed
 * getters return null when their tag test fails. Each setter replaces the wrapped object with a
 * new tagged one. For example, after setDNSName("example.org") the tag is 2, so getDNSName returns
 * "example.org" while getRFC822Name returns null.
 */
package de.obvara.asn1.common;

import de.obvara.asn1.basic.ASN1BasedObject;
import de.obvara.asn1.basic.ASN1TagBasedChoice;
import de.obvara.asn1.basic.WrappedASN1IA5String;
import de.obvara.asn1.basic.WrappedASN1Identifier;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1OctetString;
import de.obvara.asn1.basic.WrappedASN1TaggedObject;
import de.obvara.asn1.x509.Name;
import de.obvara.asn1.x509.RDNSequence;

public class GeneralName extends ASN1TagBasedChoice {
	static public class Factory extends ASN1BasedObject.Factory {
		public Factory() {
			super(GeneralName.class);
		}

		public GeneralName createTyped(WrappedASN1Object asn1) {
			return (GeneralName) create(asn1);
		}
	}

	public static final Factory FACTORY = new Factory();

	/**
	 * These are the tag numbers of the choice's alternatives. The setters pass them to
	 * WrappedASN1Object.tag, and the isX tests compare them with getTagNo.
	 */
	public static final int OtherName_2 = 0;

	public static final int Rfc822Name = 1;

	public static final int DNSName = 2;

	public static final int X400Address = 3;

	public static final int DirectoryName = 4;

	public static final int EdiPartyName = 5;

	public static final int UniformResourceIdentifier = 6;

	public static final int IPAddress = 7;

	public static final int RegisteredID = 8;

	public GeneralName() {
		super(new WrappedASN1IA5String());
	}

	public GeneralName(WrappedASN1TaggedObject asn1Tagged) {
		super(asn1Tagged);
	}

	public Name getDirectoryName() {
		if (isDirectoryName()) {
			// The tagged content is handed to Name.FACTORY to be read as a directory name.
			return Name.FACTORY.createTyped(getValue());
		}
		return null;
	}

	public String getDNSName() {
		if (isDNSName()) {
			// The cast expects a DNS name to be held as an IA5String, which setDNSName ensures for
			// names built through this class.
			return ((WrappedASN1IA5String) getValue()).getString();
		}
		return null;
	}

	public EDIPartyName getEDIPartyName() {
		if (isEDIPartyName()) {
			return EDIPartyName.FACTORY.createTyped(getValue());
		}
		return null;
	}

	public byte[] getIPAddress() {
		if (isIPAddress()) {
			// Returns the raw octets, with no address parsing or length check done here.
			return ((WrappedASN1OctetString) getValue()).getOctets();
		}
		return null;
	}

	public OtherName getOtherName() {
		if (isOtherName()) {
			return OtherName.FACTORY.createTyped(getValue());
		}
		return null;
	}

	public String getRegisteredID() {
		if (isRegisteredID()) {
			return ((WrappedASN1Identifier) getValue()).getId();
		}
		return null;
	}

	public String getRFC822Name() {
		if (isRFC822Name()) {
			return ((WrappedASN1IA5String) getValue()).getString();
		}
		return null;
	}

	public String getString() {
		// Applies to every tag, reading the content's string value without first checking which
		// form it is.
		return getValue().stringValue();
	}

	public String getUniformResourceIdentifier() {
		if (isUniformResourceIdentifier()) {
			return ((WrappedASN1IA5String) getValue()).getString();
		}
		return null;
	}

	public String getX400Address() {
		if (isX400Address()) {
			throw new IllegalStateException("not implemented");
		}
		return null;
	}

	public boolean isDirectoryName() {
		return getTagNo() == DirectoryName;
	}

	public boolean isDNSName() {
		return getTagNo() == DNSName;
	}

	public boolean isEDIPartyName() {
		return getTagNo() == EdiPartyName;
	}

	public boolean isIPAddress() {
		return getTagNo() == IPAddress;
	}

	public boolean isOtherName() {
		return getTagNo() == OtherName_2;
	}

	public boolean isRegisteredID() {
		return getTagNo() == RegisteredID;
	}

	public boolean isRFC822Name() {
		return getTagNo() == Rfc822Name;
	}

	public boolean isUniformResourceIdentifier() {
		return getTagNo() == UniformResourceIdentifier;
	}

	public boolean isX400Address() {
		return getTagNo() == X400Address;
	}

	public void setDirectoryName(Name value) {
		// Delegates to the RDNSequence overload, so only the name's RDN sequence is stored.
		setDirectoryName(value.getRDNSequence());
	}

	public void setDirectoryName(RDNSequence value) {
		// Every setter here passes true as the third argument. The content tagged is the RDN
		// sequence's own wrapped object, not a copy made here.
		setWrappedObject(WrappedASN1Object.tag(value.getWrappedObject(),
				DirectoryName, true));
	}

	public void setDNSName(String value) {
		setWrappedObject(WrappedASN1Object.tag(
				new WrappedASN1IA5String(value), DNSName, true));
	}

	public void setEDIPartyName(EDIPartyName value) {
		setWrappedObject(WrappedASN1Object.tag(value.getWrappedObject(),
				EdiPartyName, true));
	}

	public void setIPAddress(byte[] value) {
		setWrappedObject(WrappedASN1Object.tag(
				new WrappedASN1OctetString(value), IPAddress, true));
	}

	public void setOtherName(OtherName value) {
		// OtherName is stored under tag 0, which is the value isOtherName tests for.
		setWrappedObject(WrappedASN1Object.tag(value.getWrappedObject(),
				OtherName_2, true));
	}

	public void setRegisteredID(String value) {
		setWrappedObject(WrappedASN1Object.tag(
				new WrappedASN1Identifier(value), RegisteredID, true));
	}

	public void setRFC822Name(String value) {
		setWrappedObject(WrappedASN1Object.tag(new WrappedASN1IA5String(value),
				Rfc822Name, true));
	}

	public void setUniformResourceIdentifier(String value) {
		setWrappedObject(WrappedASN1Object.tag(
				new WrappedASN1IA5String(value),
				UniformResourceIdentifier, true));
	}

	public void setX400Address(Object value) {
	}
}
