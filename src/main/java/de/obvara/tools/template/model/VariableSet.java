package de.obvara.tools.template.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The root of a tree of variables offered for a template.
 */
public class VariableSet implements IVariableNodeContainer {

	/**
	 * The variable <code>id</code> among <code>nodes</code> and the groups below them, or null.
	 */
	static TextVariable findVariable(List<TextVariableNode> nodes, String id) {
		for (TextVariableNode node : nodes) {
			if (node instanceof TextVariable && ((TextVariable) node).getVariable().equals(id)) {
				return (TextVariable) node;
			}
			if (node instanceof IVariableNodeContainer) {
				TextVariable result = ((IVariableNodeContainer) node).findVariable(id);
				if (result != null) {
					return result;
				}
			}
		}
		return null;
	}

	private final List<TextVariableNode> nodes = new ArrayList<>();

	public VariableSet() {
		super();
	}

	@Override
	public void addNode(TextVariableNode node) {
		nodes.add(node);
	}

	@Override
	public TextVariable findVariable(String id) {
		return findVariable(nodes, id);
	}

	@Override
	public List<TextVariableNode> getNodes() {
		return nodes;
	}
}
