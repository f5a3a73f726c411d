package de.obvara.security.signature;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.tools.attribute.IAttributeSupport;

import java.util.Date;

/**
 * One entry (a signature or a timestamp) of an {@link ISignatureContainer}.
 */
public interface ISignatureContainerEntry extends IAttributeSupport {

	/**
	 * The time the entry was created (claimed signing time or timestamp time), or <code>null</code>.
	 */
	public Date getCreationDate();

	/**
	 * The hash algorithm used to digest the signed data.
	 */
	public AlgorithmSpec<DigestAlgorithm> getHashAlgorithmSpec();

	/**
	 * The object this entry is based on; by default the entry itself.
	 */
	public default Object getImpl() {
		return this;
	}

	public ISignatureContainer getSignatureContainer();
}
