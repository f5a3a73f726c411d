package de.obvara.tools.jaxrs.exception;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The JSON body of a failed service call: <code>{"error":{"code":..,"message":..}}</code>.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseError {

	private DtoError error;

	public ResponseError() {
		super();
	}

	public DtoError getError() {
		return error;
	}

	public void setError(DtoError error) {
		this.error = error;
	}

	@Override
	public String toString() {
		return "ResponseError[" + error + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
