package de.obvara.cloudsuite.gears.repository.impl;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;

/**
 * A document of the repository. The content of an encrypted document (see
 * {@link RepositoryTools#encrypt(RepositoryDocument, javax.crypto.SecretKey, javax.crypto.SecretKey)})
 * is read with the key of the current restricted identification
 * ({@link RestrictedIdentificationProvider}).
 */
public class RepositoryDocument extends RepositoryItem {

	/**
	 * The property holding the content type the document was imported with.
	 */
	public static final String PROP_CONTENTTYPE = "contentType";

	public RepositoryDocument(FileRepository repository, String path) {
		super(repository, path);
	}

	@Override
	public void delete() throws IOException {
		getRepository().delete(this);
	}

	/**
	 * The stored content as it is (encrypted for an encrypted document).
	 */
	public ILocator getContentLocator() {
		return getRepository().getFile(this);
	}

	@Override
	public ILocator getLocator() {
		ILocator content = getContentLocator();
		if (getMetadata().isEncrypted()) {
			try {
				byte[] plain = RepositoryTools.decrypt(this, RestrictedIdentificationProvider.getKey());
				content = new ByteArrayLocator(plain, content.getName());
			} catch (Exception e) {
				throw new IllegalStateException("cannot decrypt repository document " + getPath(), e);
			}
		}
		return new RepositoryLocator(content, RepositoryTools.toUri(this), getMetadata().getName(),
				ArgTools.getString(getProperties().getProperties(), PROP_CONTENTTYPE, null));
	}

}
