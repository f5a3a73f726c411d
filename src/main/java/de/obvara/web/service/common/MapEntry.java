package de.obvara.web.service.common;

import de.obvara.tools.functor.IArgs.IBinding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * One argument of a {@link Map}: a name (null for a positional argument) and a value. An entry
 * whose value is {@link Map#UNDEFINED} is declared but has no value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class MapEntry implements IBinding {

	@XmlElement(name = "name")
	private String name;

	@XmlElement(name = "value")
	private Object value;

	public MapEntry() {
		super();
	}

	public MapEntry(String name, Object value) {
		super();
		this.name = name;
		setValue(value);
	}

	public String getName() {
		return name;
	}

	/**
	 * The value, or null when the entry is undefined.
	 */
	public Object getValue() {
		return value == Map.UNDEFINED ? null : value;
	}

	/**
	 * False after {@link Map#declare(String)} without a value and after undefine.
	 */
	public boolean isDefined() {
		return value != Map.UNDEFINED;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
