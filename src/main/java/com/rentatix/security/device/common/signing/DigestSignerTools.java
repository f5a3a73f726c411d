package com.rentatix.security.device.common.signing;

import java.util.Collection;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

/**
 * Helpers for the args of digest signers.
 */
public class DigestSignerTools {

	static public final String ARG_HASH_ALGORITHM = "hashAlgorithm"; //$NON-NLS-1$

	/**
	 * The digest algorithm to use: the one the args ask for ("hashAlgorithm") when the signer
	 * supports it (or nothing is known about what it supports), else the first the signer supports;
	 * null when neither is known.
	 */
	static public String getDigestAlgorithmName(IArgs args, Collection<String> supported) {
		String requested = ArgTools.getString(args, ARG_HASH_ALGORITHM, null);
		if (requested != null) {
			if (supported == null || supported.isEmpty()) {
				return requested;
			}
			for (String name : supported) {
				if (name.equalsIgnoreCase(requested)) {
					return name;
				}
			}
		}
		if (supported == null || supported.isEmpty()) {
			return null;
		}
		return supported.iterator().next();
	}

	private DigestSignerTools() {
	}
}
