/*
 * Holds the repository and the list of repository document states that a flow works on. It turns
 * those states into transport documents, and looks them up again by handle, by link, by name or by
 * path. The states list is set from outside through setRepoDocStates, and every lookup reads it.
 * Only createDefaultLabel and dispose check the list for null, so it must be set before any lookup
 * or transport-document call. On dispose, the documents marked as imported are deleted, followed
 * by the last non-root parent folder seen among them.
 */
package de.obvara.cloudsuite.gears.flow.common;

import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.core.service.common.impl.RepositoryDocumentState;
import de.obvara.cloudsuite.gears.repository.api.IRepository;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryDocument;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryFolder;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryItem;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryTools;
import de.obvara.cloudsuite.gears.service.jackson.JacksonTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

import jakarta.ws.rs.InternalServerErrorException;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A flow based on a document hosted in a repository.
 * 
 */
public abstract class RepositoryBasedFlow extends CoreFlow {
	private static final Logger Log = LoggerFactory
		.getLogger(RepositoryBasedFlow.class);

	public static final String ATTR_CS_VIEWED = "cs.viewed";
	/**
	 * Key in a document's args whose value is the repository URI that resolveRepoDocState(IArgs)
	 * matches.
	 */
	public static final String ARG_HANDLE = "handle";
	public static final String ATTR_CS_SIGNED = "cs.signed";

	private final IRepository repository;

	/**
	 * Stays null until setRepoDocStates is called, and the lookups and transport builders iterate
	 * it directly.
	 */
	private List<RepositoryDocumentState> repoDocStates;

	public RepositoryBasedFlow(IRepository repository) {
		super();
		this.repository = repository;
	}

	@Override
	protected String createDefaultLabel() {
		// An unset or empty list gives an empty label; otherwise the label is the metadata name of
		// the first document in list order.
		if (getRepoDocStates() == null || getRepoDocStates().isEmpty()) {
			return "";
		}
		RepositoryDocument repoDoc = getRepoDocStates().iterator().next()
			.getRepoDoc();
		return repoDoc.getMetadata().getName();
	}

	public TransportDocument createTransportDoc(
		RepositoryDocumentState repoDocState) {
		if (repoDocState == null) {
			return null;
		}

		// Copies the document's properties into the transport document, sets its handle to the
		// document's locator, and attaches the repository document itself through JacksonTools.
		TransportDocument transportDoc = new TransportDocument();
		IArgs properties = repoDocState.getRepoDoc().getProperties()
			.getProperties();
		transportDoc.addProperties(properties);
		transportDoc.setHandle(repoDocState.getRepoDoc().getLocator());
		JacksonTools.setRepositoryItem(transportDoc, repoDocState.getRepoDoc());
		return transportDoc;
	}

	/**
	 * Builds one transport document per state, in list order; a null state yields a null entry,
	 * which stays in the list.
	 */
	public List<TransportDocument> createTransportDocAll() {
		List<TransportDocument> transportList = new ArrayList<TransportDocument>();
		for (RepositoryDocumentState itemState : getRepoDocStates()) {
			transportList.add(createTransportDoc(itemState));
		}
		return transportList;
	}

	/**
	 * Returns null on an empty list instead of throwing.
	 */
	public TransportDocument createTransportDocFirst() {
		Iterator iterator = getRepoDocStates().iterator();
		if (iterator.hasNext()) {
			RepositoryDocumentState itemState = (RepositoryDocumentState) iterator
				.next();
			return createTransportDoc(itemState);
		}
		return null;
	}

	@Override
	public void dispose() {
		// The superclass disposal runs first, and then the documents this flow imported are
		// removed; each failure is only logged, so the remaining deletions still run.
		super.dispose();
		if (getRepoDocStates() != null) {
			RepositoryFolder importFolder = null;
			for (RepositoryDocumentState repoDocState : getRepoDocStates()) {
				if (repoDocState.isImported()) {
					RepositoryDocument importDoc = repoDocState.getRepoDoc();
					try {
						// Only a non-root parent is remembered, so the root folder is never passed
						// to the folder deletion below. With several imported documents, the
						// parent of the last one in the list is the folder that gets deleted.
						if (!importDoc.getParent().isRoot()) {
							importFolder = importDoc.getParent();
						}
						importDoc.delete();
					} catch (Exception e) {
						Log.warn("{} failed to dispose imported item {}", this,
							importDoc.getPath());
					}
				}
			}
			// The folder is deleted once, after its documents are gone; it stays null when no
			// imported document had a non-root parent.
			if (importFolder != null) {
				try {
					importFolder.delete();
				} catch (Exception e) {
					Log.warn("{} failed to dispose import folder {}", this,
						importFolder.getPath());
				}
			}
		}
	}

	public List<RepositoryDocumentState> getRepoDocStates() {
		return repoDocStates;
	}

	public IRepository getRepository() {
		return repository;
	}

	/**
	 * @return true, if more than one document should be supported
	 */
	public abstract boolean isMultiDocumentSupport();

	public RepositoryDocumentState resolveRepoDocState(IArgs document) {
		if (document == null) {
			return null;
		}
		// A document without a handle raises InternalServerErrorException; a null document gives
		// null.
		String uri = ArgTools.getString(document, ARG_HANDLE, null);
		if (uri == null) {
			throw new InternalServerErrorException("missing repository reference");
		}
		return resolveRepoDocStateByUri(uri);
	}

	public RepositoryDocumentState resolveRepoDocState(TransportDocument document) {
		if (document == null) {
			return null;
		}
		// Only a link carries a locator, and the locator's URI string goes through the same path
		// match that handles use.
		if (!document.isLink()) {
			throw new IllegalArgumentException("need a link");
		}
		ILocator locator = document.getLocator();
		return resolveRepoDocStateByUri(locator.toURI().toString());
	}

	public RepositoryDocumentState resolveRepoDocStateByName(String name) {
		for (RepositoryDocumentState itemState : getRepoDocStates()) {
			// Compares the exact locator name; the first match wins, and no match raises
			// InternalServerErrorException naming the requested name.
			if (itemState.getRepoDoc().getLocator().getName().equals(name)) {
				return itemState;
			}
		}
		throw new InternalServerErrorException(
			"invalid repository document name '" + name + "'");
	}

	public RepositoryDocumentState resolveRepoDocStateByUri(String uri) {
		// URI.create throws IllegalArgumentException on malformed input. Only the path is
		// compared, minus one leading slash: for example 'repo:/docs/a.pdf' has path '/docs/a.pdf'
		// and matches a state whose repository path is 'docs/a.pdf'.
		URI validatedUri = URI.create(uri);

		String requestedPath = validatedUri.getPath();
		if (requestedPath.startsWith("/")) {
			requestedPath = requestedPath.substring(1);
		}
		for (RepositoryDocumentState itemState : getRepoDocStates()) {
			if (itemState.getRepoPath().equals(requestedPath))
				return itemState;
		}
		throw new InternalServerErrorException("invalid repository reference '"
			+ requestedPath + "'");
	}

	protected RepositoryItem resolveRepoUri(String uri) {
		// Rethrows the checked IOException as an InternalServerErrorException that carries the URI
		// and the cause.
		try {
			return RepositoryTools.resolveUri(getRepository(), uri);
		} catch (IOException e) {
			throw new InternalServerErrorException(
				"failed read repository data '" + uri + "'", e);
		}
	}

	public void setRepoDocStates(List<RepositoryDocumentState> repoLinks) {
		// Keeps the caller's list reference without copying it.
		this.repoDocStates = repoLinks;
	}
}
