/*
 * Holds variable nodes under an id. A node created with this group as its parent appends itself
 * through addNode. findVariable searches the children in order and descends into nested groups,
 * returning the first variable whose text matches.
 */
package de.obvara.tools.template.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of variable nodes (shown as a sub menu).
 */
public class TextVariableGroup extends TextVariableNode implements IVariableNodeContainer {

	private final List<TextVariableNode> nodes = new ArrayList<>();

	public TextVariableGroup(IVariableNodeContainer parent, String id) {
		super(parent, id);
	}

	@Override
	public void addNode(TextVariableNode node) {
		nodes.add(node);
	}

	@Override
	public TextVariable findVariable(String id) {
		return VariableSet.findVariable(nodes, id);
	}

	@Override
	public List<TextVariableNode> getNodes() {
		// Returns the live list, so changes made by a caller alter the group itself.
		return nodes;
	}
}
