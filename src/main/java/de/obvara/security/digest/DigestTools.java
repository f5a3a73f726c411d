package de.obvara.security.digest;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;

import java.security.NoSuchAlgorithmException;
import java.util.Collection;

/**
 * Chooses the hash algorithm of a signature or timestamp from its arguments and creates the
 * digester for it. The argument "digester" may hold an {@link IDigester}, a
 * {@link DigestAlgorithm} or an algorithm name (name or OID).
 */
public class DigestTools {

	public static final String ARG_DIGESTER = "digester";

	public static final String NAME_FALLBACK = DigestAlgorithm.NAME_SHA1;

	/**
	 * A digester for the algorithm.
	 *
	 * @throws IllegalArgumentException
	 *             when the algorithm is not available
	 */
	static public de.obvara.tools.digest.IDigester getDigester(DigestAlgorithm algorithm) {
		return getDigester(algorithm.getCanonicalName());
	}

	/**
	 * The digester named in args, else one for defaultName. An unknown name fails.
	 *
	 * @throws IllegalArgumentException
	 *             when the algorithm is not available
	 */
	static public de.obvara.tools.digest.IDigester getDigester(IArgs args, String defaultName) {
		Object value = args == null ? null : args.get(ARG_DIGESTER);
		if (value instanceof de.obvara.tools.digest.IDigester) {
			return (de.obvara.tools.digest.IDigester) value;
		}
		return getDigester(toName(value, defaultName));
	}

	/**
	 * A digester for the algorithm name (or OID).
	 *
	 * @throws IllegalArgumentException
	 *             when the algorithm is not available
	 */
	static public de.obvara.tools.digest.IDigester getDigester(String algorithmName) {
		String name = DigestAlgorithm.lookupAlgorithmName(algorithmName);
		try {
			return de.obvara.tools.digest.DigestTools.createDigester(name == null ? algorithmName : name);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException("hash algorithm '" + algorithmName + "' not available", e);
		}
	}

	/**
	 * Like {@link #getDigester(IArgs, String)}, but an algorithm that is not available gives SHA-1.
	 */
	static public de.obvara.tools.digest.IDigester getDigesterOrSha1(IArgs args, String defaultName) {
		return getDigesterOrSha1(args, defaultName, null);
	}

	/**
	 * The digester named in args, else one for preferredName. When supported names are given, the
	 * name is first restricted to them ({@link #getHashAlgorithmName(String, Collection)}). An
	 * algorithm that is not available gives SHA-1.
	 */
	static public de.obvara.tools.digest.IDigester getDigesterOrSha1(IArgs args, String preferredName,
			Collection<String> supportedNames) {
		Object value = args == null ? null : args.get(ARG_DIGESTER);
		if (value instanceof de.obvara.tools.digest.IDigester) {
			return (de.obvara.tools.digest.IDigester) value;
		}
		String name = getHashAlgorithmName(toName(value, preferredName), supportedNames);
		try {
			return getDigester(name);
		} catch (IllegalArgumentException e) {
			return getDigester(NAME_FALLBACK);
		}
	}

	/**
	 * The algorithm named in args ("digester"), else the one of defaultName; null if unknown.
	 */
	static public DigestAlgorithm getHashAlgorithm(IArgs args, String defaultName) {
		Object value = args == null ? null : args.get(ARG_DIGESTER);
		if (value instanceof de.obvara.tools.digest.IDigester) {
			value = ((de.obvara.tools.digest.IDigester) value).getAlgorithmName();
		}
		return DigestAlgorithm.lookupAlgorithmCanonical(toName(value, defaultName));
	}

	/**
	 * The name itself when no supported names are given or it is one of them (aliases and OIDs
	 * match). Otherwise the first supported name, or the name when the collection is empty.
	 */
	static public String getHashAlgorithmName(String name, Collection<String> supportedNames) {
		if (supportedNames == null || supportedNames.isEmpty()) {
			return name;
		}
		if (name != null && DigestAlgorithm.contains(supportedNames, name)) {
			return name;
		}
		return supportedNames.iterator().next();
	}

	static protected String toName(Object value, String defaultName) {
		if (value instanceof DigestAlgorithm) {
			return ((DigestAlgorithm) value).getCanonicalName();
		}
		if (value instanceof String && !StringTools.isEmpty((String) value)) {
			return (String) value;
		}
		return defaultName;
	}

	private DigestTools() {
	}
}
