/*
 * Exposes only the name of a key's signature algorithm.
 */
package de.obvara.security.standard.validation.isismtt;

public interface ISignatureAlgorithmInfo {
	public String getAlgorithmName();
}
