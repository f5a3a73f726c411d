package de.obvara.conversation.service.client.api;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * What the client has to do next, by type: "processing" (ask again), "redirect" (open
 * {@link #getUri()}), or one of the final stages "result" ({@link DtoResultStage}), "error"
 * ({@link #getError()}) and "cancel".
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true, defaultImpl = DtoReplyStage.class)
@JsonSubTypes({ @JsonSubTypes.Type(value = DtoResultStage.class, name = DtoReplyStage.TYPE_RESULT) })
public class DtoReplyStage {

	/**
	 * The failure of an error stage: code, message and HTTP like status.
	 */
	public static class Error {

		private String code;

		private String message;

		private int status;

		public Error() {
			super();
		}

		public Error(String code, String message, int status) {
			super();
			this.code = code;
			this.message = message;
			this.status = status;
		}

		public String getCode() {
			return code;
		}

		public String getMessage() {
			return message;
		}

		public int getStatus() {
			return status;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		@Override
		public String toString() {
			return code + ": " + message;
		}
	}

	public static final String TYPE_CANCEL = "cancel";
	public static final String TYPE_ERROR = "error";
	public static final String TYPE_PROCESSING = "processing";
	public static final String TYPE_REDIRECT = "redirect";
	public static final String TYPE_RESULT = "result";

	private String type;

	/** The page to open for a redirect stage. */
	private String uri;

	/** For a redirect: the user finishes the page elsewhere, no redirect back. */
	private boolean oob;

	/** For a redirect: the page belongs to the client's own user interface. */
	private boolean embedded;

	/** For a redirect into a window of its own: the window name and specs. */
	private String name;

	private String specs;

	/** For an error stage: what went wrong. */
	private Error error;

	public DtoReplyStage() {
		super();
	}

	public DtoReplyStage(String type) {
		super();
		this.type = type;
	}

	public Error getError() {
		return error;
	}

	public String getName() {
		return name;
	}

	public String getSpecs() {
		return specs;
	}

	public String getType() {
		return type;
	}

	public String getUri() {
		return uri;
	}

	public boolean isEmbedded() {
		return embedded;
	}

	/**
	 * <code>true</code> for the stages after which nothing more happens: result, error, cancel.
	 */
	@JsonIgnore
	public boolean isFinal() {
		return TYPE_RESULT.equals(type) || TYPE_ERROR.equals(type) || TYPE_CANCEL.equals(type);
	}

	public boolean isOob() {
		return oob;
	}

	public void setEmbedded(boolean embedded) {
		this.embedded = embedded;
	}

	public void setError(Error error) {
		this.error = error;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOob(boolean oob) {
		this.oob = oob;
	}

	public void setSpecs(String specs) {
		this.specs = specs;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	@Override
	public String toString() {
		return uri == null ? String.valueOf(type) : type + " " + uri;
	}

}
