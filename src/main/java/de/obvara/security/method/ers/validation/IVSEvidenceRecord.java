package de.obvara.security.method.ers.validation;

import de.obvara.security.method.ers.IArchiveTimeStampChain;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.attribute.IAttributeSupport;

import java.util.List;

/**
 * State of an evidence record: the states of its archive time stamp chains. Attributes tell e.g.
 * which data objects were checked.
 */
public interface IVSEvidenceRecord extends IValidationState, IAttributeSupport {

	public List<IVSArchiveTimestampChain> getArchiveTimestampChainStates();

	public IVSArchiveTimestampChain getArchiveTimestampState(IArchiveTimeStampChain archiveTimeStampChain);

}
