package de.obvara.security.method.xml.signature;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.IApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISignatureContainerEntryProcessor;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.validation.IReviewer;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.jca.conversationsigner.ConversationSignerProvider;
import de.obvara.security.method.xml.common.XMLDSigTools;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.concurrent.ThreadLocalSnapshot;
import de.obvara.tools.concurrent.ThreadTools;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.dom.DOMTools;
import de.obvara.tools.dom.NamespaceMapContext;
import de.obvara.tools.string.StringTools;

import jakarta.annotation.PostConstruct;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.xml.crypto.Data;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReference;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.KeyValue;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.xpath.XPathExpressionException;

import org.apache.jcp.xml.dsig.internal.dom.DefaultUriDereferencer;
import org.apache.jcp.xml.dsig.internal.dom.ISXMLDSigRI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

public class XMLSignatureContainerBuilder implements IXMLSignatureContainerBuilder {

	/**
	 * EC encryption algorithm name variant.
	 */
	private static final String ALGO_EC = "EC"; //$NON-NLS-1$

	/**
	 * ECDSA encryption algorithm name variant.
	 */
	private static final String ALGO_ECDSA = "ECDSA"; //$NON-NLS-1$

	public static final String OBJ_HASH_ALGORITHM = "de.obvara.method.xml.hashAlgorithm"; //$NON-NLS-1$

	public static final String OBJ_SIGNER_CERTIFICATE = "de.obvara.method.xml.signerCertificate"; //$NON-NLS-1$

	public static final String OBJ_SIGNER_CERTIFICATE_PATH = "de.obvara.method.xml.signerCertificatePath"; //$NON-NLS-1$

	public static final String PROPERTY_SIGNATURE_PROVIDER = "org.jcp.xml.dsig.internal.dom.SignatureProvider"; //$NON-NLS-1$

	/**
	 * A long value, the signature time offset taken from the signer's device.
	 */
	public static final String OBJ_SIGNATURE_TIME_OFFSET = "de.obvara.method.xml.signatureTimeOffset"; //$NON-NLS-1$

	public static final String OBJ_SIGNATURE_DATA = "de.obvara.method.xml.signatureData"; //$NON-NLS-1$

	static {
		// A system property, so it applies to the whole JVM from the moment this class is loaded.
		System.setProperty("org.apache.xml.security.ignoreLineBreaks", Boolean.TRUE.toString()); //$NON-NLS-1$
	}

	private static final Logger Log = LoggerFactory.getLogger(XMLSignatureContainerBuilder.class);

	/**
	 * One cached pool shared by all builders; daemon threads do not keep the JVM alive.
	 */
	private static final ExecutorService executor = Executors
			.newCachedThreadPool(ThreadTools.newThreadFactoryDaemon("XML signer thread")); //$NON-NLS-1$

	private static final URIDereferencer DEREFERENCER = new DefaultUriDereferencer();

	private Provider provider;

	private XMLSignatureFactory xmlSignatureFactory;

	private final List<ISignatureTarget> targets = new ArrayList<>();

	private List<XMLObject> xmlObjects;

	private final ISigner signer;

	private Document document;

	private int lastId = 0;

	private DigestAlgorithm hashAlgorithm = DigestAlgorithm.ALG_SHA1;

	private String parentNodeCreate;

	private String parentNodeLookup;

	private NamespaceMapContext namespaces;

	private String signatureValueId;

	/** Id of the Signature element. Will be generated if not set (default). */
	private String signatureElementId;

	private EventListener signatureElementInsertListener;

	private Element signatureElement;

	/**
	 * the base URI is used while dereferencing relative URIs
	 */
	private String baseUri;

	private IReviewer<ISignatureEntry, IVSSignatureEntry> signatureReviewer;

	private final List<IXMLSignatureContainerBuilderCallback> callbacks = new ArrayList<>();

	private final List<ISignatureContainerEntryProcessor> postProcessors = new ArrayList<>();

	private DOMSignContext signContext;

	/**
	 * Create a SignatureContainerBuilder for a specific {@link ISigner} instance.
	 *
	 */
	public XMLSignatureContainerBuilder(ISigner signer) {
		super();
		this.signer = signer;
	}

	/**
	 * Add a callback object invoked before and after signing.
	 *
	 */
	public void addCallback(IXMLSignatureContainerBuilderCallback callback) {
		callbacks.add(callback);
	}

	/**
	 * Add a signature processor to work on intermediate results.
	 *
	 */
	public void addPostProcessor(ISignatureContainerEntryProcessor processor) {
		postProcessors.add(processor);
	}

	private void addSignatureElementInsertListener(final Element[] inserted) {
		if (getDocument() instanceof EventTarget) {
			// Records the last inserted node whose local name is "Signature", in any namespace, so
			// a later rollback or review can find it.
			this.signatureElementInsertListener = evt -> {
				Node node = (Node) evt.getTarget();
				if ("Signature".equals(node.getLocalName())) { //$NON-NLS-1$
					inserted[0] = (Element) node;
				}
			};
			((EventTarget) getDocument()).addEventListener("DOMNodeInserted", signatureElementInsertListener, true); //$NON-NLS-1$
		}
	}

	@Override
	public void addSignatureTarget(ISignatureTarget target) {
		targets.add(target);
	}

	/**
	 * Add a further {@link XMLObject} to be signed (e.g. some page rendering as SVG
	 * or an data chunk about the signing conditions etc...). The XMLObject should
	 * contain markup with some mime type given. The overall {@link XMLSignature}
	 * will be setup to include that information in the document.
	 *
	 */
	public void addXMLObject(XMLObject xmlObject) {
		// xmlObjects is null before the first sign call and replaced by each call, so objects must
		// be added while signing runs, e.g. from a beforeSign callback.
		this.xmlObjects.add(xmlObject);
	}

	/**
	 * Create a data structure which holds information about how to verify the
	 * signature created in this signer. We assume that there is always a signer
	 * certificate present.
	 *
	 */
	protected KeyInfo createKeyInfo() throws CertificateException {
		KeyInfoFactory keyInfoFactory = getSignatureFactory().getKeyInfoFactory();
		// X509Data holds the whole certificate chain followed by the signer's subject name in RFC
		// 2253 form.
		List<Object> x509DataContent = new ArrayList<>(getDigestSignerCertificatePath());
		String x509SubjectName = getSignerCertificate().getSubjectX500Principal().getName("RFC2253"); //$NON-NLS-1$
		x509DataContent.add(x509SubjectName);
		X509Data x509Data = keyInfoFactory.newX509Data(x509DataContent);

		try {
			// be prepared for an exception in case the public key format is not supported
			KeyValue keyValue = keyInfoFactory.newKeyValue(getSignerCertificate().getPublicKey());
			return keyInfoFactory.newKeyInfo(ListTools.with(x509Data, keyValue));
		} catch (KeyException e) {
			// skip
			Log.warn("skipping KeyInfo/KeyValue entry - cause: {}", e.getLocalizedMessage(), e); //$NON-NLS-1$
			return keyInfoFactory.newKeyInfo(ListTools.with(x509Data));
		}
	}

	protected Element createParentNode(Document document) throws XMLSignerException {
		// Lookup is tried before create; create is a fallback when the lookup finds nothing. With
		// neither set the document element is used; when nothing is found an exception is thrown.
		Element parentNode = null;
		if ((parentNodeLookup == null) && (parentNodeCreate == null)) {
			// this is a default case - attach to document
			parentNode = createParentNodeDocument(document);
		} else if (parentNodeLookup != null) {
			parentNode = createParentNodeLookup(document);
		}
		if ((parentNode == null) && (parentNodeCreate != null)) {
			parentNode = createParentNodeCreate(document);
		}
		if (parentNode == null) {
			throw new XMLSignerException("no parent node selected"); //$NON-NLS-1$
		}
		return parentNode;
	}

	protected Element createParentNodeCreate(Document document) {
		// The path is created below the document element, not at the document root; only a
		// document without root element takes the first segment as its root.
		Element element = document.getDocumentElement();
		String[] pathElementNames = this.parentNodeCreate.split("/"); //$NON-NLS-1$
		for (String elementName : pathElementNames) {
			elementName = elementName.trim();
			// Empty segments are skipped, so "/a//b/" creates a and then b nested inside it.
			if (!elementName.isEmpty()) {
				String[] name = elementName.split(":"); //$NON-NLS-1$
				Element newElement;
				if (name.length < 2) {
					newElement = document.createElement(name[0]);
				} else {
					// The prefix only selects the namespace from the map and is not written into
					// the element name: "x:foo" becomes a local element foo in the namespace
					// mapped to x.
					String namespace = getNamespaces().get(name[0]);
					newElement = document.createElementNS(namespace, name[1]);
				}
				if (element == null) {
					document.appendChild(newElement);
				} else {
					element.appendChild(newElement);
				}
				element = newElement;
			}
		}
		return element;
	}

	protected Element createParentNodeDocument(Document document) {
		Element parentNode = document.getDocumentElement();
		return parentNode;
	}

	protected Element createParentNodeLookup(Document document) throws XMLSignerException {
		try {
			// The namespace map supplies the prefixes used in the lookup expression.
			return (Element) DOMTools.selectNode(parentNodeLookup, getNamespaces(), document);
		} catch (XPathExpressionException e) {
			// The cause's message is preferred because it usually describes the expression error
			// better than the wrapper's.
			if (e.getCause() != null) {
				throw new XMLSignerException(e.getCause().getLocalizedMessage(), e);
			}
			throw new XMLSignerException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Build the signature {@link Reference} list necessary to fill the
	 * {@link SignedInfo}. The default implementation calls
	 * {@link ISignatureTarget#createReference} on each
	 * {@link ISignatureTarget} registered. Subclasses may override this method to
	 * implement special behaviour.
	 *
	 */
	protected List<Reference> createReferences(DOMSignContext context) throws GeneralSecurityException {
		// add a reference for each target
		List<Reference> references = new ArrayList<>();
		for (ISignatureTarget target : getTargets()) {
			// create and add the references to the signed info
			Reference ref = target.createReference(this, context);
			references.add(ref);
		}
		return references;
	}

	protected SignatureMethod createSignatureMethod()
			throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
		AlgorithmParameterSpec encAlgParams = getSigner().getAlgorithmParameterSpec();
		if (encAlgParams instanceof PSSParameterSpec) {
			return createSignatureMethodPSS((PSSParameterSpec) encAlgParams);
		} else {
			return createSignatureMethodDefault();
		}
	}

	protected SignatureMethod createSignatureMethodDefault()
			throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
		String encryptionAlgorithmName = this.getSignerCertificate().getPublicKey().getAlgorithm();
		DigestAlgorithm digestAlgorithm = getHashAlgorithm();
		// EC and ECDSA are treated as the same key algorithm in both directions, since providers
		// report either name.
		Predicate<SignatureAlgorithm> pSignatureAlgorithm = algo -> {
			String algoName = algo.getEncryptionAlgorithm().getName();
			return algoName.equals(encryptionAlgorithmName)
					|| (ALGO_EC.equals(encryptionAlgorithmName) && algoName.equals(ALGO_ECDSA))
					|| (ALGO_ECDSA.equals(encryptionAlgorithmName) && algoName.equals(ALGO_EC));

		};
		Predicate<SignatureAlgorithm> pDigestAlgorithm = algo -> {
			return digestAlgorithm.equals(algo.getDigestAlgorithm());
		};
		String encodingAlgorithmName = "PSS"; //$NON-NLS-1$
		// PSS encodings are excluded here; they are selected only when the signer supplies PSS
		// parameters.
		Predicate<SignatureAlgorithm> pEncodingAlgorithm = algo -> {
			return !encodingAlgorithmName.equals(algo.getEncodingAlgorithm().getName());
		};
		SignatureAlgorithm signatureAlgorithm = XMLDSigTools.searchSignatureAlgorithm(pSignatureAlgorithm,
				pDigestAlgorithm, pEncodingAlgorithm);
		if (signatureAlgorithm == null) {
			throw new NoSuchAlgorithmException("signature algorithm " + encryptionAlgorithmName + ", hash algorithm " //$NON-NLS-1$ //$NON-NLS-2$
					+ getHashAlgorithm().getName());
		}
		String signatureAlgorithmName = signatureAlgorithm.getName();
		return getSignatureFactory().newSignatureMethod(signatureAlgorithmName, null);
	}

	protected SignatureMethod createSignatureMethodPSS(PSSParameterSpec pssParams)
			throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
		String encryptionAlgorithmName = this.getSignerCertificate().getPublicKey().getAlgorithm();
		// The digest comes from the PSS parameters, not from the builder's hash algorithm.
		DigestAlgorithm digestAlgorithm = DigestAlgorithm.lookupAlgorithmCanonical(pssParams.getDigestAlgorithm());
		Predicate<SignatureAlgorithm> pSignatureAlgorithm = algo -> {
			String algoName = algo.getEncryptionAlgorithm().getName();
			return algoName.equals(encryptionAlgorithmName)
					|| (ALGO_EC.equals(encryptionAlgorithmName) && algoName.equals(ALGO_ECDSA))
					|| (ALGO_ECDSA.equals(encryptionAlgorithmName) && algoName.equals(ALGO_EC));

		};
		Predicate<SignatureAlgorithm> pDigestAlgorithm = algo -> {
			return digestAlgorithm.equals(algo.getDigestAlgorithm());
		};
		String encodingAlgorithmName = "PSS"; //$NON-NLS-1$
		Predicate<SignatureAlgorithm> pEncodingAlgorithm = algo -> {
			return encodingAlgorithmName.equals(algo.getEncodingAlgorithm().getName());
		};
		SignatureAlgorithm signatureAlgorithm = XMLDSigTools.searchSignatureAlgorithm(pSignatureAlgorithm,
				pDigestAlgorithm, pEncodingAlgorithm);
		if (signatureAlgorithm == null) {
			throw new NoSuchAlgorithmException("signature algorithm " + encryptionAlgorithmName + ", hash algorithm " //$NON-NLS-1$ //$NON-NLS-2$
					+ digestAlgorithm.getName());
		}
		String signatureAlgorithmName = signatureAlgorithm.getName();
		return getSignatureFactory().newSignatureMethod(signatureAlgorithmName, null);
	}

	protected DOMSignContext createSignContext(Element parentNode, ConversationSignerProvider jcaProvider)
			throws IOException {
		final Key privateKey = getPrivateKey(jcaProvider);
		// A singleton selector makes the sign context always use this key, whatever the KeyInfo
		// says.
		KeySelector keySelector = KeySelector.singletonKeySelector(privateKey);
		final DOMSignContext result = new DOMSignContext(keySelector, parentNode);
		result.setURIDereferencer(new URIDereferencer() {
			@Override
			public Data dereference(URIReference uriReference, XMLCryptoContext context)
					throws URIReferenceException {
				// try the targets first
				for (ISignatureTarget target : getTargets()) {
					if (target instanceof URIDereferencer) {
						Data data = ((URIDereferencer) target).dereference(uriReference, result);
						if (data != null) {
							return data;
						}
					}
				}
				// fallback to default
				return DEREFERENCER.dereference(uriReference, result);
			}
		});
		result.setBaseURI(getBaseUri());
		// Reuses a prefix already bound to the xmldsig namespace at the parent node, otherwise
		// "ds".
		String dsPrefix = result.getParent().lookupPrefix("http://www.w3.org/2000/09/xmldsig#"); //$NON-NLS-1$
		result.putNamespacePrefix("http://www.w3.org/2000/09/xmldsig#", dsPrefix == null ? "ds" : dsPrefix); //$NON-NLS-1$//$NON-NLS-2$
		// add jcaProvider to context as property to enable hashing during calculation
		result.setProperty(PROPERTY_SIGNATURE_PROVIDER, jcaProvider);
		// add some helper infos to the sign context
		result.put(OBJ_HASH_ALGORITHM, getHashAlgorithm());
		result.put(OBJ_SIGNER_CERTIFICATE, getSignerCertificate());
		result.put(OBJ_SIGNER_CERTIFICATE_PATH, getSignerCertificatePath());
		result.put(OBJ_SIGNATURE_TIME_OFFSET, getSignatureTimeOffset());
		return result;
	}

	protected SignedInfo createSignedInfo(List<Reference> references, SignatureMethod signatureMethod)
			throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
		// Exclusive canonicalization without comments and without inclusive prefixes.
		CanonicalizationMethod c14n = getSignatureFactory().newCanonicalizationMethod(
				CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null);
		return getSignatureFactory().newSignedInfo(c14n, signatureMethod, references);
	}

	public String getBaseUri() {
		return baseUri;
	}

	public List<IXMLSignatureContainerBuilderCallback> getCallbacks() {
		return callbacks;
	}

	@Override
	public XMLCryptoContext getCryptoContext() {
		return this.signContext;
	}

	@Override
	public DigestMethod getDigestMethod(String pHashAlgorithmName) throws NoSuchAlgorithmException {
		String myHashAlgorithmName = pHashAlgorithmName;
		// Null selects the builder's own hash algorithm.
		if (myHashAlgorithmName == null) {
			myHashAlgorithmName = getHashAlgorithm().getName();
		}
		// we should be able to get the digest method to use described by an oid
		String digestMethodName = XMLDSigTools.lookupDigestAlgorithm(myHashAlgorithmName).getName();
		if (digestMethodName == null) {
			throw new NoSuchAlgorithmException("digest algorithm oid:" + myHashAlgorithmName); //$NON-NLS-1$
		}
		try {
			return getSignatureFactory().newDigestMethod(digestMethodName, null);
		} catch (InvalidAlgorithmParameterException e) {
			// Parameter errors are reported as NoSuchAlgorithmException so callers handle a single
			// exception type.
			throw new NoSuchAlgorithmException(e.getMessage(), e);
		}
	}

	protected List<X509Certificate> getDigestSignerCertificatePath() throws CertificateException {
		return Arrays
				.asList(CertificateTools.toJavaCerts((IX509Certificate[]) (Object) getSigner().getCertificatePath()));
	}

	protected Document getDocument() {
		return document;
	}

	public DigestAlgorithm getHashAlgorithm() {
		return hashAlgorithm;
	}

	public NamespaceMapContext getNamespaces() {
		return namespaces;
	}

	/**
	 * Supply an xml-id unique in the document context
	 *
	 */
	public String getNextUniqueId() {
		// The counter starts at 0 and is kept across sign calls: the first id is "obj-1", the next
		// "obj-2".
		lastId++;
		return "obj-" + lastId; //$NON-NLS-1$
	}

	public String getParentNodeCreate() {
		return this.parentNodeCreate;
	}

	public String getParentNodeLookup() {
		return this.parentNodeLookup;
	}

	public List<ISignatureContainerEntryProcessor> getPostProcessors() {
		// A copy, so processors may register further processors without disturbing the running
		// iteration.
		return new ArrayList<>(postProcessors);
	}

	private Key getPrivateKey(Provider jcaWrapper) throws IOException {
		try {
			// The wrapping provider exposes one key store with no type name; the first alias is
			// taken and its key read without a password. An empty store or any other failure ends
			// as an IOException.
			KeyStore keyStore = KeyStore.getInstance("", jcaWrapper); //$NON-NLS-1$
			keyStore.load(null);
			String alias = (String) keyStore.aliases().nextElement();
			return keyStore.getKey(alias, null);
		} catch (Exception e) {
			throw new IOException("cannot find token", e); //$NON-NLS-1$
		}
	}

	public Provider getProvider() {
		if (provider == null) {
			// Read only when the factory is first created; changing the provider after that has no
			// effect because the factory is cached.
			provider = ISXMLDSigRI.INSTANCE;
		}
		return provider;
	}

	public String getSignatureElementId() {
		return signatureElementId;
	}

	public XMLSignatureFactory getSignatureFactory() {
		if (xmlSignatureFactory == null) {
			try {
				xmlSignatureFactory = XMLSignatureFactory.getInstance("DOM", getProvider()); //$NON-NLS-1$
			} catch (Exception e) {
				// Checked lookup failures are turned into an unchecked exception so this getter
				// needs no throws clause.
				throw new IllegalStateException(e.getLocalizedMessage(), e);
			}
		}
		return xmlSignatureFactory;
	}

	public IReviewer<ISignatureEntry, IVSSignatureEntry> getSignatureReviewer() {
		return this.signatureReviewer;
	}

	protected long getSignatureTimeOffset() {
		// A missing signer or device, a missing value or any read failure, such as a non-Long
		// value, yields an offset of 0.
		IDevice device = Optional.ofNullable(getSigner()).map(IApplication::getDevice).orElse(null);
		if (device != null) {
			try {
				Long pdfSignatureTimeOffset = (Long) device.getValue("pdfSignatureTimeOffset"); //$NON-NLS-1$
				if (pdfSignatureTimeOffset == null) {
					return 0;
				}
				return pdfSignatureTimeOffset.longValue();
			} catch (Exception e) {
				return 0;
			}
		}
		return 0;
	}

	public String getSignatureValueId() {
		return this.signatureValueId;
	}

	public ISigner getSigner() {
		return signer;
	}

	protected IX509PublicKeyCertificate getSignerCertificate() {
		// The first entry of the certificate path is taken as the signer certificate, so the path
		// must not be empty.
		return getSignerCertificatePath()[0];
	}

	protected IX509PublicKeyCertificate[] getSignerCertificatePath() {
		return getSigner().getCertificatePath();
	}

	public List<ISignatureTarget> getTargets() {
		return targets;
	}

	/**
	 * The default implementation calls
	 * {@link IXMLSignatureContainerBuilderCallback#afterSign} on each callback
	 * registered.
	 *
	 */
	protected void hookSignAfter(DOMSignContext signContext) throws MarshalException {
		for (IXMLSignatureContainerBuilderCallback callback : getCallbacks()) {
			callback.afterSign(this, signContext, signatureElement);
		}
	}

	/**
	 * The default implementation calls
	 * {@link IXMLSignatureContainerBuilderCallback#beforeSign(XMLSignatureContainerBuilder, DOMSignContext)}
	 * on each callback registered.
	 *
	 * @param signContext
	 *
	 * @throws MarshalException
	 *
	 */
	protected void hookSignBefore(DOMSignContext signContext) throws MarshalException {
		for (IXMLSignatureContainerBuilderCallback callback : getCallbacks()) {
			callback.beforeSign(this, signContext);
		}
	}

	/**
	 * Invoke the postProcessor hook on each entry.
	 *
	 */
	protected void postProcess(ISignatureContainerEntry signature, DOMSignContext context)
			throws SecurityApplicationException, IOException {
		ISignatureData signatureData = (ISignatureData) context.get(OBJ_SIGNATURE_DATA);
		for (ISignatureContainerEntryProcessor processor : getPostProcessors()) {
			processor.process(this, signature, signatureData);
		}
	}

	/**
	 * Hook to enable entries to receive the signed document for further
	 * postprocessing
	 *
	 */
	protected void postProcess(XMLSignatureContainer container, DOMSignContext context)
			throws SecurityApplicationException, IOException {
		for (XMLSignatureEntry entry : container.getEntries()) {
			postProcess(entry, context);
		}
	}

	@PostConstruct
	public void prepare() {
		// generate a signature element id if none is set
		if (StringTools.isEmpty(getSignatureElementId())) {
			setSignatureElementId(DOMTools.createId("signature")); //$NON-NLS-1$
		}
	}

	private void removeSignatureElementInsertListener() {
		if (getDocument() instanceof EventTarget && signatureElementInsertListener != null) {
			((EventTarget) getDocument()).removeEventListener("DOMNodeInserted", signatureElementInsertListener, //$NON-NLS-1$
					true);
		}
	}

	protected void reviewSignature(XMLSignatureContainer signatureContainer) throws GeneralSecurityException {
		// Reviewing is optional and is also skipped when the container has no entry for the
		// recorded Signature element.
		if (getSignatureReviewer() == null) {
			return;
		}
		XMLSignatureEntry signatureEntry = signatureContainer.getEntry(signatureElement);
		if (signatureEntry == null) {
			return;
		}
		Log.debug("Reviewing signature."); //$NON-NLS-1$
		IVSSignatureEntry state = getSignatureReviewer().review(signatureEntry, null, new ValidationParameters());
		Log.debug("Signature review result: {}", state.getState()); //$NON-NLS-1$
		StringBuilder sb = new StringBuilder();
		for (IValidationMessage message : state.getMessages()) {
			if (message.isInfo()) {
				sb.append("INFO: ").append(message.getText()); //$NON-NLS-1$
			} else if (message.isWarning()) {
				sb.append("WARNING: ").append(message.getText()); //$NON-NLS-1$
			} else if (message.isError()) {
				sb.append("ERROR: ").append(message.getText()); //$NON-NLS-1$
			}
			sb.append(StringTools.LS);
		}
		Log.debug(sb.toString());
		// An invalid result is thrown as an exception carrying all collected messages, which rolls
		// the signature element back.
		if (state.isInvalid()) {
			throw new GeneralSecurityException("Signature review failed:" + StringTools.LS + sb.toString()); //$NON-NLS-1$
		}
	}

	private void restoreCallState(Document document, DOMSignContext context, Element element) {
		this.document = document;
		this.signContext = context;
		this.signatureElement = element;
	}

	protected void rollbackSignatureElement() {
		// rollback on error
		if (signatureElement != null) {
			Node parent = signatureElement.getParentNode();
			parent.removeChild(signatureElement); // = rollback
			signatureElement = null;
		}
	}

	/**
	 * Set the a baseUri required as support for document transformations.
	 *
	 * @param baseUri
	 *
	 */
	public void setBaseUri(String baseUri) {
		this.baseUri = baseUri;
	}

	/**
	 * Set the internal hash algorithm to use
	 *
	 */
	public void setHashAlgorithm(DigestAlgorithm hashAlgorithm) {
		// Null keeps the current algorithm, SHA-1 unless set otherwise.
		if (hashAlgorithm == null) {
			return;
		}
		this.hashAlgorithm = hashAlgorithm;
	}

	/**
	 * @category INJECTION
	 */
	public void setNamespaces(Map<String, String> namespaces) {
		this.namespaces = new NamespaceMapContext(namespaces);
	}

	public void setParentNodeCreate(String parentNodeCreate) {
		this.parentNodeCreate = parentNodeCreate;
	}

	public void setParentNodeLookup(String parentNodeLookup) {
		this.parentNodeLookup = parentNodeLookup;
	}

	public void setProvider(Provider provider) {
		this.provider = provider;
	}

	/**
	 * Set the signature elements Id. If a value is set here, this value should be
	 * unique in the document. Otherwise default value will be used.
	 *
	 */
	@Override
	public void setSignatureElementId(String signatureElementId) {
		this.signatureElementId = signatureElementId;
	}

	/**
	 * @category INJECTION
	 */
	public void setSignatureFactory(XMLSignatureFactory xmlSignatureFactory) {
		this.xmlSignatureFactory = xmlSignatureFactory;
	}

	/**
	 * Set a reviewer used to review the signature created. See
	 * {@link XMLSignatureContainerBuilder#reviewSignature(XMLSignatureContainer)}.
	 *
	 */
	public void setSignatureReviewer(IReviewer<ISignatureEntry, IVSSignatureEntry> signatureReviewer) {
		this.signatureReviewer = signatureReviewer;
	}

	/**
	 * Set the SignatureValue elements Id. If a value is set here, this value
	 * should be unique in the document.
	 *
	 * @category INJECTION
	 */
	public void setSignatureValueId(String signatureValueId) {
		this.signatureValueId = signatureValueId;
	}

	/**
	 * Build a signature in the document and return a {@link IConversation}.
	 *
	 * <p>
	 * The actual signature is created asynchronously using a
	 * {@link ConversationSignerProvider} wrapping the signer.
	 * </p>
	 *
	 */
	@Override
	public synchronized IConversation<XMLSignatureContainer> sign(Document document) {
		this.document = document;
		this.xmlObjects = new ArrayList<>();
		this.signatureElement = null;
		this.signatureElementInsertListener = null;
		final Element[] inserted = new Element[1];
		final Conversation<Void> jcaFinished = new Conversation<>("XMLSignatureContainerBuilder.jcaFinished"); //$NON-NLS-1$
		try {
			// get the document where the signature will be attached to
			final Element parentNode = this.createParentNode(document);
			// react on signature element appearing in the document
			this.addSignatureElementInsertListener(inserted);
			final EventListener insertListener = this.signatureElementInsertListener;
			// prepare the signer to handle the wanted hash algorithm
			getSigner().setHashAlgorithmName(getHashAlgorithm().getCanonicalName());
			final ConversationSignerProvider jcaProvider = new ConversationSignerProvider(getSigner());
			// create the generic dsig xml dom framework
			signContext = createSignContext(parentNode, jcaProvider);
			final DOMSignContext context = signContext;
			// hook for subclasses
			hookSignBefore(signContext);
			// make the known namespaces known to the context
			for (Map.Entry<String, String> entry : getNamespaces().entrySet()) {
				signContext.putNamespacePrefix(entry.getValue(), entry.getKey());
			}
			// build the references to the used document parts
			final List<Reference> references = createReferences(signContext);
			// build the necessary info how things are signed
			SignatureMethod signatureMethod = createSignatureMethod();
			final SignedInfo signedInfo = createSignedInfo(references, signatureMethod);
			// build the necessary info how to verify the signature
			final KeyInfo keyInfo = createKeyInfo();
			// the signature
			final XMLSignature xmlSignature = getSignatureFactory().newXMLSignature(signedInfo, keyInfo, xmlObjects,
					getSignatureElementId(), getSignatureValueId());
			// The worker thread does not inherit this caller's thread-local state, so it is
			// captured here, pasted in the worker before signing and removed afterwards so pooled
			// threads do not keep it.
			final ThreadLocalSnapshot snapshot = ThreadLocalSnapshot.create();
			executor.submit(new Runnable() {
				@Override
				public void run() {
					XMLSignatureContainerBuilder.Log.debug("creating signature with id={}", //$NON-NLS-1$
							getSignatureElementId());
					try {
						snapshot.paste();
						// This call runs on the worker while the caller already holds the returned
						// conversation; any failure is passed on through jcaFinished instead of
						// being lost in the executor.
						xmlSignature.sign(context);
						jcaFinished.complete(null);
					} catch (Exception e) {
						jcaFinished.completeExceptionally(e);
						// a failure before the signer answers would leave the sign conversation open
						jcaProvider.handleException(e);
					} finally {
						snapshot.remove();
						if (document instanceof EventTarget) {
							((EventTarget) document).removeEventListener("DOMNodeInserted", insertListener, true); //$NON-NLS-1$
						}
					}
				}
			});

			return jcaProvider.getSignConversation().thenCompose(result -> jcaFinished.thenApply(done -> {
				synchronized (XMLSignatureContainerBuilder.this) {
					// the fields of this call are set again, as a later sign call may have replaced them
					restoreCallState(document, context, inserted[0]);
					ISignatureData signatureData = (ISignatureData) result;
					// Stored before post-processing because postProcess reads the signature data back
					// from the context under this key.
					signContext.put(OBJ_SIGNATURE_DATA, signatureData);
					// The conversation can deliver the signature data before the worker's sign call
					// has returned, so this runs only once that call has ended (on whichever thread
					// ends last, never blocking the worker); a worker failure reaches the exceptionally
					// branch.
					hookSignAfter(signContext);
					// note that we have to use the original document passed in
					XMLSignatureContainer container = XMLSignatureContainer.createXMLSignatureContainer(document);
					// contextual post processors
					postProcess(container, signContext);
					reviewSignature(container);
					return container;
				}
			})).exceptionally(throwable -> {
				synchronized (XMLSignatureContainerBuilder.this) {
					restoreCallState(document, context, inserted[0]);
					rollbackSignatureElement();
				}
				// A SecurityApplicationException wrapped in a SignatureException is rethrown as
				// is, so callers see the application error rather than a generic
				// XMLSignerException.
				if ((throwable.getCause() instanceof SignatureException)
						&& (throwable.getCause().getCause() instanceof SecurityApplicationException)) {
					throw (SecurityApplicationException) throwable.getCause().getCause();
				}
				throw new XMLSignerException(throwable.getLocalizedMessage(), throwable);
			});
		} catch (Exception e) {
			removeSignatureElementInsertListener();
			this.signatureElement = inserted[0];
			rollbackSignatureElement();
			return Conversation.failed(new XMLSignerException(e.getLocalizedMessage(), e));
		}

	}
}
