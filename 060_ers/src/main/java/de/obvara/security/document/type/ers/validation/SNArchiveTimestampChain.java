/*
 * Presents the validation state of an archive timestamp chain as a tree node. Its children are an
 * optional hash tree renewal node followed by one node per archive timestamp. The renewal node is
 * cached after it is first created, but the timestamp nodes are rebuilt through StateNodeTools on
 * every call. Messages come from the package bundle with the node name filled in.
 */
package de.obvara.security.document.type.ers.validation;

import de.obvara.security.method.ers.validation.IVSArchiveTimestamp;
import de.obvara.security.method.ers.validation.IVSArchiveTimestampChain;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.node.CommonStateNode;
import de.obvara.security.validation.node.IStateNode;
import de.obvara.security.validation.node.StateNodeTools;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;

public class SNArchiveTimestampChain extends CommonStateNode {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private SNHashtreeRenewal renewalStateNode;

	public SNArchiveTimestampChain(IValidationState state) {
		super(state);
	}

	public SNArchiveTimestampChain(String name, IValidationState state) {
		super(name, state);
	}

	protected String basicGetIconName() {
		return "icons/archivetimestampchain"; //$NON-NLS-1$
	}

	/**
	 * Keeps the order of getArchiveTimestampStates. Each created node is cast to
	 * SNArchiveTimestamp, so a node of any other type for these states throws ClassCastException.
	 */
	public List<SNArchiveTimestamp> getArchiveTimeStampStateNodes() {
		List<SNArchiveTimestamp> children = new ArrayList<SNArchiveTimestamp>();

		for (IVSArchiveTimestamp childState : getState()
				.getArchiveTimestampStates()) {
			SNArchiveTimestamp archiveTimestampStateNode = (SNArchiveTimestamp) StateNodeTools
					.createNode(childState);
			children.add(archiveTimestampStateNode);
		}
		return children;
	}

	/**
	 * The renewal node comes first when present, then the timestamps; for example, a renewal and
	 * two timestamps give three children.
	 */
	@Override
	public List<IStateNode> getChildren() {
		List<IStateNode> children = new ArrayList<IStateNode>();
		if (getRenewalStateNode() != null) {
			children.add(getRenewalStateNode());
		}
		children.addAll(getArchiveTimeStampStateNodes());
		return children;
	}

	@Override
	protected String getDefaultName() {
		return Msg
				.getString("SNArchiveTimestampChain.DefaultLabel"); //$NON-NLS-1$
	}

	protected String getPrimaryInvalidMessage() {
		return Msg
				.getString(
						"SNArchiveTimestampChain.PrimaryMessageInvalid", new Object[] { getName() }); //$NON-NLS-1$
	}

	protected String getPrimaryUndefinedMessage() {
		return Msg
				.getString(
						"SNArchiveTimestampChain.PrimaryMessageUndefined", new Object[] { getName() }); //$NON-NLS-1$
	}

	protected String getPrimaryUnknownMessage() {
		return Msg
				.getString(
						"SNArchiveTimestampChain.PrimaryMessageUnknown", new Object[] { getName() }); //$NON-NLS-1$
	}

	protected String getPrimaryValidMessage() {
		return Msg
				.getString(
						"SNArchiveTimestampChain.PrimaryMessageValid", new Object[] { getName() }); //$NON-NLS-1$
	}

	/**
	 * Created once from the renewal state and reused afterwards; returns null while the state has
	 * no renewal.
	 */
	public SNHashtreeRenewal getRenewalStateNode() {
		if (renewalStateNode == null && getState().getRenewalState() != null) {
			renewalStateNode = new SNHashtreeRenewal(getState()
					.getRenewalState());
		}
		return renewalStateNode;
	}

	@Override
	public IVSArchiveTimestampChain getState() {
		return (IVSArchiveTimestampChain) super.getState();
	}
}
