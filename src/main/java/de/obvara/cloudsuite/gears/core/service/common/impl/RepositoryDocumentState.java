package de.obvara.cloudsuite.gears.core.service.common.impl;

import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryDocument;
import de.obvara.cloudsuite.gears.service.jackson.JacksonTools;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A repository document a flow works on, with the flow's state of it (free attributes such as
 * "cs.signed") and whether it was imported for the flow (from a request's content) rather than
 * referred to by handle. Imported documents are deleted when the flow is disposed.
 */
public class RepositoryDocumentState {

	/**
	 * The state of the repository document that <code>document</code> stands for. The document
	 * must have been read by the service's object mapper (see
	 * {@link de.obvara.cloudsuite.gears.service.jackson.JacksonMapperTools}), which links it to the
	 * repository; content is imported into the repository here.
	 *
	 * @throws IllegalArgumentException
	 *             if the document is not linked to a repository or its handle is unknown
	 */
	public static RepositoryDocumentState create(TransportDocument document) {
		try {
			RepositoryDocument repoDoc = JacksonTools.resolveRepositoryDocument(document);
			return new RepositoryDocumentState(repoDoc, document.isImported());
		} catch (IOException e) {
			throw new IllegalArgumentException("cannot store document '" + document.getName() + "'", e);
		}
	}

	private final RepositoryDocument repoDoc;

	private final boolean imported;

	private final Map<String, Object> attributes = new ConcurrentHashMap<>();

	public RepositoryDocumentState(RepositoryDocument repoDoc, boolean imported) {
		this.repoDoc = repoDoc;
		this.imported = imported;
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public RepositoryDocument getRepoDoc() {
		return repoDoc;
	}

	/**
	 * The repository path of the document (without leading "/").
	 */
	public String getRepoPath() {
		return repoDoc.getPath();
	}

	public boolean isImported() {
		return imported;
	}

	/**
	 * Sets (or with null removes) an attribute.
	 */
	public void setAttribute(String name, Object value) {
		if (value == null) {
			attributes.remove(name);
		} else {
			attributes.put(name, value);
		}
	}

	@Override
	public String toString() {
		return "state of " + repoDoc + (imported ? " (imported)" : "");
	}

}
