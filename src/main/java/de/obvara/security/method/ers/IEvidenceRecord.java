package de.obvara.security.method.ers;

import de.obvara.security.signature.attribute.IAttributeMap;

import java.io.IOException;
import java.util.List;

/**
 * An RFC 4998 evidence record: a sequence of archive time stamp chains over the archived data.
 */
public interface IEvidenceRecord {

	public List<IArchiveTimeStampChain> getArchiveTimeStampChains();

	public IAttributeMap getCryptoInfos();

	public byte[] getEncoded() throws IOException;

	public Object getImpl();

}
