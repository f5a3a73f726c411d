package de.obvara.cloudsuite.gears.repository.impl;

import de.obvara.tools.locator.ILocator;

import java.io.IOException;

/**
 * A folder of the repository.
 */
public class RepositoryFolder extends RepositoryItem {

	public RepositoryFolder(FileRepository repository, String path) {
		super(repository, path);
	}

	/**
	 * Deletes the folder with everything in it; the root is not deleted.
	 */
	@Override
	public void delete() throws IOException {
		if (isRoot()) {
			throw new IOException("the repository root can not be deleted");
		}
		getRepository().delete(this);
	}

	@Override
	public ILocator getLocator() {
		return new RepositoryLocator(getRepository().getFile(this), RepositoryTools.toUri(this), getMetadata().getName(), null);
	}

}
