/*
 * Holds one entry of an error body that Jackson reads from JSON through the setters, and prints it
 * for logs via toString.
 */
package de.obvara.ras;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One error of a RAS error body: the object and field it concerns and its message.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ObjectError {

	/**
	 * A field absent from the JSON stays null; because of ignoreUnknown, properties the class
	 * lacks are skipped instead of failing the read.
	 */
	private String objectName;
	private String field;
	private String message;

	public String getField() {
		return field;
	}

	public String getMessage() {
		return message;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setField(String field) {
		this.field = field;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class ObjectError {\n");
		sb.append("    objectName: ").append(RasUtils.toIndentedString(objectName)).append("\n");
		sb.append("    field: ").append(RasUtils.toIndentedString(field)).append("\n");
		// RasUtils indents multi-line messages so they nest under the field.
		sb.append("    message: ").append(RasUtils.toIndentedString(message)).append("\n");
		sb.append("}");
		return sb.toString();
	}
}
