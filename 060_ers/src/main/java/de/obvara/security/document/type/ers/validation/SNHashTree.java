/*
 * Presents a hash tree's validation state as a node in the state tree, with a hash tree icon, a
 * bundle label and one message per outcome (valid, invalid, unknown, undefined), each filled in
 * with the node name. getState narrows the inherited state to IVSHashTree.
 */
package de.obvara.security.document.type.ers.validation;

import de.obvara.security.method.ers.validation.IVSHashTree;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.node.CommonStateNode;
import de.obvara.tools.message.IMessageBundle;

public class SNHashTree extends CommonStateNode {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public SNHashTree(IValidationState state) {
		super(state);
	}

	public SNHashTree(String name, IValidationState state) {
		super(name, state);
	}

	protected String basicGetIconName() {
		return "icons/hashtree"; //$NON-NLS-1$
	}

	@Override
	protected String getDefaultName() {
		return Msg.getString("SNHashTree.DefaultLabel"); //$NON-NLS-1$
	}

	protected String getPrimaryInvalidMessage() {
		return Msg
				.getString("SNHashTree.PrimaryMessageInvalid", new Object[] { getName() }); //$NON-NLS-1$
	}

	protected String getPrimaryUndefinedMessage() {
		return Msg
				.getString("SNHashTree.PrimaryMessageUndefined", new Object[] { getName() }); //$NON-NLS-1$
	}

	protected String getPrimaryUnknownMessage() {
		return Msg
				.getString("SNHashTree.PrimaryMessageUnknown", new Object[] { getName() }); //$NON-NLS-1$
	}

	protected String getPrimaryValidMessage() {
		return Msg
				.getString("SNHashTree.PrimaryMessageValid", new Object[] { getName() }); //$NON-NLS-1$
	}

	/**
	 * The cast expects the node to be built over an IVSHashTree, as SNArchiveTimestamp does; any
	 * other state type throws here.
	 */
	@Override
	public IVSHashTree getState() {
		return (IVSHashTree) super.getState();
	}

}
