/*
 * Presents the validation state of one archive timestamp as a node in a state tree, with up to
 * three child nodes for its hash tree, timestamp and renewal states. Child nodes are created
 * lazily from the state on first access and then reused. When the timestamp's qualification state
 * is valid, the node's label and its valid message switch to qualified wording. The other messages
 * are bundle texts filled in with the node name.
 */
package de.obvara.security.document.type.ers.validation;

import de.obvara.security.method.ers.validation.IVSArchiveTimestamp;
import de.obvara.security.validation.IVSQualification;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.node.CommonStateNode;
import de.obvara.security.validation.node.IStateNode;
import de.obvara.security.validation.node.SNTimestamp;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;

public class SNArchiveTimestamp extends CommonStateNode {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Cached child nodes; each stays null while the matching part of the state is null.
	 */
	private SNTimestamp timestampStateNode;
	private SNHashTree hashTreeStateNode;
	private SNTimestampRenewal renewalStateNode;

	public SNArchiveTimestamp(IValidationState state) {
		super(state);
	}

	public SNArchiveTimestamp(String name, IValidationState state) {
		super(name, state);
	}

	protected String basicGetIconName() {
		return "icons/clock"; //$NON-NLS-1$
	}

	/**
	 * Children come in the fixed order hash tree, timestamp, renewal, and absent parts are left
	 * out, so a state holding only a timestamp yields one child. A new list is built on each call,
	 * but the nodes in it are the cached ones.
	 */
	@Override
	public List<IStateNode> getChildren() {
		List<IStateNode> children = new ArrayList<IStateNode>();
		if (getHashTreeStateNode() != null) {
			children.add(getHashTreeStateNode());
		}
		if (getTimestampStateNode() != null) {
			children.add(getTimestampStateNode());
		}
		if (getRenewalStateNode() != null) {
			children.add(getRenewalStateNode());
		}
		return children;
	}

	protected String getDefaultName() {
		if (isQualified()) {
			return Msg.getString("SNArchiveTimestamp.QualifiedTimestampLabel"); //$NON-NLS-1$
		}
		return Msg.getString("SNArchiveTimestamp.DefaultLabel"); //$NON-NLS-1$
	}

	public SNHashTree getHashTreeStateNode() {
		// Because the null check repeats while the cache is empty, a state part that appears later
		// still gets its node.
		if (hashTreeStateNode == null && getState().getHashTreeState() != null) {
			hashTreeStateNode = new SNHashTree(getState()
					.getHashTreeState());
		}
		return hashTreeStateNode;
	}
	
	protected String getPrimaryInvalidMessage() {
		return Msg
				.getString(
						"SNArchiveTimestamp.PrimaryMessageInvalid", new Object[] { getName() }); //$NON-NLS-1$
	}

	protected String getPrimaryUndefinedMessage() {
		return Msg
				.getString(
						"SNArchiveTimestamp.PrimaryMessageUndefined", new Object[] { getName() }); //$NON-NLS-1$
	}

	protected String getPrimaryUnknownMessage() {
		return Msg
				.getString(
						"SNArchiveTimestamp.PrimaryMessageUnknown", new Object[] { getName() }); //$NON-NLS-1$
	}

	protected String getPrimaryValidMessage() {
		if (isQualified()) {
			return Msg
					.getString(
							"SNArchiveTimestamp.PrimaryMessageValidQualified", new Object[] { getName() }); //$NON-NLS-1$
		}
		return Msg
				.getString(
						"SNArchiveTimestamp.PrimaryMessageValid", new Object[] { getName() }); //$NON-NLS-1$
	}

	public SNTimestampRenewal getRenewalStateNode() {
		if (renewalStateNode == null && getState().getRenewalState() != null) {
			renewalStateNode = new SNTimestampRenewal(getState()
					.getRenewalState());
		}
		return renewalStateNode;
	}

	@Override
	public IVSArchiveTimestamp getState() {
		return (IVSArchiveTimestamp) super.getState();
	}

	public SNTimestamp getTimestampStateNode() {
		if (timestampStateNode == null
				&& getState().getTimestampState() != null) {
			timestampStateNode = new SNTimestamp(getState()
					.getTimestampState());
		}
		return timestampStateNode;
	}

	/**
	 * Qualified only when a timestamp state exists, that state has a qualification state, and the
	 * qualification is valid; a missing step at any point gives false.
	 */
	protected boolean isQualified() {
		if (getState().getTimestampState() == null)
			return false;
		IVSQualification qcState = getState().getTimestampState()
				.getQualificationState();
		if (qcState == null)
			return false;
		return qcState.isValid();
	}

}
