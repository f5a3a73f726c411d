/*
 * Keeps an in-memory tree node: attributes in insertion order, child elements in a list, an
 * optional text and a link back to the parent. Children are created only through addElement, which
 * sets the parent, so every child made here knows its parent. The indexed flag is fixed at
 * construction. Every iterator runs over a fresh list, so the element can be changed while an
 * iterator is in use.
 */
package de.obvara.tools.infoset;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The in-memory {@link IElement} created by {@link ElementFactory} and {@link DocumentTools}.
 */
public class CommonElement implements IElement {

	static class Attribute implements IAttribute {

		final private String name;

		final private Object value;

		Attribute(String name, Object value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public Object getValue() {
			return value;
		}

		@Override
		public String toString() {
			return name + "=" + value;
		}
	}

	/**
	 * The LinkedHashMap keeps the order attributes were first set; setting an existing name again
	 * replaces its value but keeps its position.
	 */
	final private Map<String, Object> attributes = new LinkedHashMap<>();

	final private List<IElement> children = new ArrayList<>();

	final private boolean indexed;

	private String name;

	private IElement parent;

	private String text;

	public CommonElement(String name) {
		this(name, false);
	}

	public CommonElement(String name, boolean indexed) {
		super();
		this.name = name;
		this.indexed = indexed;
	}

	protected CommonElement addElement(String childName, boolean childIndexed) {
		CommonElement child = new CommonElement(childName, childIndexed);
		child.parent = this;
		children.add(child);
		return child;
	}

	public Iterator<IAttribute> attributeIterator() {
		List<IAttribute> result = new ArrayList<>();
		for (Map.Entry<String, Object> entry : attributes.entrySet()) {
			result.add(new Attribute(entry.getKey(), entry.getValue()));
		}
		return result.iterator();
	}

	public String attributeValue(String attributeName, String defaultValue) {
		// Values may be any object and are turned into text with String.valueOf; a missing name
		// gives the default.
		Object value = attributes.get(attributeName);
		return value == null ? defaultValue : String.valueOf(value);
	}

	/**
	 * Returns only the first child with the name; later children of the same name are reachable
	 * through elementIterator(String).
	 */
	public IElement element(String elementName) {
		for (IElement child : children) {
			if (child.getName().equals(elementName)) {
				return child;
			}
		}
		return null;
	}

	public Iterator<IElement> elementIterator() {
		return new ArrayList<>(children).iterator();
	}

	public Iterator<IElement> elementIterator(String elementName) {
		List<IElement> result = new ArrayList<>();
		for (IElement child : children) {
			if (child.getName().equals(elementName)) {
				result.add(child);
			}
		}
		return result.iterator();
	}

	/**
	 * The raw attribute value, which need not be a string.
	 */
	protected Object getAttributeObject(String attributeName) {
		return attributes.get(attributeName);
	}

	public String getName() {
		return name;
	}

	public IElement getParent() {
		return parent;
	}

	public String getText() {
		return text;
	}

	public boolean isIndexed() {
		return indexed;
	}

	public IElement newElement(String elementName) {
		return addElement(elementName, false);
	}

	public IElement newElementIndexed(String elementName) {
		return addElement(elementName, true);
	}

	/**
	 * Creates the same non-indexed child as newElement.
	 */
	public IElement newElementMapped(String elementName) {
		return addElement(elementName, false);
	}

	public void removeAttribute(String attributeName) {
		attributes.remove(attributeName);
	}

	/**
	 * Set an attribute to any object; null removes it.
	 */
	protected void setAttributeObject(String attributeName, Object value) {
		// Null removes the entry, so the map never holds a null value and attributeIterator never
		// yields one.
		if (value == null) {
			attributes.remove(attributeName);
		} else {
			attributes.put(attributeName, value);
		}
	}

	public void setAttributeValue(String attributeName, String value) {
		setAttributeObject(attributeName, value);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		// For example, an indexed element "a" with attribute x=1 prints as "<a {x=1} []>".
		return "<" + name + " " + attributes + (indexed ? " []" : "") + ">";
	}
}
