package de.obvara.security.certificate.library.processor;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.library.core.CertificateLibrary;
import de.obvara.security.certificate.library.node.CertificateLibraryNodeFactory;
import de.obvara.security.certificate.library.node.CertificateLibraryNodeTools;
import de.obvara.security.certificate.library.node.ICertificateLibraryContainerNode;
import de.obvara.security.certificate.library.node.ICertificateLibraryNode;
import de.obvara.security.certificate.provider.keystore.IKeyStore;
import de.obvara.security.certificate.provider.keystore.KeyStoreFactory;
import de.obvara.security.privatekey.PrivateKeyTools;
import de.obvara.security.virtualkeystore.importer.entity.SimpleCertificateImporterFactory;
import de.obvara.security.virtualkeystore.importer.entity.SimpleKeyImporterFactory;
import de.obvara.security.virtualkeystore.importer.keystore.KeystoreCertificateImporterFactory;
import de.obvara.security.virtualkeystore.importer.keystore.KeystoreIDCertificateImporterFactory;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers for {@link ICertificateLibraryNode} processors.
 */
public class CertificateLibraryProcessorTools {
	private final static Logger Log = LoggerFactory
			.getLogger(CertificateLibraryProcessorTools.class);

	/**
	 * Resolves the path one segment at a time, splitting at the first "/" and creating missing
	 * groups under parent. An empty segment (leading, doubled or trailing slash) stays at the
	 * current node, so "a//b" resolves like "a/b". For example, "a/b/c" gets or creates "a", then
	 * recurses with "b/c" below it. An existing child with the same name that is not a container
	 * throws IllegalArgumentException.
	 */
	protected static ICertificateLibraryContainerNode createGroupNode(
			ICertificateLibraryContainerNode parent, String path) {
		String localName = null;
		String tail = null;
		int delimIndex = path.indexOf("/");
		if (delimIndex < 0) {
			localName = path;
		} else {
			localName = path.substring(0, delimIndex);
			tail = path.substring(delimIndex + 1);
		}
		ICertificateLibraryContainerNode node = null;
		if (StringTools.isEmpty(localName)) {
			node = parent;
		} else {
			ICertificateLibraryNode child = parent.getChild(localName);
			if (child != null && !(child instanceof ICertificateLibraryContainerNode)) {
				throw new IllegalArgumentException("invalid node name - no group: "
						+ localName);
			}
			node = (ICertificateLibraryContainerNode) child;
			if (node == null) {
				// create the node
				ICertificateLibraryContainerNode group = CertificateLibraryNodeFactory
						.get(parent).createContainerNode();
				group.setName(localName);
				parent.addChild(group);
				node = group;
			}
		}
		// Recursion ends once no tail is left.
		if (StringTools.isEmpty(tail)) {
			return node;
		}
		return createGroupNode(node, tail);
	}

	/**
	 * Get the group node named by nodePath below root, optionally try to
	 * create it
	 * 
	 * @param root
	 *            The node the path is resolved against.
	 * @param create
	 *            <code>true</code> if create the node if it does'nt exist.
	 * @param nodePath
	 *            The path to the node to get/create.
	 * 
	 * @return The group node named by nodePath.
	 * 
	 */
	public static ICertificateLibraryContainerNode getCertificateContainerNode(
			ICertificateLibraryContainerNode root, String nodePath, boolean create) {
		// A plain lookup comes first. Creation is tried only when create is true and root is
		// mutable, so the result can be null.
		ICertificateLibraryContainerNode node = (ICertificateLibraryContainerNode) root
				.get(nodePath);
		if (node == null && create && !root.isImmutable()) {
			node = createGroupNode(root, nodePath);
		}
		return node;
	}

	/**
	 * Get the group node named by nodePath in the {@link CertificateLibrary},
	 * optionally try to create it
	 * 
	 * @param create
	 *            <code>true</code> if create the node if it does'nt exist.
	 * @param nodePath
	 *            The path to the node to get/create.
	 * 
	 * @return The group node named by nodePath.
	 * 
	 */
	public static ICertificateLibraryContainerNode getCertificateContainerNode(
			String nodePath, boolean create) {
		ICertificateLibraryContainerNode library = CertificateLibrary.get()
				.getCertificateLibraryNode();
		return getCertificateContainerNode(library, nodePath, create);
	}

	/**
	 * Import all certificates and private keys from the {@link ILocator} as new
	 * nodes in the {@link CertificateLibrary} node given by parentNode.
	 * 
	 * @param locator
	 *            The locator for the resource containing the certificates and
	 *            private keys, in most cases a keystore.
	 * @param parentNode
	 *            The parent node in the {@link CertificateLibrary}.
	 * @return The list of {@link ICertificateLibraryNode} that has been
	 *         created for the newly imported certificates and private keys.
	 * @throws IOException
	 * 
	 * @throws KeyStoreException
	 */
	public static List<ICertificateLibraryNode> importAll(
			ICertificateLibraryContainerNode parentNode, ILocator locator)
					throws KeyStoreException, IOException {
		// Certificates already below parentNode are filtered out, so importing the same source
		// again adds no duplicate nodes.
		final Set<IX509Certificate> excluded = CertificateLibraryNodeTools
				.getCertificates(parentNode);
		IX509CertificateFilter filter = new IX509CertificateFilter() {
			@Override
			public boolean accept(IX509Certificate certificate) {
				return !excluded.contains(certificate);
			}

			@Override
			public boolean isX509NonRepudiation() {
				return false;
			}
		};
		// The keystore is loaded here only to sort its certificates. The importers below receive
		// the locator and open it themselves.
		IKeyStore facade = KeyStoreFactory.get().create(locator);
		facade.load();
		List<IX509Certificate> keySelectors = new ArrayList<>();
		List<IX509Certificate> certSelectors = new ArrayList<>();
		for (Iterator<IX509Certificate> i = facade.getCertificateProvider()
				.lookupCertificates(filter); i.hasNext();) {
			IX509Certificate entity = i.next();
			// Certificates with a private key go through the ID importer with copy true. All
			// others go through the certificate importer with copy false.
			if (entity instanceof IX509PublicKeyCertificate
					&& PrivateKeyTools.hasPrivateKey((IX509PublicKeyCertificate) entity)) {
				keySelectors.add(entity);
			} else {
				certSelectors.add(entity);
			}
		}
		// Key nodes come before plain certificate nodes in the result.
		List<ICertificateLibraryNode> result = new ArrayList<ICertificateLibraryNode>();
		result.addAll(importKeys(locator, keySelectors, parentNode));
		result.addAll(importCertificates(locator, certSelectors, parentNode));
		return result;
	}

	/**
	 * Import all certificates and private keys from the {@link ILocator} as new
	 * nodes in the {@link CertificateLibrary} node given by parentNodePath
	 * 
	 * @param root
	 *            The node the path is resolved against.
	 * @param locator
	 *            The locator for the resource containing the certificates and
	 *            private keys, in most cases a keystore.
	 * @param parentNodePath
	 *            Path of the parent node in the {@link CertificateLibrary},
	 *            it will be created if nescessary.
	 * @return The list of {@link ICertificateLibraryNode} that has been
	 *         created for the newly imported certificates and private keys.
	 * @throws IOException
	 * 
	 * @throws KeyStoreException
	 */
	public static List<ICertificateLibraryNode> importAll(
			ICertificateLibraryContainerNode root, ILocator locator, String parentNodePath)
					throws KeyStoreException, IOException {
		ICertificateLibraryContainerNode parentNode = getCertificateContainerNode(root,
				parentNodePath, true);
		return importAll(parentNode, locator);
	}

	/**
	 * Import all certificates and private keys from the {@link ILocator} as new
	 * nodes in the {@link CertificateLibrary} node given by parentNodePath
	 * 
	 * @param locator
	 *            The locator for the resource containing the certificates and
	 *            private keys, in most cases a keystore.
	 * @param parentNodePath
	 *            Path of the parent node in the {@link CertificateLibrary},
	 *            it will be created if nescessary.
	 * @return The list of {@link ICertificateLibraryNode} that has been
	 *         created for the newly imported certificates and private keys.
	 * @throws IOException
	 * 
	 * @throws KeyStoreException
	 */
	public static List<ICertificateLibraryNode> importAll(ILocator locator,
			String parentNodePath) throws KeyStoreException, IOException {
		ICertificateLibraryContainerNode library = CertificateLibrary.get()
				.getCertificateLibraryNode();
		return importAll(library, locator, parentNodePath);
	}

	/**
	 * Imports a certificate into the {@link ICertificateLibraryContainerNode}
	 * 
	 * @param certificate
	 * @param name
	 * @param parentNodeOrPath
	 *            The {@link ICertificateLibraryContainerNode} node this
	 *            certificate is added to or it's path in the
	 *            {@link CertificateLibrary}.
	 * @param trusted
	 * @return The first node imported
	 * @throws Exception
	 */
	public static ICertificateLibraryNode importCertificate(
			IX509Certificate certificate, String name, Object parentNodeOrPath,
			boolean trusted) throws Exception {
		// Runs the importer processor for one certificate. name is used as the node name template,
		// so "${...}" expressions in it are evaluated. Returns the first created node, or null
		// when none was created.
		@SuppressWarnings("rawtypes") Args args = Args.create();
		args.put(CertificateLibraryNodeImporter.ARG_NODENAME, name);
		args.put(CertificateLibraryNodeImporter.ARG_DESTINATIONNODE,
				parentNodeOrPath);
		args.put(CertificateLibraryNodeImporter.ARG_TRUSTED, trusted);
		InstanceSpec<?> specDevice = InstanceSpec.createFromFactory(Object.class,
				SimpleCertificateImporterFactory.ID, Args.create());
		specDevice.getArgs().put("certificate", certificate);
		InstanceSpec.put(args, CertificateLibraryNodeImporter.ARG_DEVICE, specDevice);
		@SuppressWarnings("unchecked")
		List<ICertificateLibraryNode> result = (List<ICertificateLibraryNode>) FunctorTools
				.perform(CertificateLibraryNodeImporterFactory.ID, args);
		if (result == null || result.isEmpty()) {
			return null;
		} else {
			return result.get(0);
		}
	}

	private static List<ICertificateLibraryNode> importCertificates(
			ILocator locator, List<IX509Certificate> selectors,
			ICertificateLibraryContainerNode destinationNode) {
		// An empty selection skips running the processor.
		if (selectors.isEmpty()) {
			return Collections.emptyList();
		}
		@SuppressWarnings("rawtypes") Args args = Args.create();
		args.put(CertificateLibraryNodeImporter.ARG_DESTINATIONNODE,
				destinationNode);
		InstanceSpec<?> specDevice = InstanceSpec.createFromFactory(Object.class,
				KeystoreCertificateImporterFactory.ID, Args.create());
		specDevice.getArgs().put("locator", locator);
		specDevice.getArgs().put("selectors", selectors);
		specDevice.getArgs().put("copy", Boolean.FALSE);
		InstanceSpec.put(args, CertificateLibraryNodeImporter.ARG_DEVICE, specDevice);
		// A FunctorException is logged and yields an empty list, so in importAll a failure here
		// does not discard the key nodes already imported.
		try {
			return (List<ICertificateLibraryNode>) FunctorTools.perform(
					CertificateLibraryNodeImporterFactory.ID, args);
		} catch (FunctorException e) {
			Log.warn(e.getMessage(), e);
			return Collections.emptyList();
		}
	}

	/**
	 * Imports a private key into the {@link ICertificateLibraryContainerNode}
	 * 
	 * @param key
	 * @param password
	 * @param certificate
	 * @param name
	 * @param parentNodeOrPath
	 *            The {@link ICertificateLibraryContainerNode} node this
	 *            certificate is added to or it's path in the
	 *            {@link CertificateLibrary}.
	 * @param trusted
	 * @return The first node imported
	 * @throws Exception
	 */
	public static ICertificateLibraryNode importKey(
			PrivateKey key, Secret password,
			IX509PublicKeyCertificate certificate, String name,
			Object parentNodeOrPath, boolean trusted) throws Exception {
		// Same flow as importCertificate, but with a key importer device.
		@SuppressWarnings("rawtypes") Args args = Args.create();
		args.put(CertificateLibraryNodeImporter.ARG_NODENAME, name);
		args.put(CertificateLibraryNodeImporter.ARG_DESTINATIONNODE,
				parentNodeOrPath);
		args.put(CertificateLibraryNodeImporter.ARG_TRUSTED, trusted);
		InstanceSpec<?> specDevice = InstanceSpec.createFromFactory(Object.class,
				SimpleKeyImporterFactory.ID, Args.create());
		// The single certificate is passed as the "certificateChain" argument.
		specDevice.getArgs().put("certificateChain", certificate);
		specDevice.getArgs().put("privateKey", key);
		specDevice.getArgs().put("password", password);
		InstanceSpec.put(args, CertificateLibraryNodeImporter.ARG_DEVICE, specDevice);
		@SuppressWarnings("unchecked")
		List<ICertificateLibraryNode> result = (List<ICertificateLibraryNode>) FunctorTools
				.perform(CertificateLibraryNodeImporterFactory.ID, args);
		if (result == null || result.isEmpty()) {
			return null;
		} else {
			return result.get(0);
		}
	}

	private static List<ICertificateLibraryNode> importKeys(ILocator locator,
			List<IX509Certificate> selectors,
			ICertificateLibraryContainerNode destinationNode) {
		// An empty selection skips running the processor.
		if (selectors.isEmpty()) {
			return Collections.emptyList();
		}
		@SuppressWarnings("rawtypes") Args args = Args.create();
		args.put(CertificateLibraryNodeImporter.ARG_DESTINATIONNODE,
				destinationNode);
		InstanceSpec<?> specDevice = InstanceSpec.createFromFactory(Object.class,
				KeystoreIDCertificateImporterFactory.ID, Args.create());
		specDevice.getArgs().put("locator", locator);
		specDevice.getArgs().put("selectors", selectors);
		specDevice.getArgs().put("copy", Boolean.TRUE);
		InstanceSpec.put(args, CertificateLibraryNodeImporter.ARG_DEVICE, specDevice);
		// A FunctorException is logged and yields an empty list, so importAll still goes on to
		// import the plain certificates.
		try {
			return (List<ICertificateLibraryNode>) FunctorTools.perform(
					CertificateLibraryNodeImporterFactory.ID, args);
		} catch (FunctorException e) {
			Log.warn(e.getMessage(), e);
			return Collections.emptyList();
		}
	}

	/**
	 * @param nodePath
	 *            The path of a group node in the {@link CertificateLibrary},
	 *            it is created if missing.
	 * @return True, if this denotes a valid group node.
	 */
	public static boolean isValidLocation(String nodePath) {
		// This check creates the group path as a side effect when it is missing. Any exception
		// counts as an invalid location.
		boolean ret = false;
		try {
			ret = getCertificateContainerNode(nodePath, true) != null;
		} catch (Exception ex) {
		}
		return ret;
	}
}
