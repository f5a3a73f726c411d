package de.obvara.security.crl.common;

import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.crl.ICRL;
import de.obvara.security.crl.IRemoteAccessInfo;
import de.obvara.security.crl.IRemoteAccessor;
import de.obvara.security.crl.IUpdateResult;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.remote.RemoteAccessInfoHTTP;
import de.obvara.security.crl.remote.RemoteAccessInfoLDAP;
import de.obvara.security.crl.remote.RemoteAccessorRegistry;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.infoset.DocumentTools;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.IDocument;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorNameFilter;
import de.obvara.tools.stream.StreamTools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.x500.X500Principal;

import sun.security.x509.X500Name;

/**
 * A simple implementation of {@link ICRL}.
 * 
 * The CRL is stored in a memory buffer using soft references.
 * 
 * Each CRL is saved in it's own subdirectory. As CRLs provide no infrastructure
 * for assembling the issuer chain one of chain is stored in there as file too.
 */
public class CRL implements ICRL {

	static final private String ATTR_NAME = "name";

	final static private String ATTR_TYPE = "type";

	final static private String ELEM_CRL = "crl";

	final static private String ELEM_REMOTEACCESS = "remoteAccess";

	final static private Logger Log = PACKAGE.Log;

	final static private String NAME_CONFIG_FILE = "crl.xml";

	/**
	 * Reads crl.xml (or requires a .crl file) right away, so an IOException here means the
	 * directory holds no usable CRL.
	 */
	static public CRL createFromLocator(ILocator locator) throws IOException {
		CRL theCRL = new CRL(locator);
		theCRL.load();
		return theCRL;
	}

	static public CRL createNew(ILocator locator) {
		return new CRL(locator);
	}

	private List<IRemoteAccessInfo> accessInfos = new ArrayList<IRemoteAccessInfo>();

	/**
	 * Soft so the parsed CRL can be reclaimed under memory pressure; getX509CRL reparses the file
	 * when it has been cleared.
	 */
	private SoftReference crlImpl;

	/**
	 * File the cached CRL was read from; null means nothing is loaded, which disables out-of-synch
	 * checks.
	 */
	private ILocator crlLocator;

	/**
	 * Cached issuer list; reset to null whenever the CRL file changes so getIssuers recomputes it.
	 */
	private X500Principal[] issuers;

	private ILocator locator;

	private String name;

	/**
	 * The CRL needs a {@link #basicUpdate()}after this ctor !
	 */
	protected CRL(ILocator locator) {
		super();
		this.locator = locator;
	}

	/**
	 * Update the CRL using the {@link IRemoteAccessor}s supplied for this
	 * client.
	 * 
	 * If none of the supplied {@link IRemoteAccessor}s works the update fails.
	 * 
	 * @throws IOException
	 *             In case of any error.
	 */
	protected void basicUpdate() throws IOException {
		byte[] buffer = null;
		IX509CRL newX509Crl = null;
		Exception ex = null;
		// Accessors are tried in list order; the loop stops at the first download that does not
		// throw, even if it returned null.
		for (IRemoteAccessInfo remoteAccessInfo : getAccessInfos()) {
			IRemoteAccessor accessor = RemoteAccessorRegistry.get().lookupAccessor(remoteAccessInfo);
			try {
				buffer = accessor.download(remoteAccessInfo);
				if (buffer != null) {
					ByteArrayInputStream bin = new ByteArrayInputStream(buffer);
					newX509Crl = X509CertificateFactory.get().createCRL(bin);
				}
			} catch (Exception e) {
				Log.log(Level.FINE, e.getMessage(), e); //$NON-NLS-1$				
				buffer = null;
				newX509Crl = null;
				ex = e;
				continue;
			}
			break;
		}
		// With no exception and no CRL (empty list or a null download) this returns silently,
		// leaving the stored CRL untouched.
		if (newX509Crl == null) {
			if (ex == null) {
				return;
			}
			IOException ex1 = new IOException(ex.getMessage());
			ex1.initCause(ex);
			throw ex1;
		} else {
			basicUpdate(newX509Crl, buffer);
		}
	}

	protected void basicUpdate(IX509CRL newX509Crl, byte[] buffer) throws IOException {
		//
		// delete all cached files
		deleteCRLFiles();
		//
		// create new CRL file
		File file = new File(myDir(), FileTools.trimPath(getName()) + ".crl"); //$NON-NLS-1$
		myDir().mkdirs();
		FileTools.write(file, buffer);
		// Must follow the write: getCRLLocator only finds the file once it exists, and synch
		// records its state as the new baseline.
		setCRL(newX509Crl, getCRLLocator());

		//
		// create issuer files
		deleteIssuerFiles();
		// Forces getIssuers to rebuild from the new CRL instead of returning the old issuers.
		issuers = null;
		try {
			createIssuerFiles();
		} catch (CRLException e) {
			Log.log(Level.FINE, e.getMessage(), e); //$NON-NLS-1$
			IOException ioex = new IOException();
			ioex.initCause(e);
			throw ioex;
		}
	}

	/**
	 * Create a file (or a file name) to store an object with <code>object</code>
	 * as base name.
	 * 
	 * @param object
	 *            The principal whose name is used as base name
	 * @param extension
	 *            The file name extension (without ".").
	 * 
	 * @return The created File
	 */
	protected File createFile(X500Principal object, String extension) {
		String objectName = null;
		try {
			// Prefers the common name as base name and falls back to the full distinguished name
			// when none can be read.
			X500Name name = X500Name.asX500Name(object);
			objectName = name.getCommonName();
		} catch (IOException e1) {
			// mute
		}
		if (objectName == null) {
			objectName = object.getName();
		}
		int forcedSuffix = 1;
		File file = new File(myDir(), objectName + "." + extension); //$NON-NLS-1$
		// Appends a counter until the name is free, e.g. "CA.cer" taken gives "CA(1).cer", then
		// "CA(2).cer".
		while (file.exists()) {
			file = new File(myDir(), objectName + "(" + forcedSuffix + ")" + "." + extension); //$NON-NLS-1$ //$NON-NLS-2$
			forcedSuffix += 1;
		}
		return file;
	}

	/**
	 * Setup the certificate files for this client.
	 * 
	 * Files are created for every certificate issuer found in the CRL.
	 * 
	 * @throws IOException
	 * @throws CRLException
	 */
	protected void createIssuerFiles() throws IOException, CRLException {
		Log.entering(CRL.class.getName(), "createIssuerFiles"); //$NON-NLS-1$

		IX509CRL x509Crl = getX509CRL();
		if (x509Crl == null) {
			Log.exiting(CRL.class.getName(), "createIssuerFiles"); //$NON-NLS-1$
			return;
		}
		// Each issuer is stored as its DER encoding; issuers whose trimmed names coincide share
		// one file and the last one written wins.
		X500Principal[] issuers = CrlTools.getCertificateIssuers(x509Crl).toArray(new X500Principal[0]);
		for (X500Principal principal : issuers) {
			byte[] buffer = principal.getEncoded();
			//
			String filename = null;
			try {
				X500Name name = X500Name.asX500Name(principal);
				filename = name.getCommonName();
			} catch (IOException e1) {
				// mute
			}
			if (filename == null) {
				filename = principal.getName();
			}
			filename = FileTools.trimPath(filename);
			File file = new File(myDir(), filename + ".principal"); //$NON-NLS-1$
			FileTools.write(file, buffer);
		}

		Log.exiting(CRL.class.getName(), "createIssuerFiles"); //$NON-NLS-1$
	}

	/**
	 * Delete all files containing a crl
	 */
	protected void deleteCRLFiles() {
		File dir = myDir();
		if (!dir.exists()) {
			return;
		}
		File[] files = dir.listFiles(new FileFilter() {
			public boolean accept(File file1) {
				return file1.getName().endsWith(".crl"); //$NON-NLS-1$
			}
		});
		if ((files == null) || (files.length == 0)) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			file.delete();
		}
	}

	/**
	 * Delete all files containing a cached {@link X500Principal} representation
	 * of an issuer.
	 */
	protected void deleteIssuerFiles() {
		Log.entering(CRL.class.getName(), "deleteIssuerFiles"); //$NON-NLS-1$

		File dir = myDir();
		if (!dir.exists()) {
			Log.exiting(CRL.class.getName(), "deleteIssuerFiles"); //$NON-NLS-1$
			return;
		}
		File[] files = dir.listFiles(new FileFilter() {
			public boolean accept(File file1) {
				return file1.getName().endsWith(".principal"); //$NON-NLS-1$
			}
		});
		if ((files == null) || (files.length == 0)) {
			Log.exiting(CRL.class.getName(), "deleteIssuerFiles"); //$NON-NLS-1$
			return;
		}
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			file.delete();
		}

		Log.exiting(CRL.class.getName(), "deleteIssuerFiles"); //$NON-NLS-1$
	}

	public List<IRemoteAccessInfo> getAccessInfos() {
		return accessInfos;
	}

	protected ILocator getConfigFile() {
		return getLocator().getChild(NAME_CONFIG_FILE);
	}

	/**
	 * Return the locator for the CRL.
	 * 
	 * @return The locator for the CRL.
	 * 
	 * @throws IOException
	 */
	protected ILocator getCRLLocator() throws IOException {
		ILocator dir = getLocator();
		// A locator that is not a directory has no CRL file.
		if (!getLocator().isDirectory()) {
			return null;
		}
		ILocator[] files = dir.listLocators(new ILocatorNameFilter() {
			public boolean accept(ILocator locator, String name) {
				return name.endsWith(".crl"); //$NON-NLS-1$
			}
		});
		if ((files == null) || (files.length == 0)) {
			return null;
		}
		// Only the first .crl is used; basicUpdate keeps one per directory.
		return files[0];
	}

	public X500Principal[] getIssuers() {
		// Runs first so a CRL file changed on disk also discards the cached issuers.
		handleSynch();
		if (issuers == null) {
			issuers = loadIssuers();
		}
		return issuers;
	}

	public ILocator getLocator() {
		return locator;
	}

	public String getName() {
		if (name == null) {
			name = locator.getTypedName();
		}
		return name;
	}

	public IX509CRL getX509CRL() throws IOException, CRLException {
		handleSynch();
		IX509CRL impl = null;
		if (crlImpl != null) {
			impl = (IX509CRL) crlImpl.get();
		}
		// Either never loaded or the soft reference was cleared; reloading also refreshes the
		// synch baseline.
		if (impl == null) {
			impl = loadX509CRL();
			setCRL(impl, getCRLLocator());
		}
		return impl;
	}

	/**
	 * Check if this CRL is out of synch with the most recent loaded crl.
	 * 
	 * If this is the case reload the crl data.
	 */
	protected void handleSynch() {
		Log.entering(CRL.class.getName(), "handleSynch"); //$NON-NLS-1$

		Log.finer("synching crl '" + getName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$

		// Without a loaded CRL file there is nothing to compare, so no reload happens.
		if (!isOutOfSynch()) {
			Log.finer("crl file not out of synch"); //$NON-NLS-1$
			Log.exiting(CRL.class.getName(), "handleSynch"); //$NON-NLS-1$
			return;
		}

		Log.finer("crl file out of synch, reload"); //$NON-NLS-1$
		try {
			setCRL(loadX509CRL(), getCRLLocator());
			deleteIssuerFiles();
			issuers = null;
			createIssuerFiles();
		} catch (IOException e) {
			// Errors are only logged; callers then see whatever CRL and issuers remain cached.
			Log.log(Level.WARNING, "Errory synchronizing file system CRL.", e.getMessage()); //$NON-NLS-1$
		} catch (CRLException e) {
			Log.log(Level.WARNING, "Errory synchronizing file system CRL.", e.getMessage()); //$NON-NLS-1$
		}

		Log.exiting(CRL.class.getName(), "handleSynch"); //$NON-NLS-1$
	}

	protected boolean isOutOfSynch() {
		if (crlLocator == null) {
			return false;
		}
		// Refreshes the locator state and compares it with the baseline recorded in setCRL.
		crlLocator.synch();
		return crlLocator.isOutOfSynch();
	}

	protected void load() throws IOException {
		ILocator file = getConfigFile();
		// Without crl.xml the entry has no remote access, so update() has nothing to try and
		// leaves the CRL as it is.
		if (!(file.exists()) || file.isDirectory()) {
			ILocator crlFile = getCRLLocator();
			if (crlFile == null) {
				throw new IOException("not a valid CRL"); //$NON-NLS-1$
			}
			return;
		}
		IDocument document = DocumentTools.parse(file);
		IElement root = document.getRootElement();
		name = root.attributeValue(ATTR_NAME, null);
		Iterator iterator = root.elementIterator(ELEM_REMOTEACCESS);
		while (iterator.hasNext()) {
			IElement parsedElement = (IElement) iterator.next();
			String type = parsedElement.attributeValue(ATTR_TYPE, null);
			// Entries without a type or with a type other than HTTP or LDAP are skipped.
			if (type == null) {
				continue;
			}
			IRemoteAccessInfo accessInfo = null;
			if ("HTTP".equals(type)) { //$NON-NLS-1$
				accessInfo = RemoteAccessInfoHTTP.parse(parsedElement);
			} else if ("LDAP".equals(type)) { //$NON-NLS-1$
				accessInfo = RemoteAccessInfoLDAP.parse(parsedElement);
			}
			if (accessInfo != null) {
				// Appends to the current list, so loading twice duplicates entries.
				accessInfos.add(accessInfo);
			}
		}
	}

	/**
	 * Returns the <code>X500Principal</code>s corresponding to the CAs that
	 * issued this CRL.
	 * 
	 * Recreates the file based issuer representations if they are missing.
	 * 
	 * @return An array containing the <code>X500Principal</code>s corresponding
	 *         to the CAs that issued this CRL.
	 */
	protected X500Principal[] loadIssuers() {
		Log.entering(CRL.class.getName(), "loadIssuers"); //$NON-NLS-1$

		Log.finer("loading issuers for crl '" + getName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$

		// Set merges the CRL issuer, .cer subjects and stored principals without duplicates; empty
		// if none can be read.
		Set<X500Principal> s = new HashSet<X500Principal>();
		try {
			if (getX509CRL() != null) {
				s.add(getX509CRL().getIssuerX500Principal());
			}
		} catch (CRLException ex1) {
			Log.log(Level.WARNING, "Errory parsing CRL.", ex1.getMessage()); //$NON-NLS-1$
			// return empty set
		} catch (IOException ex1) {
			Log.log(Level.WARNING, "Errory loading CRL.", ex1.getMessage()); //$NON-NLS-1$
			// return empty set
		}
		//
		File dir = myDir();
		if (!dir.exists()) {
			;
		} else {
			// try loading a cert file
			File[] files = dir.listFiles(new FileFilter() {
				public boolean accept(File file1) {
					// Compared in lower case, so ".CER" matches as well.
					return file1.getName().toLowerCase().endsWith(".cer"); //$NON-NLS-1$
				}
			});
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					FileInputStream fin = null;
					try {
						fin = new FileInputStream(file);
						X500Principal p = X509CertificateFactory.get().createCertificate(fin).getSubjectX500Principal();
						s.add(p);
					} catch (IOException ex) {
						Log.log(Level.WARNING, "Errory parsing CRL.", ex.getMessage()); //$NON-NLS-1$
					} catch (CertificateException ex) {
						Log.log(Level.WARNING, "Errory loading CRL.", ex.getMessage()); //$NON-NLS-1$
					} finally {
						StreamTools.close(fin);
					}
				}
			}
			// file system representation may be broken/removed, recreate it
			FileFilter principalFilter = new FileFilter() {
				public boolean accept(File file1) {
					return file1.getName().toLowerCase().endsWith(".principal"); //$NON-NLS-1$
				}
			};
			// Principal files are rebuilt from the CRL when none exist, then listed again.
			files = dir.listFiles(principalFilter);
			if ((files == null) || (files.length == 0)) {
				try {
					createIssuerFiles();
				} catch (CRLException ex) {
					Log.log(Level.WARNING, "Errory parsing CRL.", ex.getMessage()); //$NON-NLS-1$
				} catch (IOException ex) {
					Log.log(Level.WARNING, "Errory loading CRL.", ex.getMessage()); //$NON-NLS-1$
				}
				files = dir.listFiles(principalFilter);
			}
			if ((files != null) && (files.length > 0)) {
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					try {
						byte[] buffer = FileTools.toBytes(file);
						X500Principal p = new X500Principal(buffer);
						s.add(p);
					} catch (IOException ex) {
						Log.log(Level.WARNING, "Errory loading CRL.", ex.getMessage()); //$NON-NLS-1$
					}
				}
			}
		}

		Log.exiting(CRL.class.getName(), "loadIssuers"); //$NON-NLS-1$

		return (X500Principal[]) s.toArray(new X500Principal[s.size()]);
	}

	/**
	 * Load the CRL data from the CRL file in the local directory.
	 * 
	 * @return The loaded {@link IX509CRL} or null if there is no CRL file.
	 * @throws IOException
	 * @throws CRLException
	 */
	protected IX509CRL loadX509CRL() throws IOException, CRLException {
		Log.entering(CRL.class.getName(), "loadX509CRL"); //$NON-NLS-1$

		ILocator crlFile = getCRLLocator();
		if (crlFile == null) {
			Log.exiting(CRL.class.getName(), "loadX509CRL"); //$NON-NLS-1$
			return null;
		}
		InputStream stream = null;
		try {
			// The stream is closed in finally even when parsing fails.
			stream = crlFile.getInputStream();
			IX509CRL x509Crl = X509CertificateFactory.get().createCRL(stream);
			return x509Crl;
		} finally {
			StreamTools.close(stream);
			Log.exiting(CRL.class.getName(), "loadX509CRL"); //$NON-NLS-1$
		}
	}

	public File myDir() {
		// The locator's full name is used as a file system path.
		return new File(getLocator().getFullName());
	}

	/**
	 * Save the instance data configuration file.
	 * 
	 * @throws IOException
	 */
	public void save() throws IOException {
		IElement root = ElementFactory.get().createElement(ELEM_CRL);
		// Also written when getName has filled it in from the locator.
		if (name != null) {
			root.setAttributeValue(ATTR_NAME, name);
		}
		IDocument document = ElementFactory.get().createDocument();
		document.setRootElement(root);
		for (IRemoteAccessInfo accessInfo : accessInfos) {
			String type = accessInfo.getType();
			IElement elem = root.newElement(ELEM_REMOTEACCESS);
			elem.setAttributeValue(ATTR_TYPE, type);
			if ("HTTP".equals(type)) { //$NON-NLS-1$
				((RemoteAccessInfoHTTP) accessInfo).serialize(elem);
			} else if ("LDAP".equals(type)) { //$NON-NLS-1$
				((RemoteAccessInfoLDAP) accessInfo).serialize(elem);
			}
		}
		DocumentTools.save(document, getConfigFile());
	}

	public void setAccessInfos(List<IRemoteAccessInfo> accessInfos) {
		// The given list is kept as is; load and save work on it directly.
		this.accessInfos = accessInfos;
	}

	protected void setCRL(IX509CRL x509CRL, ILocator crlLocator) {
		// Clearing both also stops isOutOfSynch from checking a stale file.
		if (x509CRL == null) {
			this.crlImpl = null;
			this.crlLocator = null;
		} else {
			this.crlImpl = new SoftReference(x509CRL);
			this.crlLocator = crlLocator;
			crlLocator.synch();
		}
	}

	/**
	 * Sets the name of this CRL entry.
	 * 
	 * If the old name is not set or identical with the typed name of the old
	 * locator, the locator is renamed too.
	 * 
	 * @param name
	 */
	public void setName(String name) {
		// The directory follows the name only while the name still matches it, i.e. was never set
		// to something else.
		boolean doRename = ((this.name == null) || (this.name.equals(getLocator().getTypedName())));
		this.name = name;
		if (doRename) {
			ILocator newLocator = getLocator().getParent().getChild(FileTools.trimPath(name));
			File dir = myDir();
			if (dir.exists()) {
				dir.renameTo(new File(newLocator.getFullName()));
			}
			// The locator switches even when no directory exists yet, so later files go under the
			// new name.
			this.locator = newLocator;
		}
	}

	public void setX509CRL(IX509CRL newX509Crl) throws IOException, CRLException {
		//
		// create new CRL file
		byte[] buffer = newX509Crl.getEncoded();
		//
		basicUpdate(newX509Crl, buffer);
	}

	public IUpdateResult update() {
		UpdateResult updateResult = new UpdateResult();
		// The time is taken before the download, so it marks the start of the attempt.
		updateResult.setTime(DateEnvironment.get().now());
		try {
			basicUpdate();
			updateResult.setSuccessful(true);
		} catch (IOException ex) {
			updateResult.setSuccessful(false);
			updateResult.setErrorMessage(ex.getMessage());
		}
		return updateResult;
	}
}
