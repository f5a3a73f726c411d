package de.obvara.document.aspect;

import de.obvara.document.aspect.type.common.AdditionalPropertiesAspectType;
import de.obvara.document.aspect.type.common.BasicPropertiesAspectType;
import de.obvara.document.aspect.type.rendering.DocumentRenderingAspectType;
import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.IArgs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * The aspect types and aspect providers known to the application: the types given as beans
 * (else the built-in basic properties, additional properties and document rendering types) and
 * the providers given as beans or registered. An aspect is made by the first provider of its
 * type that supports the document.
 */
public class AspectEnvironment {

	private final Map<String, IAspectType> types = new LinkedHashMap<>();

	private final List<IAspectProvider> providers = new ArrayList<>();

	public AspectEnvironment() {
		registerAspectType(new BasicPropertiesAspectType());
		registerAspectType(new AdditionalPropertiesAspectType());
		registerAspectType(new DocumentRenderingAspectType());
	}

	/**
	 * The aspect of <code>type</code> for <code>document</code>.
	 *
	 * @throws IllegalArgumentException
	 *             if no provider supports the document
	 */
	public IAspect getAspect(IAspectType type, IDocument document, IArgs args) {
		for (IAspectProvider provider : getProviders()) {
			if (provider.getType().getId().equals(type.getId()) && provider.supports(document)) {
				return provider.getAspect(document, args);
			}
		}
		throw new IllegalArgumentException("no provider of " + type.getId() + " for " + document);
	}

	/**
	 * The aspect type <code>id</code>.
	 *
	 * @throws IllegalArgumentException
	 *             for an unknown id
	 */
	public synchronized IAspectType getAspectType(String id) {
		IAspectType result = types.get(id);
		if (result == null) {
			throw new IllegalArgumentException("unknown aspect type '" + id + "'");
		}
		return result;
	}

	public synchronized List<IAspectProvider> getProviders() {
		return new ArrayList<>(providers);
	}

	public synchronized void registerAspectType(IAspectType type) {
		types.put(type.getId(), type);
	}

	public synchronized void registerProvider(IAspectProvider provider) {
		providers.add(provider);
		types.putIfAbsent(provider.getType().getId(), provider.getType());
	}

	@Autowired(required = false)
	public void setAspectTypes(List<IAspectType> aspectTypes) {
		aspectTypes.forEach(this::registerAspectType);
	}

	@Autowired(required = false)
	public void setProviders(List<IAspectProvider> aspectProviders) {
		aspectProviders.forEach(this::registerProvider);
	}

}
