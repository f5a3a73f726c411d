package de.obvara.ras;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * 
 * Error Dto for containing statuscode/message/exceptionclass.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorDto {

	/**
	 * Unknown JSON fields are ignored, so extra fields in an error body still parse; statusCode
	 * stays 0 when the body has none.
	 */
	private int statusCode;
	private String message;
	private String exceptionClass;
	private List<ObjectError> errors;

	
	/**
	 * @return the errors
	 */
	public List<ObjectError> getErrors() {
		return errors;
	}

	/**
	 * @return the exceptionClass
	 */
	public String getExceptionClass() {
		return exceptionClass;
	}

	/**
	 * message.
	 */
	public String getMessage() {
		return message;
	}

	
	/**
	 * @return the statusCode
	 */
	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * @param errors the errors to set
	 */
	public void setErrors(List<ObjectError> errors) {
		this.errors = errors;
	}

	/**
	 * @param exceptionClass the exceptionClass to set
	 */
	public void setExceptionClass(String exceptionClass) {
		this.exceptionClass = exceptionClass;
	}

	/**
	 * 
	 * @param message message.
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	
	
	/**
	 * @param statusCode the statusCode to set
	 */
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	@Override
	public String toString()  {
	  // RasClient falls back to this text as the error message when message is null, so every
	  // field is printed here.
	  StringBuilder sb = new StringBuilder();
	  sb.append("class ObjectError {\n");
	  sb.append("    statusCode: ").append(RasUtils.toIndentedString(statusCode)).append("\n");
	  sb.append("    message: ").append(RasUtils.toIndentedString(message)).append("\n");
	  sb.append("    exceptionClass: ").append(RasUtils.toIndentedString(exceptionClass)).append("\n");
	  sb.append("    errors: ").append(RasUtils.toIndentedString(errors)).append("\n");
	  sb.append("}");
	  return sb.toString();
	}
	
}
