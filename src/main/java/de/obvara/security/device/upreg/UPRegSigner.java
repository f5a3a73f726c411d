package de.obvara.security.device.upreg;

import de.obvara.tools.digest.IDigest;

import java.util.Collection;
import java.util.List;

/**
 * A signer of the UPReg service, which countersigns existing PDF signatures. For each document
 * it creates a child signer bound to the signature being countersigned.
 */
public interface UPRegSigner {

	/**
	 * The digest algorithms the UPReg service signs.
	 */
	Collection<String> SUPPORTED_HASH_ALGORITHM_NAMES = List.of("SHA-256", "SHA-384",
			"SHA-512");

	/**
	 * A signer for countersigning the signature <code>lastSignature</code> (its contents) of
	 * <code>documentName</code>, whose signed bytes have <code>signedDigest</code> and which
	 * ends revision <code>signedRevision</code>.
	 */
	ParameterizedUPRegSigner createChild(String documentName, byte[] lastSignature,
			IDigest signedDigest, int signedRevision);
}
