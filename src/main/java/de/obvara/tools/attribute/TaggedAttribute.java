package de.obvara.tools.attribute;

import java.util.Objects;

/**
 * An attribute key made of a key and a tag, so one key holds a separate value per tag. Two tagged
 * keys are equal if key and tag are equal.
 */
public class TaggedAttribute {

	private final Object attribute;

	private final Object tag;

	public TaggedAttribute(Object attribute, Object tag) {
		this.attribute = attribute;
		this.tag = tag;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TaggedAttribute)) {
			return false;
		}
		TaggedAttribute other = (TaggedAttribute) obj;
		return Objects.equals(attribute, other.attribute) && Objects.equals(tag, other.tag);
	}

	@Override
	public int hashCode() {
		return Objects.hash(attribute, tag);
	}

	@Override
	public String toString() {
		return attribute + "[" + tag + "]";
	}

}
