package de.obvara.tools.infoset;

import java.util.Iterator;

/**
 * A node of the infoset: a named element with attributes, child elements and text.
 * <p>
 * An element is either "mapped" (children and attributes addressed by name, like an XML element
 * or a JSON object) or "indexed" (children in order, like a JSON array).
 */
public interface IElement {

	/**
	 * The value of the attribute <code>name</code> as a string, or <code>defaultValue</code> if
	 * there is none.
	 */
	public String attributeValue(String name, String defaultValue);

	/**
	 * The attributes of this element, in their order.
	 */
	public Iterator<IAttribute> attributeIterator();

	/**
	 * The first child element named <code>name</code>, or null.
	 */
	public IElement element(String name);

	/**
	 * All child elements, in their order.
	 */
	public Iterator<IElement> elementIterator();

	/**
	 * The child elements named <code>name</code>, in their order.
	 */
	public Iterator<IElement> elementIterator(String name);

	public String getName();

	public IElement getParent();

	/**
	 * The text content of this element (not of its children), or null.
	 */
	public String getText();

	/**
	 * <code>true</code> if the children of this element form a list rather than a map.
	 */
	public boolean isIndexed();

	/**
	 * Append a new (mapped) child element.
	 */
	public IElement newElement(String name);

	/**
	 * Append a new child element holding a list of children.
	 */
	public IElement newElementIndexed(String name);

	/**
	 * Append a new child element holding named children and attributes.
	 */
	public IElement newElementMapped(String name);

	public void removeAttribute(String name);

	/**
	 * Set the attribute <code>name</code>; a null value removes it.
	 */
	public void setAttributeValue(String name, String value);

	public void setName(String name);

	public void setText(String text);
}
