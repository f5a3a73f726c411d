package de.obvara.cloudsuite.gears.core.service.common.api;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.obvara.cloudsuite.gears.core.service.common.jackson.LocatorContentSerializer;
import de.obvara.cloudsuite.gears.core.service.common.jackson.TransportDocumentLocatorDeserializer;
import de.obvara.cloudsuite.gears.repository.api.IRepository;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryTools;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorFactory;

import java.io.IOException;
import java.net.URI;

/**
 * A document exchanged with a client: either its content (base64 in JSON) or a handle to a
 * document in the server's repository. {@link #getLocator()} gives the content, or for a link
 * the repository document it refers to (once resolved by the server), else a locator for the
 * handle's URI.
 */
public class TransportDocument extends TransportItem {

	/**
	 * Builds a transport document with content.
	 */
	public static class Builder {

		private final TransportDocument document = new TransportDocument();

		public TransportDocument build() {
			return document;
		}

		public Builder content(ILocator content) {
			document.setContent(content);
			return this;
		}

		public Builder contentType(String contentType) {
			document.setContentType(contentType);
			return this;
		}

		public Builder handle(ILocator locator) {
			document.setHandle(locator);
			return this;
		}

		public Builder name(String name) {
			document.setName(name);
			return this;
		}

		public Builder property(String name, Object value) {
			document.setProperty(name, value);
			return this;
		}
	}

	public static Builder builder() {
		return new Builder();
	}

	private ILocator content;

	/** The repository item this document stands for, once the server resolved or imported it. */
	private Object repositoryItem;

	/** The repository the document was read for (resolved on demand). */
	private Object repository;

	/** The repository item was created from this document's content. */
	private boolean imported;

	@JsonProperty("content")
	@JsonSerialize(using = LocatorContentSerializer.class)
	public ILocator getContent() {
		return content;
	}

	/**
	 * The content, else the resolved repository item's locator, else a locator for the handle.
	 * Content read from JSON is seen under the document's name, whose extension tells its type.
	 */
	@JsonIgnore
	public ILocator getLocator() {
		if (content instanceof ByteArrayLocator && getName() != null
				&& TransportDocumentLocatorDeserializer.NAME_CONTENT.equals(content.getName())) {
			return new ByteArrayLocator(((ByteArrayLocator) content).getBytes(), getName());
		}
		if (content != null) {
			return content;
		}
		if (repositoryItem == null && repository instanceof IRepository && getHandle() != null) {
			try {
				repositoryItem = RepositoryTools.resolveUri((IRepository) repository, getHandle());
			} catch (IOException e) {
				throw new IllegalArgumentException("cannot resolve handle '" + getHandle() + "'", e);
			}
		}
		if (repositoryItem instanceof ILocatorSource) {
			return ((ILocatorSource) repositoryItem).getLocator();
		}
		if (getHandle() != null) {
			try {
				return LocatorFactory.get().createLocator(URI.create(getHandle()).toString());
			} catch (IOException e) {
				throw new IllegalArgumentException("invalid handle '" + getHandle() + "'", e);
			}
		}
		return null;
	}

	@JsonIgnore
	public Object getRepository() {
		return repository;
	}

	@JsonIgnore
	public Object getRepositoryItem() {
		return repositoryItem;
	}

	@JsonIgnore
	public boolean isImported() {
		return imported;
	}

	/**
	 * Sets the content; the name is taken from the locator unless one is set.
	 */
	@JsonProperty("content")
	@JsonDeserialize(using = TransportDocumentLocatorDeserializer.class)
	public void setContent(ILocator content) {
		this.content = content;
		if (content != null && getName() == null) {
			setName(content.getName());
		}
	}

	@JsonIgnore
	public void setImported(boolean imported) {
		this.imported = imported;
	}

	@JsonIgnore
	public void setRepository(Object repository) {
		this.repository = repository;
	}

	@JsonIgnore
	public void setRepositoryItem(Object repositoryItem) {
		this.repositoryItem = repositoryItem;
	}

	/**
	 * Something that has a locator (the repository items).
	 */
	public interface ILocatorSource {
		public ILocator getLocator();
	}

}
