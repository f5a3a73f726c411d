/*
 * Presents an evidence record's validation state as a tree node. Its children are one node per
 * archive timestamp chain, built anew through StateNodeTools on each call and numbered by
 * position. The label and messages come from the package bundle, the messages with the node name
 * filled in.
 */
package de.obvara.security.document.type.ers.validation;

import de.obvara.security.method.ers.validation.IVSArchiveTimestampChain;
import de.obvara.security.method.ers.validation.IVSEvidenceRecord;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.node.CommonStateNode;
import de.obvara.security.validation.node.IStateNode;
import de.obvara.security.validation.node.StateNodeTools;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;

public class SNEvidenceRecord extends CommonStateNode {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public SNEvidenceRecord(IValidationState state) {
		super(state);
	}

	public SNEvidenceRecord(String name, IValidationState state) {
		super(name, state);
	}

	protected String basicGetIconName() {
		return "icons/evidencerecord"; //$NON-NLS-1$
	}

	public List<SNArchiveTimestampChain> getArchiveTimeStampChainStateNodes() {
		List<SNArchiveTimestampChain> children = new ArrayList<SNArchiveTimestampChain>();
		// Numbering starts at 1 and follows the order of the chain states, so the second chain,
		// named N, becomes "2. N".
		int i = 1;
		for (IVSArchiveTimestampChain childState : getState()
				.getArchiveTimestampChainStates()) {
			SNArchiveTimestampChain archiveTimestampChainStateNode = (SNArchiveTimestampChain) StateNodeTools
					.createNode(childState);
			// The prefix is applied to freshly created nodes, so repeated calls do not stack
			// numbers onto one name.
			archiveTimestampChainStateNode.setName(i + ". " //$NON-NLS-1$
					+ archiveTimestampChainStateNode.getName());
			children.add(archiveTimestampChainStateNode);
			i = i + 1;
		}
		return children;
	}

	/**
	 * Copies the chain nodes into a new list typed for IStateNode.
	 */
	@Override
	public List<IStateNode> getChildren() {
		List<IStateNode> children = new ArrayList<IStateNode>();
		children.addAll(getArchiveTimeStampChainStateNodes());
		return children;
	}

	@Override
	protected String getDefaultName() {
		return Msg.getString("SNEvidenceRecord.DefaultLabel"); //$NON-NLS-1$
	}

	protected String getPrimaryInvalidMessage() {
		return Msg
				.getString(
						"SNEvidenceRecord.PrimaryMessageInvalid", new Object[] { getName() }); //$NON-NLS-1$
	}

	protected String getPrimaryUndefinedMessage() {
		return Msg
				.getString(
						"SNEvidenceRecord.PrimaryMessageUndefined", new Object[] { getName() }); //$NON-NLS-1$
	}

	protected String getPrimaryUnknownMessage() {
		return Msg
				.getString(
						"SNEvidenceRecord.PrimaryMessageUnknown", new Object[] { getName() }); //$NON-NLS-1$
	}

	protected String getPrimaryValidMessage() {
		return Msg
				.getString(
						"SNEvidenceRecord.PrimaryMessageValid", new Object[] { getName() }); //$NON-NLS-1$
	}

	@Override
	public IVSEvidenceRecord getState() {
		return (IVSEvidenceRecord) super.getState();
	}

}
