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
	 * The hash algorithm used to digest the signed data; <code>null</code> for entries without a
	 * single one (an evidence record names one per archive time stamp).
	 */
	public default AlgorithmSpec<DigestAlgorithm> getHashAlgorithmSpec() {
		return null;
	}

	/**
	 * The object this entry is based on; by default the entry itself.
	 */
	public default Object getImpl() {
		return this;
	}

	public ISignatureContainer getSignatureContainer();
}
