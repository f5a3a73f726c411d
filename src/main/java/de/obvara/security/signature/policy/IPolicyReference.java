package de.obvara.security.signature.policy;

/**
 * The reference to a signature policy in a signature: either an explicit {@link IPolicyId} or the
 * {@link IImpliedPolicy}.
 */
public interface IPolicyReference {
}
