package de.obvara.security.crl.common;

import de.obvara.security.crl.ICRL;
import de.obvara.security.crl.ICRLContainer;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.infoset.DocumentTools;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.IDocument;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorNameFilter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A simple directory based implementation of {@link ICRLContainer}.
 * <p>
 * This container will create a single, flat directory for each CRL having the
 * CRL name as directory name.
 * 
 */
public class CRLContainer implements ICRLContainer {

	/**
	 * The name used for storing container configuration data
	 */
	private final static String NAME_CONFIG_FILE = "container.xml";

	private final static String ELEM_CONTAINER = "container";

	private final static String ELEM_PERMISSIONS = "permissions";

	/**
	 * The logger.
	 */
	private static Logger Log = PACKAGE.Log;

	/**
	 * Load and create a container from <code>locator</code>.
	 * 
	 * @param locator
	 *            The locator used for persisting the container.
	 * 
	 * @return A {@link CRLContainer} instance
	 */
	public static CRLContainer createFromLocator(ILocator locator)
			throws IOException {
		CRLContainer result = new CRLContainer(locator);
		result.load();
		return result;
	}

	/**
	 * Create a container to be persisted at <code>locator</code>.
	 * 
	 * @param locator
	 *            The locator used for persisting the container.
	 * 
	 * @return An {@link CRLContainer} instance
	 */
	public static CRLContainer createNew(ILocator locator) {
		CRLContainer result = new CRLContainer(locator);
		return result;
	}

	/**
	 * This list holds ICRL instances. getCRLs hands out copies, but setCrls installs the given
	 * list as is.
	 */
	private List crls = new ArrayList();

	private Permissions permissions;

	private ILocator locator;

	/**
	 * Create a new container
	 */
	protected CRLContainer(ILocator locator) {
		super();
		this.locator = locator;
	}

	/**
	 * Answer <code>true</code> when the container contains <code>crl</code>.
	 */
	public boolean containsCRL(ICRL crl) {
		if (crl == null) {
			return false;
		}
		for (Iterator i = crls.iterator(); i.hasNext();) {
			ICRL element = (ICRL) i.next();
			// Membership is by identity, not equals.
			if (element == crl)
				return true;
		}
		return false;
	}

	/**
	 * Answer <code>true</code> when the container contains a CRL with
	 * <code>name</code>
	 */
	public boolean containsName(String name) {
		return getCRL(name) != null;
	}

	/**
	 * Create a new CRL in the container
	 */
	public ICRL createCRL(String name) {
		// A missing name becomes the first unused of "default", "default(1)", "default(2)", and so
		// on.
		if (name == null) {
			String baseName = "default";
			name = baseName;
			int num = 1;
			while (containsName(name)) {
				name = baseName + "(" + num + ")";
				num++;
			}
		}
		// The child directory uses the trimmed path, while the CRL keeps the name exactly as
		// given.
		String baseName = FileTools.trimPath(name);
		CRL crl = CRL.createNew(getLocator().getChild(baseName));
		crl.setName(name);
		// The new CRL exists only in memory until save is called.
		crls.add(crl);
		return crl;
	}

	/**
	 * Answer the locator of the container configuration file.
	 * 
	 * @return The {@link ILocator} of the configuration file.
	 */
	protected ILocator getConfigFile() {
		return getLocator().getChild(NAME_CONFIG_FILE);
	}

	/**
	 * Answer the CRL with given <code>name</code> or <code>null</code>if none
	 * found.
	 * 
	 * @param name
	 * 
	 * @return The ICRL value.
	 */
	public ICRL getCRL(String name) {
		if (name == null) {
			return null;
		}
		for (Iterator i = getCRLs().iterator(); i.hasNext();) {
			ICRL crl = (ICRL) i.next();
			if (name.equals(crl.getName())) {
				return crl;
			}
		}
		return null;
	}

	/**
	 * Answer a {@link List} of {@link ICRL} instances contained in the
	 * container.
	 * <p>
	 * The list returned is a copy; modifying it does not change the container.
	 * 
	 * @return The ICRLs value.
	 */
	public List getCRLs() {
		return new ArrayList(crls);
	}

	/**
	 * @return Returns the locator.
	 */
	public ILocator getLocator() {
		return locator;
	}

	protected Permissions getPermissions() {
		// With no permissions element loaded, an empty Permissions is created on first access.
		if (permissions == null) {
			permissions = new Permissions();
		}
		return permissions;
	}

	/**
	 * Answer <code>true</code> if the container permission
	 * <code>modify</code> is granted.
	 */
	public boolean hasPermissionModify() {
		return getPermissions().isPermitted("modify", true);
	}

	/**
	 * Answer <code>true</code> if the container permission
	 * <code>update</code> is granted.
	 */
	public boolean hasPermissionUpdate() {
		return getPermissions().isPermitted("update", true);
	}

	/**
	 * Load a container and contained CRLs
	 */
	protected void load() throws IOException {
		// Config is read before the CRL directories. A missing or directory config file leaves
		// permissions unset.
		loadConfig();
		loadCRLs();
	}

	protected void loadConfig() throws IOException {
		ILocator configFile = getConfigFile();
		if (!configFile.exists() || configFile.isDirectory()) {
			return;
		}
		IDocument document = DocumentTools.parse(configFile);
		IElement root = document.getRootElement();
		IElement elemPermissions = root.element(ELEM_PERMISSIONS);
		if (elemPermissions != null) {
			permissions = Permissions.parse(elemPermissions);
		}
	}

	/**
	 * Load only the persistent CRLs.
	 */
	protected void loadCRLs() throws IOException {
		// Every subdirectory is taken as one CRL. Plain files such as container.xml are skipped.
		ILocator locators[] = locator.listLocators(new ILocatorNameFilter() {
			public boolean accept(ILocator parent, String name) {
				return parent.getChild(name).isDirectory();
			}
		});
		for (int i = 0; i < locators.length; i++) {
			ILocator crlLocator = locators[i];
			try {
				CRL crl = CRL.createFromLocator(crlLocator);
				crls.add(crl);
			} catch (Exception e) {
				Log.log(Level.INFO, "can't load '" + crlLocator.getFullName()
						+ "' (" + e.getMessage() + ")");
			}
		}
	}

	/**
	 * Remove CRL from container.
	 * <p>
	 * The persistent representation of the CRL is deleted immediately.
	 */
	public void removeCRL(ICRL crl) {
		// CRLs not held by identity in this container are ignored. Held ones are cast to CRL to
		// reach their locator.
		if (!containsCRL(crl)) {
			return;
		}
		crls.remove(crl);
		ILocator crlLocator = ((CRL) crl).getLocator();
		// The directory is deleted at once, independent of save.
		File file = new File(crlLocator.getFullName());
		if (file.exists()) {
			FileTools.deleteRecursivly(file);
		}
	}

	/**
	 * Save the container to its <code>locator</code>.
	 * 
	 * @exception IOException
	 */
	public void save() throws IOException {
		saveConfig();
		saveCRLs();
	}

	/**
	 * Save the container config to its <code>locator</code>.
	 * 
	 * @exception IOException
	 */
	protected void saveConfig() throws IOException {
		IElement elemContainer = ElementFactory.get().createElement(
				ELEM_CONTAINER);
		IDocument document = ElementFactory.get().createDocument();
		document.setRootElement(elemContainer);
		// The permissions element is written only when permissions were loaded or created and are
		// non-empty. Otherwise container.xml holds only the root element.
		if (permissions != null && permissions.size() > 0) {
			IElement elemPermissions = elemContainer
					.newElement(ELEM_PERMISSIONS);
			getPermissions().serialize(elemPermissions);
		}
		DocumentTools.save(document, getConfigFile());
	}

	/**
	 * Save the CRLs to their <code>locator</code>.
	 * 
	 * @exception IOException
	 */
	protected void saveCRLs() throws IOException {
		// This iterates over a copy of the CRL list.
		for (Iterator iter = getCRLs().iterator(); iter.hasNext();) {
			ICRL crl = (ICRL) iter.next();
			FileTools.trimPath(crl.getName());
			crl.save();
		}
	}

	/**
	 * @param crls
	 *            The crls to set.
	 */
	public void setCrls(List crls) {
		this.crls = crls;
	}

	/**
	 * Update all CRLs.
	 * 
	 * @exception IOException
	 */
	public void update() throws IOException {
		// An IOException from one CRL ends the loop, so the remaining CRLs are not updated.
		for (Iterator i = crls.iterator(); i.hasNext();) {
			ICRL crl = (ICRL) i.next();
			crl.update();
		}
	}

}
