package de.obvara.security.certificate.library.db.node;

import de.obvara.security.certificate.library.db.model.CLFolder;
import de.obvara.security.certificate.library.db.model.CLItem;
import de.obvara.security.certificate.library.db.model.CLItemRepository;
import de.obvara.security.certificate.library.node.CommonCertificateLibraryNodeProvider;
import de.obvara.security.certificate.library.node.ICertificateLibraryContainerNode;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStore;

import jakarta.persistence.EntityManager;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Central instance for the whole certificate library.
 * 
 * <p>
 * It provides access to central factories and services as well as the root
 * container for the certificate library.
 * 
 */
public class CLNodeProvider extends CommonCertificateLibraryNodeProvider {
	private static final String ROOT_FOLDER_NAME = "Certificate Library Root";

	private static final Logger Log = LoggerFactory
			.getLogger(CLNodeProvider.class);

	@Autowired
	private EntityManager entityManager;
	
	@Autowired
	private CLItemRepository itemRepository;
	
	@Autowired
	private IVirtualKeyStore virtualKeyStore;
	
	/**
	 * The root is the folder with no parent and the fixed name. If none is found, one is created
	 * and saved, so later runs reuse it. A root stored under any other name is not found.
	 */
	protected ICertificateLibraryContainerNode createContainerNode() {
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("parent", null);
		parameters.put("name", ROOT_FOLDER_NAME);
		CLFolder rootItem = (CLFolder) CLItem.querySingle(getEntityManager(), CLFolder.class, parameters);
		// not found?
		if (rootItem == null) {
			rootItem = new CLFolder();
			rootItem.setName(ROOT_FOLDER_NAME);
			getItemRepository().save(rootItem);
		}
		return new CLFolderNode(this, rootItem);
	}

	@Override
	public ICertificateLibraryContainerNode getCertificateLibraryNode() {
		// The keystore is initialized on every call, outside the lock.
		initialize();
		Log.trace("{}: enter {}", getClass().getSimpleName(),
				"getCertificateLibraryNode");
		// Each call makes the root node over the current transaction's root folder, so a later
		// transaction never changes a folder object of an earlier one.
		synchronized (this) {
			return createContainerNode();
		}
	}

	public EntityManager getEntityManager() {
		return entityManager;
	}
	
	public CLItemRepository getItemRepository() {
		return itemRepository;
	}
	
	protected void initialize() {
		virtualKeyStore.initialize();
	}

	public void setEntityManager(EntityManager entityManager) {
		this.entityManager = entityManager;
	}

	public void setItemRepository(CLItemRepository itemRepository) {
		this.itemRepository = itemRepository;
	}
}
