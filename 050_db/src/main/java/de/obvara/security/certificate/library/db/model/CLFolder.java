/*
 * A folder item with an ordered list of child items. Each child's index field mirrors its position
 * in the list, and the add and remove methods keep these positions contiguous from 0.
 */
package de.obvara.security.certificate.library.db.model;

import jakarta.persistence.CascadeType;
import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OrderBy;

import java.util.ArrayList;
import java.util.List;

@Entity
@DiscriminatorValue(value = "folder")
public class CLFolder extends CLItem {

	/**
	 * This is the inverse side of CLItem.parent, so the stored link is the child's parent column;
	 * ordering by index restores the list order on load.
	 */
	@OneToMany(mappedBy = "parent", cascade = CascadeType.MERGE)
	@OrderBy("index ASC")
	private List<CLItem> children;

	public void addChild(CLItem item) {
		addChild(item, -1);
	}

	public void addChild(CLItem item, int index) {
		item.setParent(this);
		// A negative index appends without renumbering the other children: with three children the
		// new item gets index 3.
		if (index < 0) {
			int newIndex = getChildren().size();
			getChildren().add(item);
			item.setIndex(newIndex);
		} else {
			getChildren().add(index, item);
			adjustChildIndices();
		}
	}

	protected void adjustChildIndices() {
		int i = 0;
		for (CLItem child : getChildren()) {
			if (child.getIndex() != i) {
				child.setIndex(i);
			}
			i++;
		}
	}

	public List<CLItem> getChildren() {
		if (children == null) {
			children = new ArrayList<>();
		}
		return children;
	}

	public void removeChild(CLItem item) {
		getChildren().remove(item);
		item.setParent(null);
		item.setIndex(-1);
		adjustChildIndices();
	}

	public void setChildren(List<CLItem> children) {
		this.children = children;

	}

	public int size() {
		return getChildren().size();
	}

}
