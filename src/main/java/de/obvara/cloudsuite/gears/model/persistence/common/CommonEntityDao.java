package de.obvara.cloudsuite.gears.model.persistence.common;

import java.io.IOException;

import org.springframework.core.convert.converter.Converter;

/**
 * The base of the entity lookups: an item is looked up by key, which an optional key converter
 * turns into the form the lookup understands first.
 *
 * @param <T>
 *            the entity type
 */
public abstract class CommonEntityDao<T> {

	private Converter<Object, Object> keyConverter;

	public Converter<Object, Object> getKeyConverter() {
		return keyConverter;
	}

	/**
	 * The item for <code>key</code>; <code>null</code> if there is none.
	 */
	public abstract T lookupItem(Object key) throws IOException;

	public void setKeyConverter(Converter<Object, Object> keyConverter) {
		this.keyConverter = keyConverter;
	}

}
