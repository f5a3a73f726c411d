package de.obvara.tools.digest;

/**
 * An object that carries a digest, for example of the data it stands for.
 */
public interface IDigestSupport {

	public IDigest getDigest();

}
