/*
 * Keeps a global registry of digest algorithms keyed by both name and OID, filled as a side effect
 * of construction. Each canonical constant registers under its name and OID. The static block then
 * adds aliases that share the canonical OID, size and strength and point back to the constant as
 * their canonical form. Lookups resolve any registered key to the canonical instance, its name or
 * its OID, and the contains methods compare after that resolution, so different spellings and the
 * OID of one digest count as equal.
 */
package de.obvara.security.algorithm.common;

import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Digest algorithm identifiers as OID String (and extended registered names)
 */
public class DigestAlgorithm extends Algorithm {

	/**
	 * Maps each registered name and OID to its instance. It must be declared before the constants,
	 * because their constructors call register and static fields initialize in textual order;
	 * placed below them it would still be null at that point.
	 */
	static private final Map<String, DigestAlgorithm> algorithms = new HashMap<>();

	static public final String NAME_MD2 = "MD2";
	static public final String NAME_MD4 = "MD4";
	static public final String NAME_MD5 = "MD5";
	static public final String NAME_SHA1 = "SHA-1";
	static public final String NAME_SHA224 = "SHA-224";
	static public final String NAME_SHA256 = "SHA-256";
	static public final String NAME_SHA384 = "SHA-384";
	static public final String NAME_SHA512 = "SHA-512";

	static public final String NAME_RIPEMD128 = "RIPEMD128";

	static public final String NAME_RIPEMD160 = "RIPEMD160";
	static public final String NAME_RIPEMD256 = "RIPEMD256";

	static public final String NAME_SHA3_224 = "SHA3-224";
	static public final String NAME_SHA3_256 = "SHA3-256";
	static public final String NAME_SHA3_384 = "SHA3-384";
	static public final String NAME_SHA3_512 = "SHA3-512";

	static public final String NAME_WHIRLPOOL = "WHIRLPOOL";

	static public final String NAME_UNDEFINED = "DigestAlgorithm.undefined";
	static public final String NAME_UNKNOWN = "DigestAlgorithm.unknown";

	static public final String OID_MD2 = "1.2.840.113549.2.2";
	static public final String OID_MD4 = "1.2.840.113549.2.4";
	static public final String OID_MD5 = "1.2.840.113549.2.5";
	static public final String OID_SHA1 = "1.3.14.3.2.26";
	static public final String OID_SHA224 = "2.16.840.1.101.3.4.2.4";
	static public final String OID_SHA256 = "2.16.840.1.101.3.4.2.1";
	static public final String OID_SHA384 = "2.16.840.1.101.3.4.2.2";
	static public final String OID_SHA512 = "2.16.840.1.101.3.4.2.3";
	static public final String OID_RIPEMD128 = "1.3.36.3.2.2";
	static public final String OID_RIPEMD160 = "1.3.36.3.2.1";
	static public final String OID_RIPEMD256 = "1.3.36.3.2.3";
	static public final String OID_SHA3_224 = "2.16.840.1.101.3.4.2.7";
	static public final String OID_SHA3_256 = "2.16.840.1.101.3.4.2.8";
	static public final String OID_SHA3_384 = "2.16.840.1.101.3.4.2.9";
	static public final String OID_SHA3_512 = "2.16.840.1.101.3.4.2.10";
	static public final String OID_WHIRLPOOL = "1.0.10118.3.0.55";

	/**
	 * Size is the digest output length in bytes, for example 16 for MD2 and 32 for SHA-256. A null
	 * canonical argument makes each constant its own canonical form.
	 */
	public static final DigestAlgorithm ALG_MD2 = new DigestAlgorithm(NAME_MD2, OID_MD2,
			16, 10, null);

	public static final DigestAlgorithm ALG_MD4 = new DigestAlgorithm(NAME_MD4, OID_MD4,
			16, 11, null);

	public static final DigestAlgorithm ALG_MD5 = new DigestAlgorithm(NAME_MD5, OID_MD5,
			16, 12, null);

	public static final DigestAlgorithm ALG_SHA1 = new DigestAlgorithm(NAME_SHA1,
			OID_SHA1, 20, 10, null);

	public static final DigestAlgorithm ALG_SHA224 = new DigestAlgorithm(NAME_SHA224,
			OID_SHA224, 28, 30, null);

	public static final DigestAlgorithm ALG_SHA256 = new DigestAlgorithm(NAME_SHA256,
			OID_SHA256, 32, 50, null);

	public static final DigestAlgorithm ALG_SHA384 = new DigestAlgorithm(NAME_SHA384,
			OID_SHA384, 48, 60, null);

	public static final DigestAlgorithm ALG_SHA512 = new DigestAlgorithm(NAME_SHA512,
			OID_SHA512, 64, 70, null);

	public static final DigestAlgorithm ALG_RIPEMD128 = new DigestAlgorithm(NAME_RIPEMD128,
			OID_RIPEMD128, 16, 10, null);

	public static final DigestAlgorithm ALG_RIPEMD160 = new DigestAlgorithm(NAME_RIPEMD160,
			OID_RIPEMD160, 20, 20, null);

	public static final DigestAlgorithm ALG_RIPEMD256 = new DigestAlgorithm(NAME_RIPEMD256,
			OID_RIPEMD256, 32, 40, null);

	public static final DigestAlgorithm ALG_SHA3_224 = new DigestAlgorithm(NAME_SHA3_224,
			OID_SHA3_224, 28, 30, null);

	public static final DigestAlgorithm ALG_SHA3_256 = new DigestAlgorithm(NAME_SHA3_256,
			OID_SHA3_256, 32, 50, null);

	public static final DigestAlgorithm ALG_SHA3_384 = new DigestAlgorithm(NAME_SHA3_384,
			OID_SHA3_384, 48, 60, null);

	public static final DigestAlgorithm ALG_SHA3_512 = new DigestAlgorithm(NAME_SHA3_512,
			OID_SHA3_512, 64, 70, null);

	public static final DigestAlgorithm ALG_WHIRLPOOL = new DigestAlgorithm(NAME_WHIRLPOOL,
			OID_WHIRLPOOL, 64, 60, null);

	/**
	 * The undefined and unknown markers use their name as OID and have size and strength 0, so
	 * lookupOID returns the marker name for them.
	 */
	public static final DigestAlgorithm ALG_UNDEFINED = new DigestAlgorithm(
			NAME_UNDEFINED, NAME_UNDEFINED, 0, 0, null);

	public static final DigestAlgorithm ALG_UNKNOWN = new DigestAlgorithm(NAME_UNKNOWN,
			NAME_UNKNOWN, 0, 0, null);

	static {
		// name aliases
		new DigestAlgorithm("MD-2", ALG_MD2);
		// Each alias is created only for its registration side effect. Because all constants exist
		// by now, the alias's OID key is already taken by its canonical entry, and only the alias
		// name is added.
		new DigestAlgorithm("MD-4", ALG_MD4);
		new DigestAlgorithm("MD-5", ALG_MD5);
		new DigestAlgorithm("SHA1", ALG_SHA1);
		new DigestAlgorithm("SHA224", ALG_SHA224);
		new DigestAlgorithm("SHA256", ALG_SHA256);
		new DigestAlgorithm("SHA384", ALG_SHA384);
		new DigestAlgorithm("SHA512", ALG_SHA512);
		new DigestAlgorithm("RIPEMD-128", ALG_RIPEMD128);
		new DigestAlgorithm("RIPEMD-160", ALG_RIPEMD160);
		new DigestAlgorithm("RIPEMD-256", ALG_RIPEMD256);
	}

	/**
	 * Resolves both sides to canonical instances and compares them by identity. For example,
	 * "SHA256" against a list holding "2.16.840.1.101.3.4.2.1" gives true. An unregistered
	 * algorithmName gives false, and unregistered list entries never match.
	 */
	public static boolean contains(Collection<String> algorithmNames, String algorithmName) {
		DigestAlgorithm algorithm = lookupAlgorithmCanonical(algorithmName);
		if (algorithm == null) {
			return false;
		}
		for (String tempName : algorithmNames) {
			DigestAlgorithm tempAlgorithm = lookupAlgorithmCanonical(tempName);
			if (algorithm == tempAlgorithm) {
				return true;
			}
		}
		return false;
	}

	public static boolean contains(String algorithmNames, String algorithmName) {
		DigestAlgorithm algorithm = lookupAlgorithmCanonical(algorithmName);
		if (algorithm == null) {
			return false;
		}
		// Works like the collection variant on a comma-separated list; each entry is trimmed, so
		// "MD5, SHA1" works.
		String[] tempNames = algorithmNames.split(",");
		for (String tempName : tempNames) {
			DigestAlgorithm tempAlgorithm = lookupAlgorithmCanonical(tempName.trim());
			if (algorithm == tempAlgorithm) {
				return true;
			}
		}
		return false;
	}

	public static List<Algorithm> getAlgorithms() {
		// Returns a copy, so callers can't change the registry. Canonical entries appear twice,
		// once for the name key and once for the OID key, while aliases and the two markers appear
		// once.
		return new ArrayList<>(algorithms.values());
	}

	/**
	 * Returns the entry exactly as registered, which may be an alias, or null if the key is
	 * unknown.
	 */
	public static DigestAlgorithm lookupAlgorithm(String name) {
		return algorithms.get(name);
	}

	/**
	 * Works like lookupAlgorithm, but an alias is replaced by the algorithm it points to.
	 */
	public static DigestAlgorithm lookupAlgorithmCanonical(String name) {
		DigestAlgorithm result = algorithms.get(name);
		return result == null ? null : result.getCanonical();
	}

	public static String lookupAlgorithmName(String name) {
		DigestAlgorithm algo = algorithms.get(name);
		return algo == null ? null : algo.getCanonicalName();
	}

	public static List<String> lookupAlgorithmNames(String names) {
		List<String> result = new ArrayList<>();
		List<DigestAlgorithm> tempAlgorithms = lookupAlgorithms(names);
		for (DigestAlgorithm tempAlgorithm : tempAlgorithms) {
			result.add(tempAlgorithm.getCanonicalName());
		}
		return result;
	}

	public static List<DigestAlgorithm> lookupAlgorithms(String names) {
		List<DigestAlgorithm> result = new ArrayList<>();
		// Empty input yields Collections.emptyList, which is immutable; any other input yields a
		// new ArrayList.
		if (StringTools.isEmpty(names)) {
			return Collections.emptyList();
		}
		String[] tempNames = names.split(",");
		for (String tempName : tempNames) {
			// Unregistered names are dropped silently and duplicates are kept, so "SHA1,SHA-1,foo"
			// gives SHA-1 twice.
			DigestAlgorithm tempAlgorithm = lookupAlgorithmCanonical(tempName.trim());
			if (tempAlgorithm != null) {
				result.add(tempAlgorithm);
			}
		}
		return result;
	}

	public static String lookupOID(String name) {
		// Returns null for unknown names. For a known name it returns the canonical OID, so
		// "SHA256" gives "2.16.840.1.101.3.4.2.1".
		DigestAlgorithm algorithm = lookupAlgorithmCanonical(name);
		return algorithm == null ? null : algorithm.getOid();
	}

	protected static void register(DigestAlgorithm algorithm) {
		// A later instance with the same name replaces the earlier name entry. putIfAbsent keeps
		// the first instance registered for an OID, so the canonical constants, created first,
		// stay the OID entries.
		algorithms.put(algorithm.getName(), algorithm);
		algorithms.putIfAbsent(algorithm.getOid(), algorithm);
	}

	/**
	 * Create an alias for another algorithm
	 *
	 * @param name
	 *            The name to register the alias for
	 * @param aliased
	 *            The algorithm to be aliased
	 */
	public DigestAlgorithm(String name, DigestAlgorithm aliased) {
		// The alias copies OID, size and strength from the aliased algorithm and records it as
		// canonical. That link is taken as given, so aliasing an alias points to that alias rather
		// than to its own canonical.
		this(name, aliased.getOid(), aliased.getSize(), aliased.getStrength(), aliased);
	}

	private final int size;

	private final int strength;

	public DigestAlgorithm(String name, String oid, int size, int strength,
			DigestAlgorithm canonical) {
		super(name, oid, canonical);
		this.size = size;
		this.strength = strength;
		// Registering from the constructor means every new instance, even one made outside this
		// class, joins the shared registry.
		register(this);
	}

	@Override
	public DigestAlgorithm getCanonical() {
		// The cast holds because the canonical is either this instance or a DigestAlgorithm passed
		// to the constructor.
		return (DigestAlgorithm) super.getCanonical();
	}

	public int getSize() {
		return size;
	}

	public int getStrength() {
		return strength;
	}

}
