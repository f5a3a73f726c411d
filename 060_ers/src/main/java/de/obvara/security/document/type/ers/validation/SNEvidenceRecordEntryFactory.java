/*
 * Creates tree nodes for evidence record entry states. Both methods cast the given state to
 * VSEvidenceRecordEntry and build an SNEvidenceRecord over the entry's inner evidence record
 * state, one with an explicit name. A state of any other type fails the cast with
 * ClassCastException.
 */
package de.obvara.security.document.type.ers.validation;

import de.obvara.security.method.ers.validation.impl.VSEvidenceRecordEntry;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.node.IStateNode;
import de.obvara.security.validation.node.IStateNodeFactory;
import de.obvara.tools.reflect.ObjectCreationException;

public class SNEvidenceRecordEntryFactory implements IStateNodeFactory {

	public IStateNode createNode(IValidationState state)
			throws ObjectCreationException {
		VSEvidenceRecordEntry entryState = (VSEvidenceRecordEntry) state;
		SNEvidenceRecord node = new SNEvidenceRecord(entryState
				.getEvidenceRecordState());
		return node;
	}

	public IStateNode createNode(IValidationState state, String name)
			throws ObjectCreationException {
		VSEvidenceRecordEntry entryState = (VSEvidenceRecordEntry) state;
		SNEvidenceRecord node = new SNEvidenceRecord(name, entryState
				.getEvidenceRecordState());
		return node;
	}

}
