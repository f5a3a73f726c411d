/*
 * Base presentation node for a validation state: icon and primary message are chosen from the
 * state in one fixed order, and the name is the given one or else the default that subclasses
 * override. Icon names are basicGetIconName plus a state suffix, so a subclass changes the whole
 * icon family by overriding one method. Messages come from the package bundle with the node name
 * as their argument. The base node has no children.
 */
package de.obvara.security.validation.node;

import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of state nodes. The name is the one given, else {@link #getDefaultName()}; icon and
 * primary message are chosen by the state: valid, invalid, unknown or undefined.
 */
public class CommonStateNode implements IStateNode {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private String name;

	/**
	 * May be null; a null state is shown like an undefined one.
	 */
	private final IValidationState state;

	public CommonStateNode(IValidationState state) {
		this(null, state);
	}

	public CommonStateNode(String name, IValidationState state) {
		this.name = name;
		this.state = state;
	}

	/**
	 * The base of the icon names; the state is appended.
	 */
	protected String basicGetIconName() {
		// Example: a valid state gives icons/state_valid.
		return "icons/state"; //$NON-NLS-1$
	}

	@Override
	public List<IStateNode> getChildren() {
		// A new list on each call, so subclasses may add their own children to the result of
		// super.getChildren().
		return new ArrayList<>();
	}

	protected String getDefaultName() {
		return Msg.getString("CommonStateNode.DefaultLabel"); //$NON-NLS-1$
	}

	protected String getIconInvalid() {
		return basicGetIconName() + "_invalid"; //$NON-NLS-1$
	}

	@Override
	public String getIconName() {
		// Undefined is checked before valid and invalid; a state that is none of these three ends
		// up as unknown.
		if (state == null || state.isUndefined()) {
			return getIconUndefined();
		}
		if (state.isValid()) {
			return getIconValid();
		}
		if (state.isInvalid()) {
			return getIconInvalid();
		}
		return getIconUnknown();
	}

	protected String getIconUndefined() {
		return basicGetIconName() + "_undefined"; //$NON-NLS-1$
	}

	protected String getIconUnknown() {
		return basicGetIconName() + "_unknown"; //$NON-NLS-1$
	}

	protected String getIconValid() {
		return basicGetIconName() + "_valid"; //$NON-NLS-1$
	}

	@Override
	public String getName() {
		// Computed on each call, so the default name follows changes of the state.
		return name == null ? getDefaultName() : name;
	}

	@Override
	public String getPrimaryMessage() {
		if (state == null || state.isUndefined()) {
			return getPrimaryUndefinedMessage();
		}
		if (state.isValid()) {
			return getPrimaryValidMessage();
		}
		if (state.isInvalid()) {
			return getPrimaryInvalidMessage();
		}
		return getPrimaryUnknownMessage();
	}

	protected String getPrimaryInvalidMessage() {
		return Msg.getString("CommonStateNode.PrimaryMessageInvalid", new Object[] { getName() }); //$NON-NLS-1$
	}

	protected String getPrimaryUndefinedMessage() {
		return Msg.getString("CommonStateNode.PrimaryMessageUndefined", new Object[] { getName() }); //$NON-NLS-1$
	}

	protected String getPrimaryUnknownMessage() {
		return Msg.getString("CommonStateNode.PrimaryMessageUnknown", new Object[] { getName() }); //$NON-NLS-1$
	}

	protected String getPrimaryValidMessage() {
		return Msg.getString("CommonStateNode.PrimaryMessageValid", new Object[] { getName() }); //$NON-NLS-1$
	}

	@Override
	public IValidationState getState() {
		return state;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return getName();
	}

}
