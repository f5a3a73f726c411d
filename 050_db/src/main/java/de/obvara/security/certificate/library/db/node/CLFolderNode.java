/*
 * Presents a persisted CLFolder as a library container node whose children are loaded from the
 * database on each request. Child order is kept in each CLItem's stored index: addChild passes a
 * position to the folder model, removeChild closes the gap by shifting later siblings down, and
 * sort renumbers all children from zero. Child nodes come from CLLeafNode.create, which also
 * builds folder nodes. The factory methods persist new items through the provider's EntityManager
 * before wrapping them.
 */
package de.obvara.security.certificate.library.db.node;

import de.obvara.security.certificate.library.db.model.CLCertificate;
import de.obvara.security.certificate.library.db.model.CLFolder;
import de.obvara.security.certificate.library.db.model.CLItem;
import de.obvara.security.certificate.library.db.model.CLKey;
import de.obvara.security.certificate.library.node.CommonCertificateLibraryContainerNode;
import de.obvara.security.certificate.library.node.ICertificateLibraryCertificateNode;
import de.obvara.security.certificate.library.node.ICertificateLibraryContainerNode;
import de.obvara.security.certificate.library.node.ICertificateLibraryNode;
import de.obvara.security.certificate.library.node.ICertificateLibraryNodeFactory;
import de.obvara.security.certificate.library.node.ICertificateLibraryNodeProvider;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;
import de.obvara.security.virtualkeystore.db.DBKeyStoreCertificateEntry;
import de.obvara.security.virtualkeystore.db.DBKeyStoreIDEntry;
import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.monitor.IMonitor;
import de.obvara.tools.monitor.MonitorTools;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CLFolderNode extends CommonCertificateLibraryContainerNode
		implements ICertificateLibraryContainerNode,
		ICertificateLibraryNodeFactory, ICLItemNode {
	private static final Logger Log = LoggerFactory.getLogger(CLFolderNode.class);

	private CLFolder folder;
	private IMonitor monitor;

	public CLFolderNode(ICertificateLibraryNodeProvider nodeProvider,
			CLFolder folder) {
		super(nodeProvider);
		this.folder = folder;
		createMonitor();
	}

	@Override
	public void addChild(ICertificateLibraryNode node) {
		addChild(node, -1);
	}

	@Override
	public void addChild(ICertificateLibraryNode node, int index) {
		Log.trace("Adding certificate node '" + node.getName() + "'");
		// Detach sits in finally so the monitor is released even when the cast or the model call
		// throws; every node passed in must implement ICLItemNode.
		monitor.attach();
		try {
			CLItem entry = ((ICLItemNode) node).getItem();
			getFolder().addChild(entry, index);
		} finally {
			monitor.detach();
		}
	}

	/**
	 * Runs the inherited dispose before removing the folder entity, and is what dispose calls.
	 */
	protected void basicDispose() {
		super.dispose();
		getNodeProvider().getEntityManager().remove(getFolder());
	}

	protected List<CLItem> basicGetChildItems() {
		return CLItem.selectChildren(getNodeProvider().getEntityManager(), getFolder());
	}

	@Override
	protected List<ICertificateLibraryNode> basicGetChildren() {
		List<CLItem> entries = basicGetChildItems();
		return ListTools.toList(new ConversionIterator<CLItem, ICertificateLibraryNode>(
				entries.iterator()) {
			@Override
			protected ICertificateLibraryNode createTargetObject(
					CLItem sourceObject) {
				// Setting the parent here spares getParent from rebuilding it out of the folder
				// model.
				ICertificateLibraryNode node = CLLeafNode.create(
						CLFolderNode.this.getNodeProvider(), sourceObject);
				node.setParent(CLFolderNode.this);
				return node;
			}
		});
	}

	@Override
	public ICertificateLibraryCertificateNode createCertificateNode(
			IVirtualKeyStoreEntry entry) {
		// A key store ID entry becomes a CLKey carrying its key reference, and a certificate entry
		// becomes a CLCertificate carrying its certificate; the new item is persisted without a
		// parent or index set, and any other entry type is refused.
		if (entry instanceof DBKeyStoreIDEntry) {
			DBKeyStoreIDEntry dbIdEntry = (DBKeyStoreIDEntry) entry;
			CLKey keyEntry = new CLKey();
			keyEntry.setKeyRef(dbIdEntry.getDbKeyRef());
			getNodeProvider().getEntityManager().persist(keyEntry);
			return (ICertificateLibraryCertificateNode) CLLeafNode.create(
					getNodeProvider(), keyEntry);
		} else if (entry instanceof DBKeyStoreCertificateEntry) {
			DBKeyStoreCertificateEntry dbCertificateEntry = (DBKeyStoreCertificateEntry) entry;
			CLCertificate certificateEntry = new CLCertificate();
			certificateEntry.setCertificate(dbCertificateEntry.getDBCertificate());
			getNodeProvider().getEntityManager().persist(certificateEntry);
			return (ICertificateLibraryCertificateNode) CLLeafNode.create(
					getNodeProvider(), certificateEntry);
		} else {
			throw new IllegalArgumentException("entry type not supported");
		}
	}

	@Override
	public ICertificateLibraryContainerNode createContainerNode() {
		CLFolder folder = new CLFolder();
		getNodeProvider().getEntityManager().persist(folder);
		return (ICertificateLibraryContainerNode) CLLeafNode.create(
				getNodeProvider(), folder);
	}

	protected void createMonitor() {
		monitor = MonitorTools.getMonitor(CLFolderNode.class.getName());
	}

	@Override
	public void dispose() {
		basicDispose();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CLFolderNode)) {
			return false;
		}
		CLFolderNode node = (CLFolderNode) obj;
		// Two nodes match if they wrap the same folder object or folders with the same id, which
		// agrees with hashCode using that id.
		return getFolder() == node.getFolder()
				|| getFolder().getId() == node.getFolder().getId();
	}

	public CLFolder getFolder() {
		return folder;
	}

	@Override
	public int getIndex(ICertificateLibraryNode node) {
		// Reads the index stored on the child item, not the child's position in a loaded list.
		return ((ICLItemNode) node).getItem().getIndex();
	}

	@Override
	public CLFolder getItem() {
		return getFolder();
	}

	@Override
	public String getName() {
		return getFolder().getName();
	}

	@Override
	public CLNodeProvider getNodeProvider() {
		return (CLNodeProvider) super.getNodeProvider();
	}

	@Override
	public ICertificateLibraryContainerNode getParent() {
		ICertificateLibraryContainerNode parent = super.getParent();
		if (parent == null) {
			// node was not created by a parent node, derive the parent
			// from the folder model
			parent = (ICertificateLibraryContainerNode) CLLeafNode.create(
					getNodeProvider(), getFolder().getParent());
		}
		// For the root folder, whose model parent is null, create receives null and returns null,
		// so the root reports no parent.
		return parent;
	}

	@Override
	public int hashCode() {
		return getFolder().getId();
	}

	@Override
	public void removeChild(ICertificateLibraryNode node) {
		CLItem entry = ((ICLItemNode) node).getItem();
		// Only siblings from the removed item's index + 1 onward are loaded; with children at 0,
		// 1, 2 and 3 and index 1 removed, the items at 2 and 3 become 1 and 2.
		List<CLItem> nextItems = CLItem.selectChildren(getNodeProvider().getEntityManager(), getFolder(), entry.getIndex() + 1);
		for (CLItem nextItem: nextItems) {
			nextItem.setIndex(nextItem.getIndex() - 1);
		}
		// The removed item is detached and given index -1 rather than being deleted.
		entry.setParent(null);
		entry.setIndex(-1);
	}

	public void setFolder(CLFolder folder) {
		this.folder = folder;
	}

	public void setName(String name) {
		getFolder().setName(name);
	}

	@Override
	public int size() {
		// Counted by a query, so no child nodes are built.
		return CLItem.countChildren(getNodeProvider().getEntityManager(), getFolder());
	}

	@Override
	public void sort(Comparator<ICertificateLibraryNode> comparator) {
		// Indices are rewritten densely in comparator order, so stored indices 0, 2 and 5 end up
		// as 0, 1 and 2.
		List<ICertificateLibraryNode> children = basicGetChildren();
		Collections.sort(children, comparator);
		int index = 0;
		for (ICertificateLibraryNode child: children) {
			CLItem item = ((ICLItemNode) child).getItem();
			item.setIndex(index++);
		}
	}
	
}
