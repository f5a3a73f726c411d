package de.obvara.security.signature.policy;

/**
 * The signature policy is implied by the signature's context (SignaturePolicyImplied).
 */
public interface IImpliedPolicy extends IPolicyReference {
}
