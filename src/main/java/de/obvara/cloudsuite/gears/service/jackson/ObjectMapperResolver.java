package de.obvara.cloudsuite.gears.service.jackson;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.obvara.cloudsuite.gears.repository.api.IRepository;

import jakarta.ws.rs.ext.ContextResolver;
import jakarta.ws.rs.ext.Provider;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Gives JAX-RS the services' object mapper (see {@link JacksonMapperTools}), linked to the
 * repository bean if there is one.
 */
@Provider
public class ObjectMapperResolver implements ContextResolver<ObjectMapper> {

	@Autowired(required = false)
	private IRepository repository;

	private volatile ObjectMapper mapper;

	@Override
	public ObjectMapper getContext(Class<?> type) {
		if (mapper == null) {
			synchronized (this) {
				if (mapper == null) {
					mapper = JacksonMapperTools.createObjectMapper(repository);
				}
			}
		}
		return mapper;
	}

	public void setRepository(IRepository repository) {
		this.repository = repository;
		this.mapper = null;
	}

}
