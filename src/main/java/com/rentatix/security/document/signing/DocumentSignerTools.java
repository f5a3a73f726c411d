package com.rentatix.security.document.signing;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

/**
 * Helpers for the args of document signers.
 */
public class DocumentSignerTools {

	static public final String ARG_HASH_ALGORITHM = "hashAlgorithm"; //$NON-NLS-1$

	/**
	 * The hash algorithm the args ask for ("hashAlgorithm"), or null to let the signer choose.
	 */
	static public String getHashAlgorithmName(IArgs args) {
		return ArgTools.getString(args, ARG_HASH_ALGORITHM, null);
	}

	private DocumentSignerTools() {
	}
}
