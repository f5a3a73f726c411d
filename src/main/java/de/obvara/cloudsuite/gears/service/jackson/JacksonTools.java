package de.obvara.cloudsuite.gears.service.jackson;

import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.repository.api.IRepository;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryDocument;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryItem;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.io.IOException;

/**
 * Links transport documents to the repository: a document read by a service knows its
 * repository, and once resolved the repository document it stands for.
 */
public class JacksonTools {

	public static IRepository getRepository(TransportDocument document) {
		return (IRepository) document.getRepository();
	}

	public static RepositoryItem getRepositoryItem(TransportDocument document) {
		return (RepositoryItem) document.getRepositoryItem();
	}

	/**
	 * The repository document <code>document</code> stands for. Content is imported into the
	 * repository (once) and the document marked imported; a handle is looked up.
	 *
	 * @throws IllegalArgumentException
	 *             if the document is not linked to a repository, the handle is unknown or does not
	 *             name a document
	 */
	public static RepositoryDocument resolveRepositoryDocument(TransportDocument document) throws IOException {
		Object item = document.getRepositoryItem();
		if (item == null) {
			IRepository repository = getRepository(document);
			if (repository == null) {
				throw new IllegalArgumentException("document '" + document.getName() + "' has no repository");
			}
			if (document.getContent() != null) {
				// the declared content type stays with the document (its locator's content type)
				IArgs properties = document.getContentType() == null ? null
						: Args.createNamed(RepositoryDocument.PROP_CONTENTTYPE, document.getContentType());
				item = repository.importDocument(document.getName(), document.getContent(), properties);
				document.setImported(true);
			} else if (document.isLink()) {
				item = RepositoryTools.resolveUri(repository, document.getHandle());
				if (item == null) {
					throw new IllegalArgumentException("unknown handle '" + document.getHandle() + "'");
				}
			} else {
				throw new IllegalArgumentException("document '" + document.getName() + "' has neither content nor handle");
			}
			document.setRepositoryItem(item);
		}
		if (!(item instanceof RepositoryDocument)) {
			throw new IllegalArgumentException("not a document: " + document.getHandle());
		}
		return (RepositoryDocument) item;
	}

	public static void setRepository(TransportDocument document, IRepository repository) {
		document.setRepository(repository);
	}

	public static void setRepositoryItem(TransportDocument document, RepositoryItem item) {
		document.setRepositoryItem(item);
	}

	private JacksonTools() {
	}

}
