/*
 * Manages the CRLs stored under a locator folder, where each subdirectory is one CRL and an
 * optional container.xml holds permissions. createFromLocator reads the config and then the
 * subdirectories, while createNew starts empty. The in-memory list drives containment, lookup by
 * name, save and update. Removing a CRL also deletes its directory. Modify and update are allowed
 * when no permission entry says otherwise.
 */
package de.obvara.security.crl.common;

import de.obvara.security.crl.ICRL;
import de.obvara.security.crl.ICRLContainer;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorNameFilter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * A management interface for handling certificate revocation lists in a
 * container, i.e. a folder within a locator system
 * 
 */
public class CRLContainer implements ICRLContainer {
	static private final String NAME_CONFIG_FILE = "container.xml"; //$NON-NLS-1$

	static private final String ELEM_CONTAINER = "container"; //$NON-NLS-1$

	static private final String ELEM_PERMISSIONS = "permissions"; //$NON-NLS-1$

	static private Logger Log = PACKAGE.Log;

	public static CRLContainer createFromLocator(ILocator locator)
			throws IOException {
		CRLContainer container = new CRLContainer(locator);
		container.load();
		return container;
	}

	public static CRLContainer createNew(ILocator locator) {
		return new CRLContainer(locator);
	}

	private List crls = new ArrayList();

	private Permissions permissions;

	private ILocator locator;

	/**
	 * Create a new instance based on locator
	 * 
	 * @param locator
	 *            {@link ILocator} pointing to the base location of the
	 *            container.
	 */
	protected CRLContainer(ILocator locator) {
		super();
		this.locator = locator;
	}

	public boolean containsCRL(ICRL crl) {
		if (crl == null) {
			return false;
		}
		for (Iterator i = crls.iterator(); i.hasNext();) {
			ICRL candidate = (ICRL) i.next();
			// Membership is by identity, not equals, so a different instance with the same name
			// does not count as contained.
			if (candidate == crl) {
				return true;
			}
		}
		return false;
	}

	public boolean containsName(String name) {
		return getCRL(name) != null;
	}

	/**
	 * With a null name a free one is generated: if "default" and "default(1)" exist, the loop
	 * stops at "default(2)". The child locator uses the trimmed path, while the CRL keeps the
	 * untrimmed name.
	 */
	public ICRL createCRL(String name) {
		if (name == null) {
			String baseName = "default"; //$NON-NLS-1$
			String newName = baseName;
			int counter = 1;
			while (containsName(newName)) {
				newName = baseName + "(" + counter + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				counter++;
			}
			name = newName;
		}
		String trimmedName = FileTools.trimPath(name);
		ILocator child = getLocator().getChild(trimmedName);
		CRL crl = CRL.createNew(child);
		crl.setName(name);
		crls.add(crl);
		return crl;
	}

	/**
	 * Get a locator to the configuration file of the container.
	 * 
	 * @return A locator to the configuration file.
	 */
	protected ILocator getConfigFile() {
		ILocator child = getLocator().getChild(NAME_CONFIG_FILE);
		return child;
	}

	public ICRL getCRL(String name) {
		if (name == null) {
			return null;
		}
		// Linear search over a copy of the list; the first name match wins, so with duplicate
		// names the earliest loaded or created CRL is returned.
		for (Iterator i = getCRLs().iterator(); i.hasNext();) {
			ICRL crl = (ICRL) i.next();
			if (name.equals(crl.getName())) {
				return crl;
			}
		}
		return null;
	}

	public List getCRLs() {
		return new ArrayList(crls);
	}

	public ILocator getLocator() {
		return locator;
	}

	protected Permissions getPermissions() {
		// Created lazily, so a container without a config file still answers permission queries,
		// each with its fallback.
		if (null == permissions) {
			permissions = new Permissions();
		}
		return permissions;
	}

	public boolean hasPermissionModify() {
		return getPermissions().isPermitted("modify", true); //$NON-NLS-1$
	}

	public boolean hasPermissionUpdate() {
		return getPermissions().isPermitted("update", true); //$NON-NLS-1$
	}

	/**
	 * load the crl-container from the locator
	 * 
	 * @throws IOException
	 */
	protected void load() throws IOException {
		// The config is read first; an IOException there stops loading before any CRL is read.
		loadConfig();
		loadCRLs();
	}

	protected void loadConfig() throws IOException {
		// A missing file, or a directory with that name, leaves permissions unset.
		ILocator configFile = getConfigFile();
		// may not exist for a new container
		if (!(configFile.exists() && !configFile.isDirectory())) {
			return;
		}
		Document doc = CRLContainerTools.parseDocument(configFile);
		Element docElement = doc.getRootElement();
		Element elem = (Element) docElement.selectSingleNode(ELEM_PERMISSIONS);
		if (elem != null) {
			permissions = Permissions.parse(elem);
		}
	}

	/**
	 * search underneath the crl-container and load all crls
	 * 
	 * @throws IOException
	 */
	protected void loadCRLs() throws IOException {
		// Only subdirectories count as CRL folders, so container.xml itself is skipped.
		ILocator[] locators = locator.listLocators(new ILocatorNameFilter() {

			public boolean accept(ILocator aLocator, String aName) {
				ILocator clocator = aLocator.getChild(aName);
				return clocator.isDirectory();
			}
		});
		for (int i = 0; i < locators.length; i++) {
			ILocator clocator = locators[i];
			// A folder that fails to load is logged at INFO and skipped, so one broken CRL does
			// not abort loading the container.
			try {
				CRL crl = CRL.createFromLocator(clocator);
				crls.add(crl);
			} catch (Exception e) {
				Log
						.log(Level.INFO,
								"can't load '" + clocator.getFullName() + "' (" + e.getMessage() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
	}

	public void removeCRL(ICRL crl) {
		// Only an instance held by this container, compared by identity, is removed. The cast
		// assumes it was built by this container's CRL class.
		if (!containsCRL(crl)) {
			return;
		}
		crls.remove(crl);
		// The CRL's whole directory is deleted from disk at once, independent of save().
		ILocator baselocator = ((CRL) crl).getLocator();
		File file = new File(baselocator.getFullName());
		if (file.exists()) {
			FileTools.deleteRecursivly(file);
		}
	}

	public void save() throws IOException {
		saveConfig();
		saveCRLs();
	}

	protected void saveConfig() throws IOException {
		DocumentFactory factory = DocumentFactory.getInstance();
		Element docElement = factory.createElement(ELEM_CONTAINER);
		Document doc = factory.createDocument(docElement);
		// The permissions element is written only when permissions exist and hold entries, but the
		// config file is rewritten either way.
		if (permissions != null && permissions.size() > 0) {
			Element elem = docElement.addElement(ELEM_PERMISSIONS);
			getPermissions().serialize(elem);
		}
		CRLContainerTools.writeDocument(doc, getConfigFile());
	}

	protected void saveCRLs() throws IOException {
		for (Iterator i = getCRLs().iterator(); i.hasNext();) {
			ICRL crl = (ICRL) i.next();
			FileTools.trimPath(crl.getName());
			crl.save();
		}
	}

	/**
	 * The given list replaces the internal one without copying, so later changes through the
	 * caller's reference show up here.
	 */
	public void setCrls(List crls) {
		this.crls = crls;
	}

	public void update() throws IOException {
		for (Iterator i = crls.iterator(); i.hasNext();) {
			ICRL crl = (ICRL) i.next();
			crl.update();
		}
	}
}
