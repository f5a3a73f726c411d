package de.obvara.tools.observation.api;

import de.obvara.tools.message.IMessage;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Something noteworthy the application observed (it started, a flow step finished), from a named
 * source, with a message and properties. {@link #publish()} records it in the log
 * "observation.&lt;source&gt;" at INFO.
 */
public class Observation {

	/**
	 * Collects the parts of an {@link Observation}.
	 */
	static public class Builder {

		private IMessage message;

		private final Map<String, Object> properties = new LinkedHashMap<>();

		private String source;

		protected Builder() {
		}

		public Observation build() {
			return new Observation(source, message, properties);
		}

		public Builder message(IMessage message) {
			this.message = message;
			return this;
		}

		public Builder put(String key, Object value) {
			properties.put(key, value);
			return this;
		}

		public Builder source(String source) {
			this.source = source;
			return this;
		}
	}

	static public Builder builder() {
		return new Builder();
	}

	private final IMessage message;

	private final Map<String, Object> properties;

	private final String source;

	protected Observation(String source, IMessage message, Map<String, Object> properties) {
		this.source = source == null ? "unknown" : source;
		this.message = message;
		this.properties = Collections.unmodifiableMap(new LinkedHashMap<>(properties));
	}

	public IMessage getMessage() {
		return message;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public String getSource() {
		return source;
	}

	public void publish() {
		Logger log = LoggerFactory.getLogger("observation." + source);
		if (log.isInfoEnabled()) {
			log.info("{} {}", message == null ? "" : message.getString(), properties);
		}
	}

}
