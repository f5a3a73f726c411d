package de.obvara.security.method.ers;

import de.obvara.tools.digest.IDigest;

import java.util.List;

/**
 * One level of a reduced hash tree (RFC 4998): the digests of one node group and a link to the
 * next level up (null at the top).
 */
public interface IPartialHashTree {

	public List<IDigest> getDigests();

	public IPartialHashTree getParent();

}
