package de.obvara.cloudsuite.gears.repository.impl;

import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;

/**
 * An item of a {@link FileRepository}: a document or a folder, with its metadata (the name it
 * was given) and free properties.
 */
public abstract class RepositoryItem implements TransportDocument.ILocatorSource {

	/**
	 * What the repository knows about an item besides its content.
	 */
	public static class Metadata {

		private String name;

		private boolean encrypted;

		public String getName() {
			return name;
		}

		public boolean isEncrypted() {
			return encrypted;
		}

		public void setEncrypted(boolean encrypted) {
			this.encrypted = encrypted;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * The free properties of an item (passed on to clients with its transport document).
	 */
	public static class Properties {

		private final IArgs properties;

		public Properties(IArgs properties) {
			this.properties = properties == null ? Args.create() : properties;
		}

		public IArgs getProperties() {
			return properties;
		}
	}

	private final FileRepository repository;

	private final String path;

	protected RepositoryItem(FileRepository repository, String path) {
		this.repository = repository;
		this.path = path;
	}

	public abstract void delete() throws IOException;

	/**
	 * The locator of the item; its URI is the item's handle.
	 */
	@Override
	public abstract ILocator getLocator();

	public Metadata getMetadata() {
		return repository.readMetadata(this);
	}

	/**
	 * The folder this item is in; <code>null</code> for the root.
	 */
	public RepositoryFolder getParent() {
		if (isRoot()) {
			return null;
		}
		int index = path.lastIndexOf('/');
		return new RepositoryFolder(repository, index < 0 ? "" : path.substring(0, index));
	}

	/**
	 * The path relative to the root, "" for the root.
	 */
	public String getPath() {
		return path;
	}

	public Properties getProperties() {
		return new Properties(repository.readProperties(this));
	}

	public FileRepository getRepository() {
		return repository;
	}

	public boolean isRoot() {
		return path.isEmpty();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + path;
	}

}
