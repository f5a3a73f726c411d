package de.obvara.security.certificate.info;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

/**
 * Extract simple name parts from a {@link X500Principal}.
 * 
 */
public class X500PrincipalInfo {
	
	/**
	 * Every getter converts this principal to an X500Name again, and nothing is kept between
	 * calls.
	 */
	private X500Principal principal;

	/**
	 * Create an instance of this class.
	 * 
	 * @param principal
	 * 
	 */
	public X500PrincipalInfo(X500Principal principal) {
		super();
		this.principal = principal;
	}

	/**
	 * @return The string representation of the countryName value.
	 */
	public String getCountry() {
		// The attribute getters return "" rather than null, both when the attribute is absent and
		// when reading it throws an IOException.
		String result = null;
		try {
			result = X500Name.asX500Name(principal).getCountry();
		} catch (IOException e) {
			// ignore parse exception
		}
		if (result == null) {
			result = "";
		}
		return result;
	}

	/**
	 * @return The string representation of the emailAdress value.
	 */
	public String getEMail() {
		// The address is read by scanning the name's string form, so no IOException is caught
		// here; a missing address still gives "".
		String result = getPropertyValue(X500Name.asX500Name(principal),
				"EMAILADDRESS");
		if (result == null) {
			result = "";
		}
		return result;
	}

	/**
	 * @return The string representation of the givenName value.
	 */
	public String getGivenName() {
		String result = null;
		try {
			result = X500Name.asX500Name(principal).getGivenName();
		} catch (IOException e) {
			// ignore parse exception
		}
		if (result == null) {
			result = "";
		}
		return result;
	}

	/**
	 * @return The string representation of the locality value.
	 */
	public String getLocality() {
		String result = null;
		try {
			result = X500Name.asX500Name(principal).getLocality();
		} catch (IOException e) {
			// ignore parse exception
		}
		if (result == null) {
			result = "";
		}
		return result;
	}

	/**
	 * @return The string representation of the organization value.
	 */
	public String getOrganization() {
		String result = null;
		try {
			result = X500Name.asX500Name(principal).getOrganization();
		} catch (IOException e) {
			// ignore parse exception
		}
		if (result == null) {
			result = "";
		}
		return result;
	}

	/**
	 * @return The string representation of the organizationUnit value.
	 */
	public String getOrganizationalUnit() {
		String result = null;
		try {
			result = X500Name.asX500Name(principal).getOrganizationalUnit();
		} catch (IOException e) {
			// ignore parse exception
		}
		if (result == null) {
			result = "";
		}
		return result;
	}

	/**
	 * Try to get the value of <em>key</em> from the name. If the value
	 * contains quoted blanks, they are preserved.
	 * 
	 * @param x500Name
	 * @param key
	 * 
	 * @return The value for <em>key</em>.
	 */
	protected String getPropertyValue(X500Name x500Name, String key) {
		if (x500Name == null) {
			return null;
		}
		String name = x500Name.toString();
		if (name == null) {
			return null;
		}
		// For "CN=a, EMAILADDRESS=v" the second token " EMAILADDRESS=v" matches because its key is
		// trimmed and compared ignoring case. The returned value "v" is the text after the first
		// '=' and is not trimmed.
		// Commas inside quoted values do not separate components.
		List<String> parts = new ArrayList<>();
		StringTokenizer tokens = new StringTokenizer(name, ",\"\\", true);
		StringBuilder current = new StringBuilder();
		boolean quoted = false;
		while (tokens.hasMoreTokens()) {
			String part = tokens.nextToken();
			if (part.equals(",") && !quoted) {
				parts.add(current.toString());
				current.setLength(0);
				continue;
			}
			current.append(part);
			if (part.equals("\\") && tokens.hasMoreTokens()) {
				current.append(tokens.nextToken());
			} else if (part.equals("\"")) {
				quoted = !quoted;
			}
		}
		parts.add(current.toString());
		for (String token : parts) {
			int pos = token.indexOf("=");
			if (pos >= 0) {
				String token_key = token.substring(0, pos);
				// The first matching component wins, and later ones with the same key are ignored.
				if (token_key.trim().equalsIgnoreCase(key)) {
					return token.substring(pos + 1);
				}
			}
		}
		return null;
	}

	/**
	 * @return The string representation of the stateOrProvinceName value.
	 */
	public String getState() {
		String result = null;
		try {
			result = X500Name.asX500Name(principal).getState();
		} catch (IOException e) {
			// ignore parse exception
		}
		if (result == null) {
			result = "";
		}
		return result;
	}

	/**
	 * @return The string representation of the commonName value.
	 */
	public String getCommonName() {
		String result = null;
		try {
			result = X500Name.asX500Name(principal).getCommonName();
		} catch (IOException e) {
			// ignore parse exception
		}
		if (result == null) {
			result = "";
		}
		return result;
	}

	/**
	 * @return The full string.
	 */
	public String getName() {
		// If the X500Name yields null, this falls back to the principal's own name and then to "".
		String result = X500Name.asX500Name(principal).getName();
		if (result == null) {
			result = principal.getName();
		}
		if (result == null) {
			result = "";
		}
		return result;
	}

	/**
	 * @return The string representation of the surName value.
	 */
	public String getSurname() {
		String result = null;
		try {
			result = X500Name.asX500Name(principal).getSurname();
		} catch (IOException e) {
			// ignore parse exception
		}
		if (result == null) {
			result = "";
		}
		return result;
	}


	/**
	 * The attributes of a distinguished name (in place of the JDK internal
	 * sun.security.x509.X500Name): the first value of an attribute type, the RFC 1779 string.
	 */
	protected static class X500Name {

		private static final Map<String, String> KEYWORDS = Map.of("1.2.840.113549.1.9.1", "EMAILADDRESS", //$NON-NLS-1$ //$NON-NLS-2$
				"2.5.4.42", "GIVENNAME", "2.5.4.4", "SURNAME", "2.5.4.5", "SERIALNUMBER"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

		public static X500Name asX500Name(X500Principal principal) {
			return new X500Name(principal);
		}

		private final X500Principal principal;

		protected X500Name(X500Principal principal) {
			this.principal = principal;
		}

		protected String getAttribute(ASN1ObjectIdentifier type) throws IOException {
			RDN[] rdns;
			try {
				rdns = org.bouncycastle.asn1.x500.X500Name.getInstance(principal.getEncoded()).getRDNs(type);
			} catch (IllegalArgumentException e) {
				throw new IOException(e.getMessage(), e);
			}
			if (rdns.length == 0) {
				return null;
			}
			ASN1Encodable value = rdns[0].getFirst().getValue();
			return value instanceof ASN1String ? ((ASN1String) value).getString() : IETFUtils.valueToString(value);
		}

		public String getCommonName() throws IOException {
			return getAttribute(BCStyle.CN);
		}

		public String getCountry() throws IOException {
			return getAttribute(BCStyle.C);
		}

		public String getGivenName() throws IOException {
			return getAttribute(BCStyle.GIVENNAME);
		}

		public String getLocality() throws IOException {
			return getAttribute(BCStyle.L);
		}

		public String getName() {
			return toString();
		}

		public String getOrganization() throws IOException {
			return getAttribute(BCStyle.O);
		}

		public String getOrganizationalUnit() throws IOException {
			return getAttribute(BCStyle.OU);
		}

		public String getState() throws IOException {
			return getAttribute(BCStyle.ST);
		}

		public String getSurname() throws IOException {
			return getAttribute(BCStyle.SURNAME);
		}

		@Override
		public String toString() {
			return principal.getName(X500Principal.RFC1779, KEYWORDS);
		}

	}

}
