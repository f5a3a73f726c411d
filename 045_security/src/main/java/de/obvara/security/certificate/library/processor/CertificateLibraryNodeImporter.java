package de.obvara.security.certificate.library.processor;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.model.IProcessor;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.info.X500SimpleName;
import de.obvara.security.certificate.library.core.CertificateLibrary;
import de.obvara.security.certificate.library.node.CertificateLibraryNodeFactory;
import de.obvara.security.certificate.library.node.ICertificateLibraryCertificateNode;
import de.obvara.security.certificate.library.node.ICertificateLibraryContainerNode;
import de.obvara.security.certificate.library.node.ICertificateLibraryNode;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;
import de.obvara.security.virtualkeystore.core.VirtualKeyStore;
import de.obvara.security.virtualkeystore.importer.ICertificateImporter;
import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.expression.Mode;
import de.obvara.tools.expression.StringEvaluatorTools;
import de.obvara.tools.expression.TaggedStringEvaluator;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.transaction.ITransactionManager;
import de.obvara.tools.transaction.TransactionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This processor implements the import of certificates from an certificate
 * importer into a certificate library.
 * 
 * 
 */
public class CertificateLibraryNodeImporter extends CommonProcessor {

	/**
	 * The argument specifying the certificate source
	 * 
	 * The value of this argument is in fact an instance specifier that we
	 * resolve at run-time to a working device
	 */
	public static final String ARG_DEVICE = "device";

	/**
	 * The argument specifying the certificate library node the certificates are
	 * imported into
	 */
	public static final String ARG_DESTINATIONNODE = "destinationNode";

	/**
	 * The argument specifying the index in the destination node the certificate
	 * shall be inserted
	 */
	public static final String ARG_DESTINATIONINDEX = "destinationIndex";

	/**
	 * The argument specifying the name used for the imported certificate nodes
	 */
	public static final String ARG_NODENAME = "nodeName";

	/**
	 * Mark imported certificates as trusted
	 * 
	 * The custom value 'true' enables the 'trusted' mark.
	 */
	public static final String ARG_TRUSTED = "trusted";

	/**
	 * Request saving the certificates after import
	 */
	public static final String ARG_SAVE = "save";

	/**
	 * The default node names for the created nodes
	 */
	public static final String DEFAULT_NODENAME = "${subjectLabel}";

	private static final Logger Log = LoggerFactory
			.getLogger(CertificateLibraryNodeImporter.class);

	/**
	 * Resolves the destination container from the arguments. A missing value falls back to the
	 * library root node, a container node is used as is, and a String is taken as a path under the
	 * library root and created if missing. Any other type throws IllegalArgumentException carrying
	 * the argument name.
	 */
	protected static ICertificateLibraryContainerNode getArgCertificateContainerNode(
			IArgs args, String name) {
		Object object = args.get(name);
		if (object == null) {
			object = CertificateLibrary.get().getCertificateLibraryNode();
		}
		if (object instanceof ICertificateLibraryContainerNode) {
			return (ICertificateLibraryContainerNode) object;
		}
		if (object instanceof String) {
			String nodePath = (String) object;
			return CertificateLibraryProcessorTools.getCertificateContainerNode(
					nodePath, true);
		}
		throw new IllegalArgumentException(name);
	}

	/**
	 * Static so the factory can resolve the device while it creates the processor. Throws
	 * ObjectCreationException when the 'device' spec yields no instance.
	 */
	public static ICertificateImporter getDevice(IArgs args)
			throws ObjectCreationException {
		ICertificateImporter device = (ICertificateImporter) InstanceSpec
				.getAsInstance(args, ARG_DEVICE, IProcessor.class, null);
		if (device == null) {
			throw new ObjectCreationException("illegal argument 'device'");
		}
		return device;
	}

	private ICertificateImporter device;

	public CertificateLibraryNodeImporter(IFactory factory) {
		super(factory);
	}

	/**
	 * Entries are inserted one after another from the start index, so they keep their source
	 * order. For example, index 2 with three entries puts them at 2, 3 and 4. labelIndex starts at
	 * 1 and becomes ${index} in the node name template.
	 */
	protected List<ICertificateLibraryNode> basicImportEntries(
			List<IVirtualKeyStoreEntry> entries) throws Exception {
		List<ICertificateLibraryNode> created = new ArrayList<>();
		ICertificateLibraryContainerNode parent = getDestinationNode();
		int labelIndex = 1;
		int index = getDestinationIndex();
		// A negative index, including the default -1, appends after the existing children.
		if (index < 0) {
			index = parent.size();
		}
		for (Iterator<IVirtualKeyStoreEntry> i = entries.iterator(); i
				.hasNext();) {
			IVirtualKeyStoreEntry entry = i.next();
			// The entry is registered in the virtual key store before its node is created.
			VirtualKeyStore.get().addEntry(entry);
			// The trusted flag is only ever set here, never cleared, so an entry that is already
			// trusted stays trusted when the argument is false.
			if (isTrusted()) {
				entry.setTrusted(true);
			}
			ICertificateLibraryCertificateNode node = CertificateLibraryNodeFactory
					.get(parent).createCertificateNode(entry);
			node.setName(createNodeName(entry.getCertificate(), labelIndex));
			parent.addChild(node, index++);
			created.add(node);
			labelIndex++;
		}
		return created;
	}

	protected void basicRun() throws Exception {
		// The device must have been set, which the factory does. A null result from the device
		// means nothing is imported, and the result is then an empty list.
		getDevice().start();

		@SuppressWarnings("unchecked")
		List<IVirtualKeyStoreEntry> entries = (List<IVirtualKeyStoreEntry>) getDevice()
				.getResult();

		List<ICertificateLibraryNode> created = null;

		if (entries == null) {
			created = Collections.emptyList();
		} else {

			// All additions share one transaction. Any exception rolls it back and is rethrown, so
			// on failure neither setResult nor ok is reached.
			ITransactionManager tm = TransactionManager.get();
			tm.begin();
			try {

				created = basicImportEntries(entries);

				tm.commit();
			} catch (Exception e) {
				Log.trace("Rollback transaction...");
				tm.rollback();
				throw e;
			}
		}
		setResult(created);

		if (isSave()) {
		}
		ok();
	}

	/**
	 * The template may use subjectLabel and index, and also issuer and subject when the matching
	 * principal is non-null. Evaluation runs in untrusted mode.
	 */
	protected String createNodeName(IX509Certificate certificate, int index) {
		MapResolver resolver = new MapResolver();
		resolver.put("subjectLabel", CertificateTools.getSubjectLabel(certificate));
		if (certificate.getIssuerX500Principal() != null) {
			resolver.put("issuer", new X500SimpleName(certificate
					.getIssuerX500Principal()));
		}
		if (certificate.getSubjectX500Principal() != null) {
			resolver.put("subject", new X500SimpleName(certificate
					.getSubjectX500Principal()));
		}
		resolver.put("index", index);
		IStringEvaluator templateEvaluator = TaggedStringEvaluator.decorate(
				resolver, ExpressionEvaluator.get(Mode.UNTRUSTED));
		return StringEvaluatorTools.evaluateString(templateEvaluator,
				getNodeName());
	}

	public int getDestinationIndex() {
		return ArgTools.getInt(getArgs(), ARG_DESTINATIONINDEX, -1);
	}

	/**
	 * @return The {@link ICertificateLibraryContainerNode} the imported nodes
	 *         are added to
	 */
	public ICertificateLibraryContainerNode getDestinationNode() {
		return getArgCertificateContainerNode(getArgs(), ARG_DESTINATIONNODE);
	}

	public ICertificateImporter getDevice() {
		return device;
	}

	/**
	 * @return The name used for the imported certificate nodes
	 */
	public String getNodeName() {
		return ArgTools.getString(getArgs(), ARG_NODENAME, DEFAULT_NODENAME);
	}

	/**
	 * @return <code>true</code> if the backing stores should be persisted after
	 *         import
	 */
	public boolean isSave() {
		return ArgTools.getBool(getArgs(), ARG_SAVE, true);
	}

	/**
	 * @return <code>true</code> if the certificates should be marked as trusted
	 */
	public boolean isTrusted() {
		return ArgTools.getBool(getArgs(), ARG_TRUSTED, false);
	}

	public void setDevice(ICertificateImporter device) {
		this.device = device;
	}
}
