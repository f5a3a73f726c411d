package de.obvara.tools.jackson;

/**
 * A value together with the name of its type, for values whose type the receiver cannot infer
 * from the JSON alone.
 */
public class DtoTypedObject {

	private String type;

	private Object value;

	public DtoTypedObject() {
		super();
	}

	public DtoTypedObject(String type, Object value) {
		super();
		this.type = type;
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
