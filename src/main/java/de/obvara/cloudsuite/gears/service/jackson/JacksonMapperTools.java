/*
 * Builds the services' Jackson mapper and ties transport documents to a repository while they are
 * read. A bean deserializer modifier wraps the deserializer of every type assignable to
 * TransportDocument in TransportDocumentDeserializer. That wrapper lets the original deserializer
 * build the object and then stores the repository on it, which resolveRepositoryDocument later
 * needs to import content or look up a handle. With a null repository the wrapper still runs but
 * links nothing.
 */
package de.obvara.cloudsuite.gears.service.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.deser.BeanDeserializerModifier;
import com.fasterxml.jackson.databind.deser.std.DelegatingDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;

import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.core.service.common.jackson.ArgsDeserializer;
import de.obvara.cloudsuite.gears.core.service.common.jackson.ArgsSerializer;
import de.obvara.cloudsuite.gears.repository.api.IRepository;
import de.obvara.tools.functor.IArgs;
import de.obvara.widget.json.WidgetModule;

import java.io.IOException;

/**
 * Creates the object mappers of the services: args are read and written as JSON objects, widget
 * definitions by the {@link WidgetModule}, unknown properties are ignored, answers without
 * properties are written as empty objects and every transport document read is linked to the repository (see
 * {@link JacksonTools#resolveRepositoryDocument(TransportDocument)}).
 */
public class JacksonMapperTools {

	/**
	 * Links each transport document read to a repository.
	 */
	static class TransportDocumentDeserializer extends DelegatingDeserializer {

		private static final long serialVersionUID = 1L;

		/**
		 * May be null; then documents stay unlinked and resolving them fails with the "has no
		 * repository" error.
		 */
		private final IRepository repository;

		TransportDocumentDeserializer(JsonDeserializer<?> delegate, IRepository repository) {
			super(delegate);
			this.repository = repository;
		}

		@Override
		public Object deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
			Object result = super.deserialize(p, ctxt);
			if (result instanceof TransportDocument && repository != null) {
				JacksonTools.setRepository((TransportDocument) result, repository);
			}
			return result;
		}

		@Override
		protected JsonDeserializer<?> newDelegatingInstance(JsonDeserializer<?> newDelegatee) {
			return new TransportDocumentDeserializer(newDelegatee, repository);
		}
	}

	/**
	 * Each call builds a new mapper; ObjectMapperResolver calls it once and caches the result
	 * until its repository is set again.
	 */
	public static ObjectMapper createObjectMapper(IRepository repository) {
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
		SimpleModule module = new SimpleModule("gears");
		module.addSerializer(IArgs.class, new ArgsSerializer());
		module.addDeserializer(IArgs.class, new ArgsDeserializer());
		module.setDeserializerModifier(new BeanDeserializerModifier() {
			@Override
			public JsonDeserializer<?> modifyDeserializer(DeserializationConfig config, BeanDescription beanDesc,
					JsonDeserializer<?> deserializer) {
				// isAssignableFrom also matches subclasses of TransportDocument, so each of them
				// gets its own wrapped deserializer; other types keep theirs unchanged.
				if (TransportDocument.class.isAssignableFrom(beanDesc.getBeanClass())) {
					return new TransportDocumentDeserializer(deserializer, repository);
				}
				return deserializer;
			}
		});
		mapper.registerModule(module);
		mapper.registerModule(new WidgetModule());
		return mapper;
	}

	private JacksonMapperTools() {
	}

}
