/*
 * Holds two static registries that map XML Signature algorithm identifiers to this library's
 * digest and signature algorithm objects, filled by the static initializer when the class loads.
 * Digest entries are keyed by the algorithm's OID, and signature entries by getName().
 * lookupDigestAlgorithm first resolves a caller's id through DigestAlgorithm and then checks this
 * registry, while signature lookups use the caller's string directly. The getters return new
 * lists, so callers cannot change the registries through them. The public register methods can add
 * entries later, and an entry with an existing key replaces the earlier one.
 */
package de.obvara.security.method.xml.common;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class XMLDSigTools {

	/**
	 * Digest registry keyed by getOid(), so an algorithm is found here only through its OID and
	 * not through the URI it was built with.
	 */
	private static final Map<String, DigestAlgorithm> DIGEST_ALGORITHMS = new HashMap<>();

	/**
	 * Signature registry keyed by getName(); lookupSignatureAlgorithmByXMLName queries it with the
	 * caller's string unchanged, so a match must be exact and case-sensitive.
	 */
	private static final Map<String, SignatureAlgorithm> SIGNATURE_ALGORITHMS = new HashMap<>();

	static {
		// Each digest URI is paired with an ALG_ constant; because entries are keyed by OID, two
		// URIs whose algorithms share an OID would leave only the later one registered.
		register(new DigestAlgorithm(
				"http://www.w3.org/2000/09/xmldsig#sha1", DigestAlgorithm.ALG_SHA1)); //$NON-NLS-1$
		register(new DigestAlgorithm(
				"http://www.w3.org/2001/04/xmldsig-more#sha224", DigestAlgorithm.ALG_SHA224)); //$NON-NLS-1$
		register(new DigestAlgorithm(
				"http://www.w3.org/2001/04/xmlenc#sha256", DigestAlgorithm.ALG_SHA256)); //$NON-NLS-1$
		register(new DigestAlgorithm(
				"http://www.w3.org/2001/04/xmldsig-more#sha384", DigestAlgorithm.ALG_SHA384)); //$NON-NLS-1$
		register(new DigestAlgorithm(
				"http://www.w3.org/2001/04/xmlenc#sha512", DigestAlgorithm.ALG_SHA512)); //$NON-NLS-1$
		register(new DigestAlgorithm(
				"http://www.w3.org/2001/04/xmlenc#ripemd160", DigestAlgorithm.ALG_RIPEMD160)); //$NON-NLS-1$
		register(new DigestAlgorithm(
				"http://www.w3.org/2007/05/xmldsig-more#sha3-224", DigestAlgorithm.ALG_SHA3_224)); //$NON-NLS-1$
		register(new DigestAlgorithm(
				"http://www.w3.org/2007/05/xmldsig-more#sha3-256", DigestAlgorithm.ALG_SHA3_256)); //$NON-NLS-1$
		register(new DigestAlgorithm(
				"http://www.w3.org/2007/05/xmldsig-more#sha3-384", DigestAlgorithm.ALG_SHA3_384)); //$NON-NLS-1$
		register(new DigestAlgorithm(
				"http://www.w3.org/2007/05/xmldsig-more#sha3-512", DigestAlgorithm.ALG_SHA3_512)); //$NON-NLS-1$
		register(new DigestAlgorithm(
				"http://www.w3.org/2007/05/xmldsig-more#whirlpool", DigestAlgorithm.ALG_WHIRLPOOL)); //$NON-NLS-1$
		// Most signature entries pass one combined algorithm constant, while the MGF1 entries
		// below pass a digest constant together with ALG_RSASSA_PSS.
		register(new SignatureAlgorithm(
				"http://www.w3.org/2000/09/xmldsig#rsa-sha1", SignatureAlgorithm.ALG_SHA1WithRSAEncryption)); //$NON-NLS-1$
		register(new SignatureAlgorithm(
				"http://www.w3.org/2001/04/xmldsig-more#rsa-sha224", SignatureAlgorithm.ALG_SHA224WithRSAEncryption)); //$NON-NLS-1$
		register(new SignatureAlgorithm(
				"http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", SignatureAlgorithm.ALG_SHA256WithRSAEncryption)); //$NON-NLS-1$
		register(new SignatureAlgorithm(
				"http://www.w3.org/2001/04/xmldsig-more#rsa-sha384", SignatureAlgorithm.ALG_SHA384WithRSAEncryption)); //$NON-NLS-1$
		register(new SignatureAlgorithm(
				"http://www.w3.org/2001/04/xmldsig-more#rsa-sha512", SignatureAlgorithm.ALG_SHA512WithRSAEncryption)); //$NON-NLS-1$
		register(new SignatureAlgorithm(
				"http://www.w3.org/2001/04/xmldsig-more#rsa-ripemd160",
				SignatureAlgorithm.ALG_RSASignatureWithripemd160));
		// PSS entries name their digest separately, so the one ALG_RSASSA_PSS constant serves all
		// seven hashes, from SHA-1 through RIPEMD-160.
		register(new SignatureAlgorithm(
				"http://www.w3.org/2007/05/xmldsig-more#sha1-rsa-MGF1", DigestAlgorithm.ALG_SHA1,
				SignatureAlgorithm.ALG_RSASSA_PSS));
		register(new SignatureAlgorithm(
				"http://www.w3.org/2007/05/xmldsig-more#sha224-rsa-MGF1", DigestAlgorithm.ALG_SHA224,
				SignatureAlgorithm.ALG_RSASSA_PSS));
		register(new SignatureAlgorithm(
				"http://www.w3.org/2007/05/xmldsig-more#sha256-rsa-MGF1", DigestAlgorithm.ALG_SHA256,
				SignatureAlgorithm.ALG_RSASSA_PSS));
		register(new SignatureAlgorithm(
				"http://www.w3.org/2007/05/xmldsig-more#sha384-rsa-MGF1", DigestAlgorithm.ALG_SHA384,
				SignatureAlgorithm.ALG_RSASSA_PSS));
		register(new SignatureAlgorithm(
				"http://www.w3.org/2007/05/xmldsig-more#sha512-rsa-MGF1", DigestAlgorithm.ALG_SHA512,
				SignatureAlgorithm.ALG_RSASSA_PSS));
		register(new SignatureAlgorithm(
				"http://www.w3.org/2007/05/xmldsig-more#ripemd128-rsa-MGF1",
				DigestAlgorithm.ALG_RIPEMD128, SignatureAlgorithm.ALG_RSASSA_PSS));
		register(new SignatureAlgorithm(
				"http://www.w3.org/2007/05/xmldsig-more#ripemd160-rsa-MGF1",
				DigestAlgorithm.ALG_RIPEMD160, SignatureAlgorithm.ALG_RSASSA_PSS));
		register(new SignatureAlgorithm(
				"http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1", SignatureAlgorithm.ALG_ECDSAWithSHA1));
		register(new SignatureAlgorithm(
				"http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha224", SignatureAlgorithm.ALG_ECDSAWithSHA224));
		register(new SignatureAlgorithm(
				"http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256", SignatureAlgorithm.ALG_ECDSAWithSHA256));
		register(new SignatureAlgorithm(
				"http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384", SignatureAlgorithm.ALG_ECDSAWithSHA384));
		register(new SignatureAlgorithm(
				"http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512", SignatureAlgorithm.ALG_ECDSAWithSHA512));
	}

	/**
	 * Builds a fresh list on each call; the order follows HashMap iteration, not registration
	 * order.
	 */
	public static List<DigestAlgorithm> getDigestAlgorithms() {
		return new ArrayList<>(DIGEST_ALGORITHMS.values());
	}

	public static List<SignatureAlgorithm> getSignatureAlgorithms() {
		return new ArrayList<>(SIGNATURE_ALGORITHMS.values());
	}

	/**
	 * DigestAlgorithm.lookupAlgorithmCanonical resolves id first, and its OID then selects the
	 * registered entry; the result is null when the id is unknown, or when the algorithm is known
	 * but no XML entry carries its OID.
	 */
	public static DigestAlgorithm lookupDigestAlgorithm(final String id) {
		DigestAlgorithm algorithm = DigestAlgorithm.lookupAlgorithmCanonical(id);
		return algorithm == null ? null : DIGEST_ALGORITHMS.get(algorithm.getOid());
	}

	/**
	 * Plain map lookup; an unregistered name gives null, and so does a null id, since HashMap
	 * accepts a null key.
	 */
	public static SignatureAlgorithm lookupSignatureAlgorithmByXMLName(final String id) {
		return SIGNATURE_ALGORITHMS.get(id);
	}

	/**
	 * A later registration with the same OID replaces the earlier entry.
	 */
	public static void register(DigestAlgorithm alg) {
		DIGEST_ALGORITHMS.put(alg.getOid(), alg);
	}

	public static void register(SignatureAlgorithm alg) {
		SIGNATURE_ALGORITHMS.put(alg.getName(), alg);
	}

	/**
	 * Walks a snapshot of the registry and returns the first algorithm that every predicate
	 * accepts, or null if none does; with no predicates the first entry in iteration order is
	 * returned. When several algorithms match, the one returned depends on HashMap order.
	 */
	public static SignatureAlgorithm searchSignatureAlgorithm(
			Predicate<SignatureAlgorithm>... predicates) {
		for (SignatureAlgorithm alg : getSignatureAlgorithms()) {
			if (searchSignatureAlgorithmTest(alg, predicates)) {
				return alg;
			}
		}
		return null;
	}

	/**
	 * Stops at the first predicate that rejects; an empty predicate array accepts every algorithm.
	 */
	protected static boolean searchSignatureAlgorithmTest(SignatureAlgorithm alg, Predicate<SignatureAlgorithm>... predicates) {
		for (Predicate<SignatureAlgorithm> predicate : predicates) {
			if (!predicate.test(alg)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * no public constructor for lib
	 *
	 */
	private XMLDSigTools() {
	}

}
