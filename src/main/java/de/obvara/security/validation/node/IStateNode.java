package de.obvara.security.validation.node;

import de.obvara.security.validation.IValidationState;

import java.util.List;

/**
 * A node of the presentation tree of a validation state: a name, an icon and a message for the
 * state, and the nodes of the sub states worth showing.
 */
public interface IStateNode {

	public List<IStateNode> getChildren();

	/**
	 * The icon name for the state (valid, invalid, unknown or undefined).
	 */
	public String getIconName();

	public String getName();

	/**
	 * A one line message telling the state.
	 */
	public String getPrimaryMessage();

	public IValidationState getState();

}
