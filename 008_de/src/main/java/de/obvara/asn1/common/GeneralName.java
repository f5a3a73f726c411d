package de.obvara.asn1.common;

import de.obvara.asn1.model.ASN1Choice;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.x509.Name;
import de.obvara.asn1.x509.RDNSequence;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;

/**
 * GeneralName (from X509)
 * 
 */
public class GeneralName extends ASN1Choice {
	public static class Factory extends ASN1Choice.Factory<GeneralName> {
		//
	}

	static public final Factory FACTORY = new Factory();

	/**
	 * Create a new instance of {@link GeneralName} set to
	 * <code>directoryName</code> alternative.
	 * 
	 * @param directoryName
	 * @return A new instance of instance of {@link GeneralName}
	 */
	static public GeneralName create(Name directoryName) {
		GeneralName name = FACTORY.createNew();
		name.setDirectoryName(directoryName);
		return name;
	}

	/**
	 * Context tag numbers of the GeneralName alternatives. getTagNo selects the alternative, and
	 * every getter below returns null unless its tag matches.
	 */
	static public final int OtherName_2 = 0;
	static public final int Rfc822Name = 1;
	static public final int DNSName = 2;
	static public final int X400Address = 3;
	static public final int DirectoryName = 4;
	static public final int EdiPartyName = 5;
	static public final int UniformResourceIdentifier = 6;
	static public final int IPAddress = 7;
	static public final int RegisteredID = 8;

	/**
	 * @return The name as {@link Name} instance
	 */
	public Name getDirectoryName() {
		// Wraps the tagged content without copying it.
		if (isDirectoryName()) {
			return Name.FACTORY.create(getValueHolder().getChild());
		} else {
			return null;
		}
	}

	/**
	 * For a 'DNS-name' alternative return the contained name as a string.
	 * 
	 * @return The name
	 */
	public String getDNSName() {
		if (isDNSName()) {
			// Both RFC822 and URI names use the same lenient reader.
			return getDERIA5StringDefensive();
		} else {
			return null;
		}
	}

	/**
	 * @return The name
	 */
	public EDIPartyName getEDIPartyName() {
		if (isEDIPartyName()) {
			return EDIPartyName.FACTORY.create(getValueHolder().getChild());
		} else {
			return null;
		}
	}

	/**
	 * @return The bytes for the IP address
	 */
	public byte[] getIPAddress() {
		if (isIPAddress()) {
			// Returns the raw octets as stored, without checking their length.
			return getValueHolder().getChild().toDEROctetString().getOctets();
		} else {
			return null;
		}
	}

	/**
	 * @return The contained name
	 */
	public OtherName getOtherName() {
		if (isOtherName()) {
			return OtherName.FACTORY.create(getValueHolder().getChild());
		} else {
			return null;
		}
	}

	/**
	 * @return The name
	 */
	public String getRegisteredID() {
		if (isRegisteredID()) {
			// Returns the dotted OID string.
			return getValueHolder().getChild().toDERObjectIdentifier().getId();
		} else {
			return null;
		}
	}

	/**
	 * For a 'RFC822-name' alternative return the contained name as a string.
	 * 
	 * @return The name
	 */
	public String getRFC822Name() {
		if (isRFC822Name()) {
			return getDERIA5StringDefensive();
		} else {
			return null;
		}
	}

	/**
	 * Accepts an IA5String or an octet string as content.
	 * 
	 * @return the string value of the current choice
	 */
	protected String getDERIA5StringDefensive() {
		// The content may arrive as an IA5String or as an octet string, and both are accepted; any
		// other type throws. Octet strings are decoded with the platform default charset.
		ASN1Primitive asn1Primitive = getValueHolder().getChild().getValue();
		if (asn1Primitive instanceof DERIA5String) {
			return ((DERIA5String) asn1Primitive).getString();
		}
		if (asn1Primitive instanceof ASN1OctetString) {
			return new String(((ASN1OctetString) asn1Primitive).getOctets());
		}
		throw new IllegalArgumentException("Unexpected type: " + asn1Primitive.getClass().getName()); //$NON-NLS-1$
	}

	/**
	 * For any general name return the string value.
	 * 
	 * @return The string representation of the value
	 * 
	 */
	public String getString() {
		// Gives the toString form of the contained primitive for any alternative, so it is not a
		// decoded value for structured alternatives.
		return getValueHolder().getChild().toASN1Primitive().toString();
	}

	/**
	 * For a 'URI' alternative return the contained name as a string
	 * 
	 * @return The contained name
	 */
	public String getUniformResourceIdentifier() {
		if (isUniformResourceIdentifier()) {
			return getDERIA5StringDefensive();
		} else {
			return null;
		}
	}

	/**
	 * For a 'X400-Address' alternative this is not supported.
	 * 
	 * @return <code>null</code> for any other alternative
	 */
	public String getX400Address() {
		if (isX400Address()) {
			// Throws for an X400 address, while other alternatives get null.
			throw new IllegalStateException("not implemented"); //$NON-NLS-1$
		} else {
			return null;
		}
	}

	/**
	 * @return <code>true</code> if this GeneralName is a 'Directory-name'.
	 */
	public boolean isDirectoryName() {
		return getTagNo() == DirectoryName;
	}

	/**
	 * @return <code>true</code> if this GeneralName is a 'DNS-name'.
	 */
	public boolean isDNSName() {
		return getTagNo() == DNSName;
	}

	/**
	 * @return <code>true</code> if this GeneralName is an 'EDI-partyName'.
	 */
	public boolean isEDIPartyName() {
		return getTagNo() == EdiPartyName;
	}

	/**
	 * @return <code>true</code> if this GeneralName is an 'IP-Address'.
	 */
	public boolean isIPAddress() {
		return getTagNo() == IPAddress;
	}

	/**
	 * @return <code>true</code> if this GeneralName is an 'Other-name'.
	 */
	public boolean isOtherName() {
		return getTagNo() == OtherName_2;
	}

	/**
	 * @return <code>true</code> if this GeneralName is a 'Registered ID'.
	 */
	public boolean isRegisteredID() {
		return getTagNo() == RegisteredID;
	}

	/**
	 * @return <code>true</code> if this GeneralName is a 'RFC822-Name'.
	 */
	public boolean isRFC822Name() {
		return getTagNo() == Rfc822Name;
	}

	/**
	 * @return <code>true</code> if this GeneralName is a 'URI'.
	 */
	public boolean isUniformResourceIdentifier() {
		return getTagNo() == UniformResourceIdentifier;
	}

	/**
	 * @return <code>true</code> if this GeneralName is an 'X400-Address'.
	 */
	public boolean isX400Address() {
		return getTagNo() == X400Address;
	}

	/**
	 * Set's the name set to <code>name</code>. All other alternatives are
	 * deleted.
	 * 
	 * @param name
	 * 
	 * @see #setDirectoryName(RDNSequence)
	 */
	public void setDirectoryName(Name name) {
		// Only the RDN sequence of the name is stored.
		setDirectoryName(name.getRDNSequence());
	}

	/**
	 * @param seq
	 * 
	 * @see #setDirectoryName(Name)
	 */
	public void setDirectoryName(RDNSequence seq) {
		// Each setter replaces the whole value holder, so any previously set alternative is
		// discarded.
		setValueHolder(new ASN1TaggedHolder(true, DirectoryName, seq));
	}

	/**
	 * @param value
	 */
	public void setDNSName(String value) {
		// The string is stored as an IA5String; non-IA5 characters are rejected by the
		// BouncyCastle constructor.
		setValueHolder(new ASN1TaggedHolder(true, DNSName, new DERIA5String(value)));
	}

	/**
	 * @param value
	 */
	public void setEDIPartyName(EDIPartyName value) {
		setValueHolder(new ASN1TaggedHolder(true, EdiPartyName, value));
	}

	/**
	 * @param value
	 */
	public void setIPAddress(byte[] value) {
		// The bytes are stored as given.
		setValueHolder(new ASN1TaggedHolder(true, IPAddress, new DEROctetString(value)));
	}

	/**
	 * @param value
	 */
	public void setOtherName(OtherName value) {
		setValueHolder(new ASN1TaggedHolder(true, OtherName_2, value));
	}

	/**
	 * @param value
	 */
	public void setRegisteredID(String value) {
		// The value must be a valid dotted OID.
		setValueHolder(new ASN1TaggedHolder(true, RegisteredID, new ASN1ObjectIdentifier(value)));
	}

	/**
	 * @param value
	 */
	public void setRFC822Name(String value) {
		setValueHolder(new ASN1TaggedHolder(true, Rfc822Name, new DERIA5String(value)));
	}

	/**
	 * @param value
	 */
	public void setUniformResourceIdentifier(String value) {
		setValueHolder(new ASN1TaggedHolder(true, UniformResourceIdentifier, new DERIA5String(value)));
	}

	/**
	 * Not supported, does nothing.
	 * 
	 * @param value
	 */
	public void setX400Address(Object value) {
	}
}
