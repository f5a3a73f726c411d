package de.obvara.stage.pdfalive.util.content;

import de.obvara.pdf.cos.COSName;

import java.util.Objects;

/**
 * A resource a content stream names but its resources do not hold: the name and the kind of
 * resource. Equal if name and kind are equal.
 */
public class ResourceDescriptor {

	private final COSName name;

	private final ResourceType type;

	public ResourceDescriptor(COSName name, ResourceType type) {
		this.name = name;
		this.type = type;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ResourceDescriptor)) {
			return false;
		}
		ResourceDescriptor other = (ResourceDescriptor) obj;
		return Objects.equals(name, other.name) && type == other.type;
	}

	public COSName getName() {
		return name;
	}

	public ResourceType getType() {
		return type;
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, type);
	}

	@Override
	public String toString() {
		return type + " " + name;
	}
}
