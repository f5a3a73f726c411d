/*
 * Converts between the algorithm identifiers a signing stack meets: dotted OID strings, short
 * digest names such as "SHA256", combined names such as "SHA256withRSA", XML signature algorithm
 * URIs and elliptic-curve names. Every method is static, and no state changes after class
 * initialization. The lookups are chained: a name becomes an OID through getDigestAlgorithmOID,
 * and an OID becomes a name through getDigestAlgorithmName. The XML maps are keyed by digest OID,
 * not by signature OID. Unknown input returns null, "unknown" or -1, depending on the method,
 * rather than throwing; the curve methods are the exception.
 */
package de.obvara.security.oid;

import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTNamedCurves;
import org.bouncycastle.asn1.sec.SECNamedCurves;
import org.bouncycastle.asn1.teletrust.TeleTrusTNamedCurves;
import org.bouncycastle.asn1.x9.X962NamedCurves;

/**
 * Static helpers only; each lookup is a chain of string equality tests, so a name must match in
 * exact case, for example "SHA256" and not "sha256" or "SHA-256".
 */
public class OIDTools {
	/**
	 * Three tables share the same digest-OID keys, which lets one digest OID select a digest URI,
	 * an RSA signature URI or an ECDSA signature URI. Each reverse lookup scans a table's values.
	 */
	public static class OID2XMLNameMap {

		/**
		 * This map is created in its own initializer, which runs before the static block below,
		 * because the block fills it first. Capacity 6 with load factor 1 holds the six entries
		 * without a resize.
		 */
		private static final Map<String, String> digestOid2RsaSignatureMethod = new HashMap<String, String>(6, 1);
		private static final Map<String, String> digestOid2EcdsaSignatureMethod;
		private static final Map<String, String> digestOid2DigestMethod;

		static {
			digestOid2RsaSignatureMethod.put("1.3.14.3.2.26", "http://www.w3.org/2000/09/xmldsig#rsa-sha1");
			digestOid2RsaSignatureMethod.put("2.16.840.1.101.3.4.2.4", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha224");
			digestOid2RsaSignatureMethod.put("2.16.840.1.101.3.4.2.1", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
			digestOid2RsaSignatureMethod.put("2.16.840.1.101.3.4.2.2", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384");
			digestOid2RsaSignatureMethod.put("2.16.840.1.101.3.4.2.3", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512");
			digestOid2RsaSignatureMethod.put("1.3.36.3.2.1", "http://www.w3.org/2001/04/xmldsig-more#rsa-ripemd160");

			// The ECDSA table has five entries, with no RIPEMD160 entry, so RIPEMD160 gives a URI
			// in the RSA table but null here.
			digestOid2EcdsaSignatureMethod = new HashMap<String, String>(6, 1);
			digestOid2EcdsaSignatureMethod.put("1.3.14.3.2.26", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1");
			digestOid2EcdsaSignatureMethod.put("2.16.840.1.101.3.4.2.4", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha224");
			digestOid2EcdsaSignatureMethod.put("2.16.840.1.101.3.4.2.1", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256");
			digestOid2EcdsaSignatureMethod.put("2.16.840.1.101.3.4.2.2", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384");
			digestOid2EcdsaSignatureMethod.put("2.16.840.1.101.3.4.2.3", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512");

			// Shares its keys with the RSA table, so a digest OID that yields an RSA URI also
			// yields a digest URI.
			digestOid2DigestMethod = new HashMap<String, String>(6, 1);
			digestOid2DigestMethod.put("1.3.14.3.2.26", "http://www.w3.org/2000/09/xmldsig#sha1");
			digestOid2DigestMethod.put("2.16.840.1.101.3.4.2.4", "http://www.w3.org/2001/04/xmldsig-more#sha224");
			digestOid2DigestMethod.put("2.16.840.1.101.3.4.2.1", "http://www.w3.org/2001/04/xmlenc#sha256");
			digestOid2DigestMethod.put("2.16.840.1.101.3.4.2.2", "http://www.w3.org/2001/04/xmldsig-more#sha384");
			digestOid2DigestMethod.put("2.16.840.1.101.3.4.2.3", "http://www.w3.org/2001/04/xmlenc#sha512");
			digestOid2DigestMethod.put("1.3.36.3.2.1", "http://www.w3.org/2001/04/xmlenc#ripemd160");
		}

		/**
		 * Returns null for an OID not among the six keys, including a signature OID such as
		 * "1.2.840.113549.1.1.11"; pass a digest OID.
		 */
		public static String getDigestMethodForOID(String oid) {
			return (String) digestOid2DigestMethod.get(oid);
		}

		/**
		 * The RSA table is scanned before the ECDSA table, and each containsValue is a linear
		 * pass. The tables hold no null values, so a null argument falls through to "unknown".
		 */
		public static String getEncryptionAlgorithm(String signatureMethod) {
			if (digestOid2RsaSignatureMethod.containsValue(signatureMethod)) {
				return "RSA";
			}
			if (digestOid2EcdsaSignatureMethod.containsValue(signatureMethod)) {
				return "ECDSA";
			}
			return "unknown";
		}

		/**
		 * The URIs in the table are distinct, so at most one entry matches. A null argument never
		 * matches, because equals(null) is false, and the method returns null.
		 */
		public static String getOIDForDigestMethod(String digestMethod) {
			for (Map.Entry<String, String> e : digestOid2DigestMethod.entrySet()) {
				if (((String) e.getValue()).equals(digestMethod)) {
					return (String) e.getKey();
				}
			}
			return null;
		}

		/**
		 * A reverse lookup over the ECDSA table only; an RSA URI returns null here.
		 */
		protected static String getOIDForECDSASignatureMethod(String signatureMethod) {
			for (Map.Entry<String, String> e : digestOid2EcdsaSignatureMethod.entrySet()) {
				if (((String) e.getValue()).equals(signatureMethod)) {
					return (String) e.getKey();
				}
			}

			return null;
		}

		/**
		 * A reverse lookup over the RSA table only; an ECDSA URI returns null here.
		 */
		protected static String getOIDForRSASignatureMethod(String signatureMethod) {
			for (Map.Entry<String, String> e : digestOid2RsaSignatureMethod.entrySet()) {
				if (((String) e.getValue()).equals(signatureMethod)) {
					return (String) e.getKey();
				}
			}
			return null;
		}

		public static String getOIDForSignatureMethod(String signatureMethod) {
			// The RSA and ECDSA URIs differ, so trying RSA first decides nothing but the search
			// order. The result is the digest OID, not a signature OID.
			String s = getOIDForRSASignatureMethod(signatureMethod);
			if (s == null) {
				s = getOIDForECDSASignatureMethod(signatureMethod);
			}
			return s;
		}

		/**
		 * Turns the digest name into an OID first, then reads the table for the key type. For
		 * example, ("RSA", "SHA256") gives "2.16.840.1.101.3.4.2.1" and then the rsa-sha256 URI.
		 * ("RSA", "MD5") gives an OID that is not a key, so the result is null.
		 */
		public static String getSignatureMethod(String keyAlgorithm, String digestName) {
			if ("RSA".equals(keyAlgorithm)) {
				return digestOid2RsaSignatureMethod.get(getDigestAlgorithmOID(digestName));
			} else if (("EC".equals(keyAlgorithm)) || ("ECDSA".equals(keyAlgorithm))) {
				return digestOid2EcdsaSignatureMethod.get(getDigestAlgorithmOID(digestName));
			}
			return null;
		}

		private static final String XMLNS_XMLDSIG10 = "http://www.w3.org/2000/09/xmldsig#";
		private static final String XMLNS_XMLDSIG11 = "http://www.w3.org/2009/xmldsig11#";
		private static final String XMLNS_XMLENC = "http://www.w3.org/2001/04/xmlenc#";
		private static final String XMLNS_RFC4051 = "http://www.w3.org/2001/04/xmldsig-more#";
		private static final String XMLNS_RFC6931 = "http://www.w3.org/2007/05/xmldsig-more#";

		private OID2XMLNameMap() {
		}
	}
	
	/**
	 * Derive the name of the digest algorithm from the signature algorithm name.
	 * 
	 * For combined sigAlg/DigestAlg names this will return the DigestAlg part.
	 * 
	 * For any name without a "with" part it will return the argument.
	 * 
	 * @param sigAlg
	 * @return The digest algorithm name (name, not oid!)
	 */
	public static String deriveDigestName(String sigAlg) {
		// A null algorithm yields null rather than a name.
		if (sigAlg == null) {
			return null;
		}
		String result = sigAlg;
		// The search ignores case, but it cuts the original string, so "SHA256withRSA" gives
		// "SHA256". The indices match only because lower-casing these ASCII names keeps their
		// length.
		int pos = result.toLowerCase().indexOf("with");
		if (pos != -1) {
			result = result.substring(0, pos);
		}
		return result;
	}

	/**
	 * Derive the name of the encryption algorithm from the signature algorithm
	 * name.
	 * 
	 * For combined sigAlg/DigestAlg names this will return the EncAlg part.
	 * 
	 * For encryption only algorithm names this will return the EncAlg part.
	 * 
	 * @param sigAlg
	 * @return The encryption algorithm name (name, not oid!)
	 */
	public static String deriveEncryptionName(String sigAlg) {
		// A null algorithm yields null rather than a name.
		if (sigAlg == null) {
			return null;
		}
		String result = sigAlg;
		int pos = result.toLowerCase().indexOf("with");
		if (pos != -1) {
			// The offset 4 skips the "with" itself, so "SHA256withRSAEncryption" becomes
			// "RSAEncryption".
			result = result.substring(pos + 4);
		}
		// Strips a trailing "Encryption" in any case, so "RSAEncryption" becomes "RSA", and a
		// plain "RSAEncryption" without "with" gives "RSA" too.
		if (result.toLowerCase().endsWith("encryption")) {
			result = result.substring(0, result.toLowerCase().indexOf("encryption"));
		}
		return result;
	}

	/**
	 * Make sure name is a digest algorithm name ("SHA1", ...)
	 * 
	 * @param name
	 * @return
	 */
	public static String ensureDigestAlgorithmName(String name) {
		if (StringTools.isEmpty(name)) {
			return null;
		}
		String result = name;
		// A dot marks the input as an OID, so it is first mapped to a name. Both digest and
		// signature OIDs work: "1.2.840.113549.1.1.11" gives "SHA256".
		if (name.contains(".")) {
			result = getDigestAlgorithmName(name);
		}
		// The final check limits the result to the names isValidDigestAlgorithmName accepts.
		// "1.2.840.113549.1.1.2" maps to "MD2", which is rejected, so null is returned.
		if (isValidDigestAlgorithmName(result)) {
			return result;
		}
		return null;
	}

	/**
	 * Derive the name of the digest algorithm for a signature or digest OID.
	 * 
	 * @param oid
	 * @return The name of the algorithm, or null.
	 */
	public static String getDigestAlgorithmName(String oid) {
		if (oid == null) {
			return null;
		}
		// Two OID families are accepted: bare digest OIDs, and the signature OIDs under the tested
		// prefixes, which resolve to their digest part. The prefix tests only group the exact
		// comparisons; an OID under a prefix but not listed falls through to null.
		if ("1.2.840.113549.2.5".equals(oid)) {
			return "MD5";
		}
		if ("1.3.14.3.2.26".equals(oid)) {
			return "SHA1";
		}
		// "1.2.840.113549.1.1.1" shares this prefix but is not listed, so it returns null.
		if (oid.startsWith("1.2.840.113549.1.1")) {
			if ("1.2.840.113549.1.1.2".equals(oid)) {
				return "MD2";
			}
			if ("1.2.840.113549.1.1.3".equals(oid)) {
				return "MD4";
			}
			if ("1.2.840.113549.1.1.4".equals(oid)) {
				return "MD5";
			}
			if ("1.2.840.113549.1.1.5".equals(oid)) {
				return "SHA1";
			}
			if ("1.2.840.113549.1.1.14".equals(oid)) {
				return "SHA224";
			}
			if ("1.2.840.113549.1.1.11".equals(oid)) {
				return "SHA256";
			}
			if ("1.2.840.113549.1.1.12".equals(oid)) {
				return "SHA384";
			}
			if ("1.2.840.113549.1.1.13".equals(oid)) {
				return "SHA512";
			}
		}
		if (oid.startsWith("1.3.36.3")) {
			if ("1.3.36.3.2.2".equals(oid)) {
				return "RIPEMD128";
			}
			if ("1.3.36.3.2.1".equals(oid)) {
				return "RIPEMD160";
			}
			if ("1.3.36.3.2.3".equals(oid)) {
				return "RIPEMD256";
			}
			if ("1.3.36.3.3.1.3".equals(oid)) {
				return "RIPEMD128";
			}
			if ("1.3.36.3.3.1.2".equals(oid)) {
				return "RIPEMD160";
			}
			if ("1.3.36.3.3.1.4".equals(oid)) {
				return "RIPEMD256";
			}
		}
		if (oid.startsWith("2.16.840.1.101.3.4")) {
			if ("2.16.840.1.101.3.4.2.4".equals(oid)) {
				return "SHA224";
			}
			if ("2.16.840.1.101.3.4.2.1".equals(oid)) {
				return "SHA256";
			}
			if ("2.16.840.1.101.3.4.2.2".equals(oid)) {
				return "SHA384";
			}
			if ("2.16.840.1.101.3.4.2.3".equals(oid)) {
				return "SHA512";
			}
		}
		if (oid.startsWith("1.3.132.1")) {
			if ("1.3.132.1.11.0".equals(oid)) {
				return "SHA224";
			}
			if ("1.3.132.1.11.1".equals(oid)) {
				return "SHA256";
			}
			if ("1.3.132.1.11.2".equals(oid)) {
				return "SHA384";
			}
			if ("1.3.132.1.11.3".equals(oid)) {
				return "SHA512";
			}
		}
		return null;
	}

	/**
	 * Output order follows the collection's iteration order, and the size equals the input size:
	 * unknown OIDs add null entries instead of being skipped. A null collection makes the loop
	 * throw.
	 */
	public static Collection<String> getDigestAlgorithmNames(Collection<String> oids) {
		List<String> names = new ArrayList<String>();
		for (String oid : oids) {
			names.add(getDigestAlgorithmName(oid));
		}
		return names;
	}

	/**
	 * Get the OID for a digest algorithm name (MD5, SHA1 ...)
	 * 
	 * @param algorithmName
	 * @return
	 */
	public static String getDigestAlgorithmOID(String algorithmName) {
		// A null or unknown name returns null. RIPEMD128 has no entry here, though
		// getDigestAlgorithmName produces it.
		if ("MD2".equals(algorithmName)) {
			return "1.2.840.113549.2.2";
		}
		if ("MD4".equals(algorithmName)) {
			return "1.2.840.113549.2.4";
		}
		if ("MD5".equals(algorithmName)) {
			return "1.2.840.113549.2.5";
		}
		if ("SHA1".equals(algorithmName)) {
			return "1.3.14.3.2.26";
		}
		if ("RIPEMD160".equals(algorithmName)) {
			return "1.3.36.3.2.1";
		}
		if ("RIPEMD256".equals(algorithmName)) {
			return "1.3.36.3.2.3";
		}
		if ("SHA224".equals(algorithmName)) {
			return "2.16.840.1.101.3.4.2.4";
		}
		if ("SHA256".equals(algorithmName)) {
			return "2.16.840.1.101.3.4.2.1";
		}
		if ("SHA384".equals(algorithmName)) {
			return "2.16.840.1.101.3.4.2.2";
		}
		if ("SHA512".equals(algorithmName)) {
			return "2.16.840.1.101.3.4.2.3";
		}
		return null;
	}

	/**
	 * @param oid
	 * @return -1 if digest not supported, else the digest byte size
	 */
	public static int getDigestByteSize(String oid) {
		// Expects digest OIDs: a signature OID such as "1.2.840.113549.1.1.11" returns -1. Lengths
		// are in bytes, for example 32 for SHA256 and 20 for SHA1.
		if ("1.2.840.113549.2.2".equals(oid)) {
			return 16;
		}
		if ("1.2.840.113549.2.4".equals(oid)) {
			return 16;
		}
		if ("1.2.840.113549.2.5".equals(oid)) {
			return 16;
		}
		if ("1.3.14.3.2.26".equals(oid)) {
			return 20;
		}
		if ("2.16.840.1.101.3.4.2.4".equals(oid)) {
			return 28;
		}
		if ("2.16.840.1.101.3.4.2.1".equals(oid)) {
			return 32;
		}
		if ("2.16.840.1.101.3.4.2.2".equals(oid)) {
			return 48;
		}
		if ("2.16.840.1.101.3.4.2.3".equals(oid)) {
			return 64;
		}
		if ("1.3.36.3.2.2".equals(oid)) {
			return 16;
		}
		if ("1.3.36.3.2.1".equals(oid)) {
			return 20;
		}
		if ("1.3.36.3.2.3".equals(oid)) {
			return 32;
		}
		return -1;
	}

	public static String getECCurveName(String curveOid) {
		// The BouncyCastle constructor rejects a malformed dotted string with an exception, so
		// this method can throw where the name lookups return null.
		ASN1ObjectIdentifier curveName = new ASN1ObjectIdentifier(curveOid);
		String name = null;

		// The registries are tried in a fixed order, and the first name found wins, so a curve
		// listed in several registries gets the name from the earliest one.
		name = X962NamedCurves.getName(curveName);
		if (name == null) {
			name = SECNamedCurves.getName(curveName);
		}
		if (name == null) {
			name = NISTNamedCurves.getName(curveName);
		}
		if (name == null) {
			name = TeleTrusTNamedCurves.getName(curveName);
		}
		return name;
	}

	public static String getECCurveOID(String curveName) {
		ASN1ObjectIdentifier curveOid = null;

		// The same registry order applies as in getECCurveName; the result is the dotted string,
		// or null when no registry knows the name.
		curveOid = X962NamedCurves.getOID(curveName);
		if (curveOid == null) {
			curveOid = SECNamedCurves.getOID(curveName);
		}
		if (curveOid == null) {
			curveOid = NISTNamedCurves.getOID(curveName);
		}
		if (curveOid == null) {
			curveOid = TeleTrusTNamedCurves.getOID(curveName);
		}
		if (curveOid == null) {
			return null;
		}
		return curveOid.getId();
	}

	public static String getECSignatureAlgorithmOID(String digestName) {
		if ("SHA1".equals(digestName)) {
			return "1.2.840.10045.4.1";
		}
		if ("SHA224".equals(digestName)) {
			return "1.2.840.10045.4.3.1";
		}
		if ("SHA256".equals(digestName)) {
			return "1.2.840.10045.4.3.2";
		}
		if ("SHA384".equals(digestName)) {
			return "1.2.840.10045.4.3.3";
		}
		if ("SHA512".equals(digestName)) {
			return "1.2.840.10045.4.3.4";
		}
		if ("RIPEMD160".equals(digestName)) {
			return "1.3.36.3.3.2.2";
		}
		return null;
	}

	/**
	 * Get the name of the encryption algorithm (RSA, ...) used by a signature
	 * algorithm.
	 * 
	 * @param algorithmOID
	 * @return
	 */
	public static String getEncryptionAlgorithmName(String algorithmOID) {
		// Returns the string "unknown" instead of null, both here and at the end, so callers can
		// compare the result without a null check.
		if (algorithmOID == null) {
			return "unknown";
		}
		if (algorithmOID.startsWith("1.2.840.113549.1.1")) {
			if ("1.2.840.113549.1.1.1".equals(algorithmOID)) {
				return "RSA";
			}
			if ("1.2.840.113549.1.1.2".equals(algorithmOID)) {
				return "RSA";
			}
			if ("1.2.840.113549.1.1.3".equals(algorithmOID)) {
				return "RSA";
			}
			if ("1.2.840.113549.1.1.4".equals(algorithmOID)) {
				return "RSA";
			}
			if ("1.2.840.113549.1.1.5".equals(algorithmOID)) {
				return "RSA";
			}
			if ("1.2.840.113549.1.1.14".equals(algorithmOID)) {
				return "RSA";
			}
			if ("1.2.840.113549.1.1.11".equals(algorithmOID)) {
				return "RSA";
			}
			if ("1.2.840.113549.1.1.12".equals(algorithmOID)) {
				return "RSA";
			}
			if ("1.2.840.113549.1.1.13".equals(algorithmOID)) {
				return "RSA";
			}
		}
		// Any OID starting with this prefix counts as RSA, without a check of the last part.
		if (algorithmOID.startsWith("1.3.36.3.3.1")) {
			return "RSA";
		}
		if (algorithmOID.startsWith("1.2.840.10045")) {
			if ("1.2.840.10045.4.1".equals(algorithmOID)) {
				return "ECDSA";
			}
			if ("1.2.840.10045.4.3".equals(algorithmOID)) {
				return "ECDSA";
			}
			if ("1.2.840.10045.4.3.1".equals(algorithmOID)) {
				return "ECDSA";
			}
			if ("1.2.840.10045.4.3.2".equals(algorithmOID)) {
				return "ECDSA";
			}
			if ("1.2.840.10045.4.3.3".equals(algorithmOID)) {
				return "ECDSA";
			}
			if ("1.2.840.10045.4.3.4".equals(algorithmOID)) {
				return "ECDSA";
			}
		}
		return "unknown";
	}

	/**
	 * Gives the signature OIDs that getDigestAlgorithmName maps back to the same name. For
	 * example, "SHA256" gives "1.2.840.113549.1.1.11", which maps back to "SHA256".
	 */
	public static String getRSASignatureAlgorithmOID(String digestName) {
		if ("MD2".equals(digestName)) {
			return "1.2.840.113549.1.1.2";
		}
		if ("MD4".equals(digestName)) {
			return "1.2.840.113549.1.1.3";
		}
		if ("MD5".equals(digestName)) {
			return "1.2.840.113549.1.1.4";
		}
		if ("SHA1".equals(digestName)) {
			return "1.2.840.113549.1.1.5";
		}
		if ("SHA224".equals(digestName)) {
			return "1.2.840.113549.1.1.14";
		}
		if ("SHA256".equals(digestName)) {
			return "1.2.840.113549.1.1.11";
		}
		if ("SHA384".equals(digestName)) {
			return "1.2.840.113549.1.1.12";
		}
		if ("SHA512".equals(digestName)) {
			return "1.2.840.113549.1.1.13";
		}
		if ("RIPEMD128".equals(digestName)) {
			return "1.3.36.3.3.1.3";
		}
		if ("RIPEMD160".equals(digestName)) {
			return "1.3.36.3.3.1.2";
		}
		if ("RIPEMD256".equals(digestName)) {
			return "1.3.36.3.3.1.4";
		}
		return null;
	}

	public static String getSignatureAlgorithmOID(String keyAlgorithm,
			String digestName) {
		// The comparison is case-sensitive, so a key algorithm such as "rsa" or "EcDsa" gives
		// null, like any unknown key type.
		String result = null;
		if ("RSA".equals(keyAlgorithm)) {
			result = getRSASignatureAlgorithmOID(digestName);
		} else if ("EC".equals(keyAlgorithm) || "ECDSA".equals(keyAlgorithm)) {
			result = getECSignatureAlgorithmOID(digestName);
		}
		return result;
	}

	public static boolean isValidDigestAlgorithmName(String name) {
		// Accepts seven names. MD2, MD4, RIPEMD128 and RIPEMD256 are known to other methods but
		// return false here.
		if ("MD5".equals(name)) {
			return true;
		}
		if ("SHA1".equals(name)) {
			return true;
		}
		if ("RIPEMD160".equals(name)) {
			return true;
		}
		if ("SHA224".equals(name)) {
			return true;
		}
		if ("SHA256".equals(name)) {
			return true;
		}
		if ("SHA384".equals(name)) {
			return true;
		}
		if ("SHA512".equals(name)) {
			return true;
		}
		return false;
	}
    
    public static String normalizeDigestAlgorithmOID(String digestAlgorithm)
    {
        // Maps through the name, so a digest or signature OID becomes the bare digest OID. For
        // example, "1.2.840.113549.1.1.11" gives "SHA256", then "2.16.840.1.101.3.4.2.1". Anything
        // without a name, or without an OID for its name, ends as null.
        return getDigestAlgorithmOID(getDigestAlgorithmName(digestAlgorithm));
    }    

	/**
	 * The OID of a mask generation function by its JCA name (MGF1), null if unknown.
	 */
	public static String getMaskGenerationAlgorithmOID(String name) {
		// The comparison ignores case, and a null name gives null, because equalsIgnoreCase(null)
		// is false.
		return "MGF1".equalsIgnoreCase(name) ? "1.2.840.113549.1.1.8" : null;
	}
}
