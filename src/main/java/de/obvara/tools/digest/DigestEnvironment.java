package de.obvara.tools.digest;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Process-wide access to digest algorithms: creates digesters and digests by algorithm name (JCA
 * names such as "SHA-256", the spellings "SHA256"/"sha-256", or the algorithm OID) and converts
 * digests to and from DER DigestInfo. Algorithms the installed providers lack are taken from
 * BouncyCastle.
 */
@SingletonProvider
public class DigestEnvironment {

	/** canonical name by normalized alias */
	static private final Map<String, String> NAMES = new HashMap<>();

	/** OID by canonical name */
	static private final Map<String, String> OIDS = new HashMap<>();

	/** canonical name by OID */
	static private final Map<String, String> NAMES_BY_OID = new HashMap<>();

	static {
		register("MD2", "1.2.840.113549.2.2");
		register("MD5", "1.2.840.113549.2.5");
		register("SHA-1", "1.3.14.3.2.26", "SHA");
		register("SHA-224", "2.16.840.1.101.3.4.2.4");
		register("SHA-256", "2.16.840.1.101.3.4.2.1");
		register("SHA-384", "2.16.840.1.101.3.4.2.2");
		register("SHA-512", "2.16.840.1.101.3.4.2.3");
		register("SHA-512/224", "2.16.840.1.101.3.4.2.5");
		register("SHA-512/256", "2.16.840.1.101.3.4.2.6");
		register("SHA3-224", "2.16.840.1.101.3.4.2.7");
		register("SHA3-256", "2.16.840.1.101.3.4.2.8");
		register("SHA3-384", "2.16.840.1.101.3.4.2.9");
		register("SHA3-512", "2.16.840.1.101.3.4.2.10");
		register("RIPEMD128", "1.3.36.3.2.2");
		register("RIPEMD160", "1.3.36.3.2.1");
		register("RIPEMD256", "1.3.36.3.2.3");
	}

	static private BouncyCastleProvider bcProvider;

	/**
	 * The canonical name for a name, alias or OID; a name that is not known is returned as is.
	 */
	static String canonicalName(String name) {
		if (name == null) {
			return null;
		}
		String canonical = lookupName(name);
		return canonical == null ? name : canonical;
	}

	/**
	 * The canonical name for a name, alias or OID, or null if not known.
	 */
	static String lookupName(String nameOrOid) {
		if (nameOrOid == null) {
			return null;
		}
		String byOid = NAMES_BY_OID.get(nameOrOid.trim());
		if (byOid != null) {
			return byOid;
		}
		return NAMES.get(normalize(nameOrOid));
	}

	/**
	 * The OID of a digest algorithm given by name, alias or OID, or null if not known.
	 */
	static String lookupOID(String nameOrOid) {
		String name = lookupName(nameOrOid);
		return name == null ? null : OIDS.get(name);
	}

	static private String normalize(String name) {
		return name.trim().toUpperCase(Locale.ROOT).replace("-", "").replace("_", "");
	}

	static private void register(String name, String oid, String... aliases) {
		NAMES.put(normalize(name), name);
		for (String alias : aliases) {
			NAMES.put(normalize(alias), name);
		}
		OIDS.put(name, oid);
		NAMES_BY_OID.put(oid, name);
	}

	static private synchronized BouncyCastleProvider getBouncyCastleProvider() {
		if (bcProvider == null) {
			bcProvider = new BouncyCastleProvider();
		}
		return bcProvider;
	}

	/**
	 * Return the instance of the {@link DigestEnvironment} singleton.
	 */
	public static synchronized DigestEnvironment get() {
		return ServiceLocator.get().get(DigestEnvironment.class);
	}

	private final IDigestCodec codec = new DERDigestInfoCodec();

	public DigestEnvironment() {
		super();
	}

	/**
	 * A digest of the given value, for example one read from a signature. The algorithm name is
	 * kept in canonical form when it is known.
	 */
	public IDigest createDigest(String algorithmName, byte[] value) {
		return new Digest(canonicalName(algorithmName), value);
	}

	/**
	 * A new digester for the algorithm.
	 * 
	 * @throws NoSuchAlgorithmException
	 *             if neither the installed providers nor BouncyCastle know the algorithm.
	 */
	public IDigester createDigester(String algorithmName) throws NoSuchAlgorithmException {
		if (algorithmName == null) {
			throw new NoSuchAlgorithmException("no digest algorithm given");
		}
		String name = canonicalName(algorithmName);
		MessageDigest md;
		try {
			md = MessageDigest.getInstance(name);
		} catch (NoSuchAlgorithmException e) {
			md = MessageDigest.getInstance(name, getBouncyCastleProvider());
		}
		return new Digester(name, md);
	}

	/**
	 * Decodes a DER DigestInfo.
	 */
	public IDigest decode(byte[] encoded) throws IOException {
		return codec.decode(encoded);
	}

	/**
	 * Encodes the digest as DER DigestInfo.
	 */
	public byte[] encode(IDigest digest) throws IOException {
		return codec.encode(digest);
	}
}
