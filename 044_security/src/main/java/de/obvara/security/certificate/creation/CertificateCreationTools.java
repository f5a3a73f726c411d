/*
 * Builds X.500 distinguished names from a map of dotted OID strings to attribute values, either as
 * a Bouncy Castle X500Name or as a JDK X500Principal. Both methods parse each key into an
 * ASN1ObjectIdentifier. They then sort the attributes by the shared _ORDERING rank table, so
 * ranked attributes come out in a fixed order whatever order the map iterates in.
 */
package de.obvara.security.certificate.creation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameStyle;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.X509Name;

public class CertificateCreationTools {

	/**
	 * Rank of each known attribute type, lowest first. Both comparators read it, and any OID
	 * without an entry sorts after every ranked one.
	 */
	private static final Map<ASN1ObjectIdentifier, Integer> _ORDERING = new HashMap<ASN1ObjectIdentifier, Integer>();

	static {
		_ORDERING.put(X509Name.E, 0);
		_ORDERING.put(X509Name.CN, 1);
		_ORDERING.put(X509Name.L, 2);
		_ORDERING.put(X509Name.ST, 3);
		_ORDERING.put(X509Name.O, 4);
		_ORDERING.put(X509Name.OU, 5);
		_ORDERING.put(X509Name.C, 6);
	}

	/**
	 * Each map entry becomes a single-valued RDN whose value BCStyle converts from the string. A
	 * key that is not a valid dotted OID makes the ASN1ObjectIdentifier constructor throw.
	 */
	public static X500Name createX500Name(Map<String, String> nameAttributes) throws IOException {
		X500NameStyle namestyle = BCStyle.INSTANCE;

		List<RDN> rdns = new ArrayList<RDN>();
		for (Map.Entry<String, String> entry : nameAttributes.entrySet()) {
			ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier(entry.getKey());
			rdns.add(new RDN(new AttributeTypeAndValue(oid, namestyle.stringToValue(oid, entry.getValue()))));
		}

		// Collections.sort is stable, so unranked RDNs keep the map's iteration order among
		// themselves. For example, ranks 6, none, 1 sort to 1, 6, none.
		Collections.sort(rdns, new Comparator<RDN>() {

			@Override
			public int compare(RDN o1, RDN o2) {
				Integer i1 = _ORDERING.get(o1.getFirst().getType());
				Integer i2 = _ORDERING.get(o2.getFirst().getType());
				if (i1 == null) {
					if (i2 == null) {
						return 0;
					}
					return 1;
				}
				if (i2 == null) {
					return -1;
				}
				return i1.compareTo(i2);
			}
		});
		return new X500Name(namestyle, rdns.toArray(new RDN[rdns.size()]));
	}

	public static X500Principal createX500Principal(Map<String, String> nameAttributes) throws IOException {
		// ordering fixes the attribute sequence and attrs holds the values; a null value makes
		// Hashtable.put throw NullPointerException.
		Vector<ASN1ObjectIdentifier> ordering = new Vector<ASN1ObjectIdentifier>();
		Hashtable<ASN1ObjectIdentifier, String> attrs = new Hashtable<ASN1ObjectIdentifier, String>();

		for (Map.Entry<String, String> entry : nameAttributes.entrySet()) {
			ASN1ObjectIdentifier identifier = new ASN1ObjectIdentifier(entry.getKey());
			attrs.put(identifier, entry.getValue());
			ordering.add(identifier);
		}

		Collections.sort(ordering, new Comparator<ASN1ObjectIdentifier>() {

			@Override
			public int compare(ASN1ObjectIdentifier o1, ASN1ObjectIdentifier o2) {
				Integer i1 = _ORDERING.get(o1);
				Integer i2 = _ORDERING.get(o2);
				if (i1 == null) {
					if (i2 == null) {
						return 0;
					}
					return 1;
				}
				if (i2 == null) {
					return -1;
				}
				return i1.compareTo(i2);
			}
		});

		// here order is from "most specific" to "most broad"
		return new X500Principal(new X509Name(ordering, attrs).getEncoded("DER"));
	}
}
