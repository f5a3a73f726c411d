package de.obvara.tools.tlv.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * An ordered list of TLV elements, such as the content of a constructed element.
 */
public class TlvTemplate implements Iterable<TlvElement> {

	private final List<TlvElement> elements = new ArrayList<>();

	/**
	 * An empty template.
	 */
	public TlvTemplate() {
		super();
	}

	/**
	 * A template of all elements read from in up to its end.
	 * 
	 * @throws IllegalArgumentException
	 *             if the input is not a sequence of TLV elements.
	 */
	public TlvTemplate(TlvInputStream in) {
		super();
		try {
			TlvElement element;
			while ((element = in.readElement()) != null) {
				elements.add(element);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("no TLV template: " + e.getMessage(), e);
		}
	}

	public void addElement(TlvElement element) {
		elements.add(element);
	}

	/**
	 * The element at index, or null if there is none.
	 */
	public TlvElement getElementAt(int index) {
		if (index < 0 || index >= elements.size()) {
			return null;
		}
		return elements.get(index);
	}

	/**
	 * The first element with the tag, or null.
	 */
	public TlvElement getElementTagged(int identifier) {
		for (TlvElement element : elements) {
			if (element.getIdentifier() == identifier) {
				return element;
			}
		}
		return null;
	}

	/**
	 * The encodings of all elements, one after the other.
	 */
	public byte[] getEncoded() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (TlvElement element : elements) {
			out.writeBytes(element.getEncoded());
		}
		return out.toByteArray();
	}

	@Override
	public Iterator<TlvElement> iterator() {
		return elements.iterator();
	}

	/**
	 * The elements with the tag, in order.
	 */
	public Iterator<TlvElement> iteratorTagged(int identifier) {
		return elements.stream().filter(e -> e.getIdentifier() == identifier)
				.collect(Collectors.toList()).iterator();
	}
}
