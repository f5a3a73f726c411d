package de.obvara.security.method.ers;

import java.util.List;

/**
 * An RFC 4998 archive time stamp chain: archive time stamps with the same digest algorithm, each
 * renewing its predecessor (timestamp renewal).
 */
public interface IArchiveTimeStampChain {

	public List<IArchiveTimeStamp> getArchiveTimeStamps();

	public Object getImpl();

}
