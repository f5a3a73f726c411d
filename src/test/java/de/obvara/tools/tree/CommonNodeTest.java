/*
 * Checks that CommonNode caches the children built by basicCreateChildren, and that unlinkChildren
 * lets them be rebuilt while reusing nodes for objects still present. ListNode wraps a list of
 * strings and creates one LeafNode per item through CommonNode.getNode; LeafNode defines no
 * children of its own. The test mutates the list between two getChildren calls to see which nodes
 * survive.
 */
package de.obvara.tools.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CommonNodeTest {

	static class ListNode extends CommonNode<List<String>> {
		static final CommonNodeFactory<ListNode> FACTORY = new CommonNodeFactory<ListNode>() {
			@Override
			@SuppressWarnings("unchecked")
			public ListNode createNode(CommonNode parent, Object object) {
				// The cast is unchecked because getNode hands over the object as Object; this
				// factory is only used with lists of strings.
				return new ListNode(parent, (List<String>) object);
			}
		};

		ListNode(CommonNode parent, List<String> object) {
			super(parent, object);
		}

		@Override
		protected CommonNode[] basicCreateChildren() {
			List<CommonNode> children = new ArrayList<>();
			for (String item : getObject()) {
				// Children are obtained through getNode with this node as parent. As the second
				// pass of the test shows, this returns the existing node when the same item object
				// comes up again.
				children.add(CommonNode.getNode(this, LeafNode.FACTORY, item));
			}
			return children.toArray(new CommonNode[0]);
		}
	}

	static class LeafNode extends CommonNode<String> {
		static final CommonNodeFactory<LeafNode> FACTORY = new CommonNodeFactory<LeafNode>() {
			@Override
			public LeafNode createNode(CommonNode parent, Object object) {
				return new LeafNode(parent, (String) object);
			}
		};

		LeafNode(CommonNode parent, String object) {
			super(parent, object);
		}
	}

	@Test
	void childrenAreKeptAcrossUnlink() {
		String a = "a";
		String b = "b";
		List<String> items = new ArrayList<>(List.of(a, b));
		ListNode root = CommonNode.getNode(null, ListNode.FACTORY, items);
		CommonNode[] first = root.getChildren();
		assertEquals(2, first.length);
		assertSame(root, first[0].getParent());
		// A repeated getChildren returns the cached nodes, not new ones.
		assertSame(first[0], root.getChildren()[0]);
		// The list changes before unlinkChildren; without that call, the cached children would
		// still show "b".
		items.remove(b);
		items.add("c");
		root.unlinkChildren();
		CommonNode[] second = root.getChildren();
		// The node for "a" is reused. "c" gets a new node whose label is its string, and it has no
		// children because LeafNode does not override basicCreateChildren.
		assertSame(first[0], second[0]);
		assertNotSame(first[1], second[1]);
		assertEquals("c", second[1].getLabel());
		assertEquals(false, second[1].hasChildren());
	}
}
