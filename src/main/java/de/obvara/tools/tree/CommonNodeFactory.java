package de.obvara.tools.tree;

/**
 * Creates the {@link CommonNode} that shows an object below a parent node.
 *
 * @param <N> the nodes created
 */
public abstract class CommonNodeFactory<N extends CommonNode<?>> {

	public abstract N createNode(CommonNode parent, Object object);
}
