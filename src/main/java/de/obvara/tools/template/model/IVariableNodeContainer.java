package de.obvara.tools.template.model;

import java.util.List;

/**
 * Holds variable nodes (variables and groups of them).
 */
public interface IVariableNodeContainer {

	/**
	 * Append <code>node</code>.
	 */
	public void addNode(TextVariableNode node);

	/**
	 * The variable with the id <code>id</code> in this container or below, or null.
	 */
	public TextVariable findVariable(String id);

	/**
	 * The nodes directly held, in their order.
	 */
	public List<TextVariableNode> getNodes();
}
