package de.obvara.tools.tag;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags of one object, in the order added. A key may occur more than once.
 */
public class TagList {

	private final List<Tag> tags = new ArrayList<>();

	public TagList() {
		super();
	}

	public synchronized void addTag(Tag tag) {
		tags.add(tag);
	}

	/**
	 * The last tag added with <code>key</code>, or null.
	 */
	public synchronized Tag getTag(String key) {
		for (int i = tags.size() - 1; i >= 0; i--) {
			if (tags.get(i).getKey().equals(key)) {
				return tags.get(i);
			}
		}
		return null;
	}

	/**
	 * All tags (a copy).
	 */
	public synchronized List<Tag> getTags() {
		return new ArrayList<>(tags);
	}

	@Override
	public synchronized String toString() {
		return tags.toString();
	}
}
