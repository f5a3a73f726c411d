package de.obvara.security.signature.policy.common;

import de.obvara.security.signature.policy.IQualifier;

/**
 * The SPuri qualifier: where the policy document can be found.
 */
public interface ISPURIQualifier extends IQualifier {

	public String getURI();
}
