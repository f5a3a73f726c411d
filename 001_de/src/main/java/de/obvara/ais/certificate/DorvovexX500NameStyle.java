package de.obvara.ais.certificate;

import java.util.Hashtable;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameStyle;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

/**
 * BCStyle variant with its own attribute tables: names parse through LookUp, and toString writes
 * labels from Symbols and leaves out attributes whose value prints as empty.
 */
public class DorvovexX500NameStyle extends BCStyle {
	public static final X500NameStyle INSTANCE = new DorvovexX500NameStyle();

	/**
	 * Keys are lower case because IETFUtils.decodeAttrName lower-cases the name first, so "CN",
	 * "cn" and "commonName" all resolve to CN.
	 */
	private static final Hashtable LookUp = new Hashtable();

	private static final Hashtable Symbols = new Hashtable();
	static {
		Symbols.put(CN, "CN");
		Symbols.put(C, "C");
		Symbols.put(EmailAddress, "EMAILADDRESS");
		Symbols.put(GIVENNAME, "GIVENNAME");
		Symbols.put(PSEUDONYM, "PSEUDONYM");
		Symbols.put(SURNAME, "SN");
		Symbols.put(SURNAME, "SURNAME");
		Symbols.put(L, "L");
		Symbols.put(OU, "OU");
		Symbols.put(O, "O");
		Symbols.put(SN, "SERIALNUMBER");
		Symbols.put(ST, "ST");

		LookUp.put("cn", CN);
		LookUp.put("commonname", CN);
		LookUp.put("c", C);
		LookUp.put("countryname", C);
		LookUp.put("emailaddress", EmailAddress);
		LookUp.put("givenname", GIVENNAME);
		LookUp.put("pseudonym", PSEUDONYM);
		// "sn" resolves to SURNAME, not SN; the serial number is reached only through
		// "serialnumber".
		LookUp.put("sn", SURNAME);
		LookUp.put("surname", SURNAME);
		LookUp.put("l", L);
		LookUp.put("localityname", L);
		LookUp.put("ou", OU);
		LookUp.put("organizationalunitname", OU);
		LookUp.put("o", O);
		LookUp.put("organizationname", O);
		LookUp.put("serialnumber", SN);
		LookUp.put("st", ST);
		LookUp.put("stateorprovincename", ST);
	}

	protected DorvovexX500NameStyle() {
		super();
	}

	public boolean areEqual(X500Name name1, X500Name name2) {
		return super.areEqual(name1, name2);
	}

	/**
	 * Names missing from LookUp that are not dotted OIDs are rejected inside IETFUtils.
	 */
	public ASN1ObjectIdentifier attrNameToOID(String attrName) {
		return IETFUtils.decodeAttrName(attrName, LookUp);
	}

	public int calculateHashCode(X500Name name) {
		return super.calculateHashCode(name);
	}

	public RDN[] fromString(String dirName) {
		return super.fromString(dirName);
	}

	@Override
	public ASN1Encodable stringToValue(ASN1ObjectIdentifier oid, String value) {
		// Country and serial number are encoded as PrintableString with validation on, so a value
		// holding a character outside that set, such as '@', throws IllegalArgumentException.
		if (oid.equals(C) || oid.equals(SN)) {
			return new DERPrintableString(value, true);
		}

		return super.stringToValue(oid, value);
	}

	/**
	 * RDNs are joined by ',' in stored order, with no spaces; an empty O between CN=A and C=CH
	 * gives "CN=A,C=CH".
	 */
	public String toString(X500Name name) {
		StringBuffer builder = new StringBuffer();

		RDN[] rdns = name.getRDNs();
		for (int i = 0; i < rdns.length; i++) {

			if (rdns[i].isMultiValued()) {
				AttributeTypeAndValue[] atv = rdns[i].getTypesAndValues();
				// Members of a multi-valued RDN are joined by '+', again skipping empty ones.
				boolean firstAtv = true;

				for (int j = 0; j != atv.length; j++) {
					ASN1Encodable value = atv[j].getValue();
					if (!value.toString().isEmpty()) {
						if (firstAtv) {
							firstAtv = false;
						} else {
							builder.append('+');
						}

						IETFUtils.appendTypeAndValue(builder, atv[j], Symbols);
					}
				}
			} else {
				ASN1Encodable value = rdns[i].getFirst().getValue();
				if (!value.toString().isEmpty()) {
					// The comma depends on the buffer length, so a skipped leading RDN leaves no
					// leading comma.
					if (builder.length() != 0) {
						builder.append(',');
					}
					IETFUtils.appendTypeAndValue(builder, rdns[i].getFirst(), Symbols);
				}
			}
		}

		return builder.toString();
	}
}
