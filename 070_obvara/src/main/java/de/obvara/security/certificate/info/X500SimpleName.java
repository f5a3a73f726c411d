package de.obvara.security.certificate.info;

import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.hex.HexTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.X509Name;

/**
 * Support convenient access to principal components.
 * 
 * 
 */
public class X500SimpleName implements IStringEvaluator {

	public static final String C = "C";

	public static final String CN = "CN";

	public static final String DC = "DC";

	public static final String L = "L";

	public static final String O = "O";

	public static final String OU = "OU";

	public static final String ST = "ST";

	public static final String STREET = "STREET";

	public static final String UID = "UID";

	public static final String T = "T";

	public static final String EMAILADDRESS = "EMAILADDRESS";

	/**
	 * This is null when the constructor's source could not be parsed, and every lookup then yields
	 * null.
	 */
	private X509Name name;

	/**
	 * Create an instance of this class.
	 * 
	 * @param source
	 */
	public X500SimpleName(String source) {
		super();
		// Only runtime exceptions are caught, and the object stays usable with no name.
		try {
			this.name = new X509Name(source);
		} catch (RuntimeException e) {
			// an unparsable name leaves name unset
		}
	}

	/**
	 * The name of principal; null gives an empty name.
	 */
	public X500SimpleName(X500Principal principal) {
		super();
		if (principal != null) {
			this.name = X509Name.getInstance(ASN1Sequence.getInstance(principal.getEncoded()));
		}
	}

	/**
	 * A value of the form "#" followed by hex is decoded as an ASN.1 object to its string value.
	 * Other values, and ASN.1 that fails to decode, come back unchanged.
	 */
	protected String decodeASN1(String value) {
		if (value == null) {
			return value;
		}
		if (!value.startsWith("#")) {
			return value;
		}
		byte[] blob = HexTools.hexStringToBytes(value.substring(1));
		try {
			WrappedASN1Object wrappedObject = WrappedASN1Object.create(blob);
			return wrappedObject.stringValue();
		} catch (IOException e) {
			return value;
		}
	}

	/**
	 * Unknown or unset symbols evaluate to "", and only a null expression gives null.
	 */
	public Object evaluate(String expression, IArgs args) {
		if (expression == null) {
			return null;
		}
		// The symbol is lowercased to match the keys of X509Name.DefaultLookUp.
		String value = getBySymbol(expression.toLowerCase());
		if (value == null) {
			value = "";
		}
		return value;
	}

	/**
	 * @param oid
	 * 
	 * @return The ASCII representation of <code>oid</code>
	 */
	public String getByOID(String oid) {
		if (name == null) {
			return null;
		}
		// Only the first value of a multi-valued attribute is returned.
		Vector values = oid == null ? null : name.getValues(new ASN1ObjectIdentifier(oid));
		if (values == null || values.size() < 1) {
			return null;
		}
		return decodeASN1((String) values.get(0));
	}

	/**
	 * @param symbol
	 * 
	 * @return The value for <code>symbol</code>. Note that the symbol is
	 *         mapped to an OID.
	 */
	public String getBySymbol(String symbol) {
		// A symbol missing from the table gives a null OID, which is still passed on to getByOID.
		ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) X509Name.DefaultLookUp.get(symbol
				.toLowerCase());
		return getByOID(oid == null ? null : oid.getId());
	}

	/**
	 * @return The string representation of the commonName value.
	 */
	public String getCommonName() {
		return getBySymbol(CN);
	}

	/**
	 * @return The string representation of the countryName value.
	 */
	public String getCountryName() {
		return getBySymbol(C);
	}

	/**
	 * @return The string representation of the domain component value.
	 */
	public String getDomainComponent() {
		return getBySymbol(DC);
	}

	/**
	 * @return The string representation of the emailAdress value.
	 */
	public String getEMailAddress() {
		return getBySymbol(EMAILADDRESS);
	}

	/**
	 * @return The string representation of the localityName value.
	 */
	public String getLocalityName() {
		return getBySymbol(L);
	}

	/**
	 * @return The string representation of the organizationalunitName value.
	 */
	public String getOrganizationalUnitName() {
		return getBySymbol(OU);
	}

	/**
	 * @return The string representation of the organizationName value.
	 */
	public String getOrganizationName() {
		return getBySymbol(O);
	}

	/**
	 * @return The string representation of the stateOrProvinceName value.
	 */
	public String getStateOrProvinceName() {
		return getBySymbol(ST);
	}

	/**
	 * @return The string representation of the street value.
	 */
	public String getStreetAddress() {
		return getBySymbol(STREET);
	}

	/**
	 * @return The string representation of the title value.
	 */
	public String getTitle() {
		return getBySymbol(T);
	}

	/**
	 * @return The string representation of the userid value.
	 */
	public String getUserId() {
		return getBySymbol(UID);
	}

	/**
	 * This returns null when there is no name or no common name.
	 */
	public String toString() {
		return getCommonName();
	}


	/**
	 * All values of the attribute (symbol, case ignored, or dotted OID), in the order of the name;
	 * empty if none.
	 */
	public List<String> getAll(String nameOrOid) {
		List<String> result = new ArrayList<String>();
		if (name == null || nameOrOid == null) {
			return result;
		}
		ASN1ObjectIdentifier oid;
		if (!nameOrOid.isEmpty() && Character.isDigit(nameOrOid.charAt(0))) {
			oid = new ASN1ObjectIdentifier(nameOrOid);
		} else {
			oid = (ASN1ObjectIdentifier) X509Name.DefaultLookUp.get(nameOrOid.toLowerCase());
		}
		if (oid != null) {
			for (Object value : name.getValues(oid)) {
				result.add(decodeASN1((String) value));
			}
		}
		return result;
	}
}
