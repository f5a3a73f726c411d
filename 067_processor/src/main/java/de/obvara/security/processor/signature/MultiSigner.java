package de.obvara.security.processor.signature;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.DocumentEnvironment;
import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.app.IRestrictedApplication;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.ImmortalSigner;
import de.obvara.security.app.signature.SignatureEvidence;
import de.obvara.security.app.signature.SignatureItemEvidence;
import de.obvara.security.app.signature.SignerTools;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.IConversationSupport;
import de.obvara.tools.conversation.driver.ConversationDriver;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.exception.RestartException;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseProperty;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorNameFilter;
import de.obvara.tools.locator.LocatorFactory;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.progress.ProgressMonitor;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.tag.TagTools;
import de.obvara.tools.zones.Zone;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultiSigner extends CommonProcessor<IArgs> implements
		IConversationSupport<IArgs> {

	/**
	 * The name of a tag under which an IArgs is searched for and used for the
	 * signature creation. This allows to parametrize the document signer.
	 */
	private static final String DEFAULT_TAG_ARGS_NAME = "args.documentSigner.args";

	/**
	 * The name of an argument configuring an args tag name used for this run
	 */
	private static final String ARG_TAG_ARGS_NAME = "tagArgsName";

	/**
	 * Argument entry of a document to be signed as a {@link ILocator}. If either
	 * {@link #ARG_DOCUMENTS}, {@link #ARG_DOCUMENTFOLDER} or {@link #ARG_DOCUMENT} is given, all
	 * these locators are signed with a single signature plane (SAD).
	 */
	public static final String ARG_DOCUMENT = "document";

	/**
	 * Argument entry of a document folder to be signed as a {@link ILocator}
	 * path. If either {@link #ARG_DOCUMENTS}, {@link #ARG_DOCUMENTFOLDER} or {@link #ARG_DOCUMENT} is given, all
	 * these locators are signed with a single signature plane (SAD).
	 */
	public static final String ARG_DOCUMENTFOLDER = "documentFolder";

	/**
	 * Argument entry of a pattern for documents that are to be signed. Can only
	 * be used in combination with ARG_DOCUMENTFOLDER. If either
	 * {@link #ARG_DOCUMENTS}, {@link #ARG_DOCUMENTFOLDER} or {@link #ARG_DOCUMENT} is given, all
	 * these locators are signed with a single signature plane (SAD).
	 */
	public static final String ARG_DOCUMENTPATTERN = "documentPattern";

	/**
	 * Argument entry of an enumeration of documents to be signed. If either
	 * {@link #ARG_DOCUMENTS}, {@link #ARG_DOCUMENTFOLDER} or {@link #ARG_DOCUMENT} is given, all
	 * these locators are signed with a single signature plane (SAD).
	 */
	public static final String ARG_DOCUMENTS = "documents";

	/**
	 * The license property used for the batchsize
	 */
	public static final String LICPROP_BATCHSIZE = "batchsize";

	/**
	 * In the case of a single signature result, this is the result entry.
	 */
	public static final String RESULT_SIGNATURE = "signature";

	/**
	 * In all other cases, this is the result entry.
	 */
	public static final String RESULT_SIGNATURES = "signatures";

	private static final Logger Log = LoggerFactory
			.getLogger(MultiSigner.class);

	/**
	 * True for folder or enumerated input; then results are always returned as a list.
	 */
	private boolean indexed = false;

	private IConversation<IArgs> conversation;

	/**
	 * Set by getConversation before start, so basicRun leaves driving to the caller.
	 */
	private boolean conversationRequested;

	private ImmortalSigner signer;

	public MultiSigner(MultiSignerFactory factory) {
		super(factory);
	}

	protected void basicRun() throws Exception {
		setProgressMonitor(ProgressMonitor.get(Zone.getCurrent()));
		this.conversation = createConversation();
		// Both handlers end the progress monitor, so it ends on success and on failure.
		conversation.exceptionally(ex -> {
			getProgressMonitor().end();
			handleThrowable(ex);
			return null;
		});
		conversation.thenAccept(result -> {
			getProgressMonitor().end();
			setResult(result);
			ok();
		});
		// Only when getConversation was not called is the conversation driven here; otherwise the
		// caller drives it.
		if (!conversationRequested) {
			ConversationDriver.get().get(conversation);
		}
	}

	protected IConversation<ISignatureContainer> basicSignDocument(
			InstanceSpec<IDocumentSigner> documentSignerSpec, ILocator locator) {
		IDocument<?> iDoc = null;
		try {
			getProgressMonitor().subTask(locator.getName());
			iDoc = DocumentTools.createDocument(locator);
			DocumentTools.detectTags(iDoc, getArgs());
			InstanceSpec<IDocumentSigner> localDocumentSignerSpec = createDocumentSignerSpec(
					documentSignerSpec, iDoc);
			IConversationSupport<ISignatureContainer> processor = (IConversationSupport<ISignatureContainer>) localDocumentSignerSpec
					.createInstance();
			IConversation<ISignatureContainer> tmpConversation = processor
					.getConversation();
			Log.debug("{} created document signer conversation {}",
					getLogLabel(), tmpConversation.getHandle());
			// The path prefix identifies which document of the batch failed.
			return tmpConversation.exceptionally(ex -> {
				Throwable unwrapped = ExceptionTools.unwrap(ex);
				throw ExceptionTools.wrapWithMessagePrefix(unwrapped,
						locator.getPath() + " - ");
			});
		} catch (CancellationException e) {
			throw e;
		} catch (Exception e) {
			Throwable unwrapped = ExceptionTools.unwrap(e);
			String msg = locator.getPath() + " - "
					+ ExceptionTools.getMessage(unwrapped);
			return Conversation
					.failed(new DocumentSignerException(msg, unwrapped));
		} finally {
			// The document is released on every path, including when a conversation is returned.
			if (iDoc != null) {
				iDoc.release(null);
			}
		}
	}

	protected IConversation<IArgs> basicSignDocuments(
			InstanceSpec<IDocumentSigner> documentSignerSpec,
			List<ILocator> locators) {
		// The iterator is created inside thenCompose so that a restart through basicSignDocuments
		// again begins at the first locator.
		return Conversation.completed(null).thenCompose(ignore -> {
			Iterator<ILocator> itLocators = locators.iterator();
			if (itLocators.hasNext()) {
				return basicSignDocumentsBatch(itLocators, documentSignerSpec);
			}
			return Conversation.completed(new ArrayList<ISignatureContainer>());
		}).thenApply(result -> {
			List<ISignatureContainer> signatures = (List<ISignatureContainer>) result;
			IArgs resultArgs = Args.create();
			// Result shape: folder or list input, or no documents at all, gives a list under
			// "signatures"; a single document gives its container under "signature".
			if (isIndexed() || signatures.isEmpty()) {
				resultArgs.put(MultiSigner.RESULT_SIGNATURES, signatures);
			} else {
				resultArgs.put(MultiSigner.RESULT_SIGNATURE, signatures.get(0));
			}
			return resultArgs;
		}).exceptionallyCompose(ex -> {
			Throwable unwrapped = ExceptionTools.unwrap(ex);
			if (unwrapped instanceof RestartException) {
				// A RestartException repeats the whole run, including signPrepare and signBegin,
				// as often as restarts keep arriving.
				return basicSignDocuments(documentSignerSpec, locators);
			}
			throw Conversation.rethrowable(unwrapped);
		});
	}

	protected IConversation<List<ISignatureContainer>> basicSignDocumentsBatch(
			Iterator<ILocator> itLocators,
			InstanceSpec<IDocumentSigner> documentSignerSpec) {
		return getSigner()
				.signPrepare()
				.thenCompose(ignore -> getSigner().signBegin())
				.thenApply(
						ignore -> {
							List<ISignatureContainer> signatures = new ArrayList<>();
							IConversation<List<ISignatureContainer>> allDocs = Conversation
									.completed(null);
							// Each document conversation is created in this loop. Results are
							// appended to the shared list as each document completes, and allDocs
							// completes only after all of them.
							while (itLocators.hasNext()) {
								ILocator locator = itLocators.next();
								IConversation<List<ISignatureContainer>> docConversation = basicSignDocument(
										documentSignerSpec, locator).thenApply(
										result -> {
											// this is in a complete phase
											getProgressMonitor().worked(1.0F);
											signatures.add(result);
											return signatures;
										});
								// An already failed document conversation throws here, so no
								// further documents are started and the exceptionally handler
								// below calls signAbort.
								if (docConversation.isCompletedExceptionally()) {
									// if an exception exist, it is thrown
									// at this very point
									docConversation.get();
								}
								allDocs = allDocs
										.thenCompose(list -> docConversation);
							}
							return allDocs;
						})
				.thenCompose(
						allDocs -> getSigner().signCommit().thenCompose(
								ignore -> allDocs)).exceptionally(ex -> {
					// Any failure in prepare, begin, document creation, commit or a single
					// document aborts the whole signer batch, then the original failure is
					// rethrown.
					getSigner().signAbort();
					throw Conversation.rethrowable(ex);
				}).thenApply(signatures -> signatures);
	}

	@Override
	protected void basicStop() throws Exception {
		ImmortalSigner tmpSigner = getSigner();
		if (tmpSigner != null) {
			Log.debug("{} dispose immortal signer", getLogLabel());
			// Clearing the field makes a second stop do nothing.
			tmpSigner.disposeReally();
			setSigner(null);
		}
		super.basicStop();
	}

	/**
	 * Order matters: locators come first because they set indexed and the progress total, and the
	 * evidence must cover every document before any signer exists. Configuration errors come back
	 * as failed conversations, not thrown.
	 */
	protected IConversation<IArgs> createConversation() {
		try {
			// create all locators up front
			List<ILocator> locators = createLocators();
			getProgressMonitor().begin("Sign documents", locators.size());

			// if required, create the evidence.
			SignatureEvidence signatureEvidence = null;
			if (isSadRequired()) {
				signatureEvidence = createSignatureEvidence(locators);
			}

			InstanceSpec<IDocumentSigner> documentSignerSpec = InstanceSpec
					.get(getArgs(), "documentSigner", IDocumentSigner.class,
							null);
			if (documentSignerSpec == null) {
				return Conversation.failed(new IllegalArgumentException(
						"'documentSigner' required"));
			}
			if (documentSignerSpec.getFactory() == null) {
				documentSignerSpec.setFactory(DocumentSignerFactory.ID);
			}
			InstanceSpec<ISigner> digestSignerSpec = InstanceSpec.get(
					documentSignerSpec.getArgs(), "digestSigner",
					ISigner.class, null);
			if (digestSignerSpec == null) {
				return Conversation
						.failed(new IllegalArgumentException(
								"'documentSigner.args.digestSigner' required"));
			}

			if (digestSignerSpec.getFactory() == null) {
				return Conversation
						.failed(new IllegalArgumentException(
								"'documentSigner.args.digestSigner.factory' required"));
			}
			// add sad to digest signer
			digestSignerSpec.getArgs().put("signatureEvidence", signatureEvidence);

			// create immortal signer around digest signer
			ISigner tmpSigner = createSigner(digestSignerSpec);
			// A null signer yields a cancelled conversation instead of a failure.
			if (tmpSigner == null) {
				// no signer available, treat as cancellation
				return Conversation.cancelled();
			}
			// This one wrapper replaces the digest signer in the spec, so every document uses the
			// same signer.
			setSigner(new ImmortalSigner(tmpSigner));
			// replace digest signer with immortal signer in document signer
			documentSignerSpec.getArgs().put("digestSigner",
					getSigner());

			// 1) first ensure that we have a session for the whole run
			// 2) then run with the immortal signer
			return getSigner().authenticate().thenCompose(
					ignore -> basicSignDocuments(documentSignerSpec, locators));
		} catch (Exception e) {
			return Conversation.failed(e);
		}
	}

	/**
	 * Works on a copy so one document's tag args never reach the next document. Tag args are
	 * merged over the configured args, tags are expanded, and "document" is set last so tags
	 * cannot replace it.
	 */
	protected InstanceSpec<IDocumentSigner> createDocumentSignerSpec(
			InstanceSpec<IDocumentSigner> documentSignerSpec, IDocument<?> iDoc) {
		InstanceSpec<IDocumentSigner> tempSignerSpec = documentSignerSpec
				.copy();
		Consumer<IArgs> argsValidator = ArgTools.get(getArgs(),
				"argsValidator", Consumer.class, null);

		IArgs tagArgs = getDocumentTagArgs(iDoc);
		if (argsValidator != null) {
			// The validator sees the raw tag args before merging. If it throws, basicSignDocument
			// turns that into a failed conversation.
			argsValidator.accept(tagArgs);
		}
		ArgTools.putAllDeep(tempSignerSpec.getArgs(), tagArgs);
		TagTools.expandArgs(iDoc, tempSignerSpec.getArgs());
		tempSignerSpec.getArgs().put("document", iDoc);
		return tempSignerSpec;
	}

	protected ILocator createLocator(IArgs.IBinding binding) throws IOException {
		// Only unnamed entries are accepted. One named entry fails creation of the whole list.
		if (binding.getName() != null) {
			throw new IOException("unusable arguments");
		}
		return createLocator((Object) binding.getValue());
	}

	protected ILocator createLocator(Object value) throws IOException {
		return LocatorTools.createLocator(value, LocatorFactory.get(), null);
	}

	/**
	 * Create all document locators that are selected via {@link #ARG_DOCUMENTS},
	 * {@link #ARG_DOCUMENTFOLDER} or {@link #ARG_DOCUMENT}
	 * 
	 * @return A list of {@link ILocator} instances; it can be empty but not
	 *         <code>null</code>
	 * @throws IOException
	 */
	protected List<ILocator> createLocators() throws IOException {
		// The fresh Args object marks an absent entry, so an entry present with a null value still
		// counts. Precedence is document, then folder, then documents; only the last two set
		// indexed.
		Args undefined = Args.create();
		Object argDocument = ArgTools.getObject(getArgs(), ARG_DOCUMENT,
				undefined);
		Object argFolder = ArgTools.getObject(getArgs(), ARG_DOCUMENTFOLDER,
				undefined);
		IArgs argDocuments = ArgTools.getArgs(getArgs(), ARG_DOCUMENTS,
				undefined);
		if (argDocument != undefined) {
			Log.debug("{} create single locator list", getLogLabel());
			// list with a single object
			return Arrays.asList(createLocator(argDocument));
		} else if (argFolder != undefined) {
			Log.debug("{} create folder locator list", getLogLabel());
			setIndexed(true);
			return createLocatorsFolder(argFolder);
		} else if (argDocuments != undefined) {
			Log.debug("{} create enumerated locator list", getLogLabel());
			setIndexed(true);
			List<ILocator> result = new ArrayList<>();
			Iterator<IArgs.IBinding> itBindings = argDocuments.bindings();
			while (itBindings.hasNext()) {
				result.add(createLocator(itBindings.next()));
			}
			return result;
		} else {
			return Collections.emptyList();
		}
	}

	protected List<ILocator> createLocatorsFolder(Object argFolder)
			throws IOException {
		String argPattern = ArgTools.getString(getArgs(), ARG_DOCUMENTPATTERN,
				null);
		ILocatorNameFilter filter = null;
		if (argPattern != null) {
			// matches() requires the whole name to match. The pattern applies only to folder
			// input.
			Pattern pattern = Pattern.compile(argPattern);
			filter = new ILocatorNameFilter() {
				@Override
				public boolean accept(ILocator parent, String name) {
					boolean matches = pattern.matcher(name).matches();
					if (matches) {
						Log.debug("candidate {} matches pattern {}", name, argPattern);
					} else {
						Log.debug("candidate {} does not match pattern {}", name, argPattern);
					}
					return matches;
				}
			};
		}
		ILocator folder = LocatorTools.createLocator(argFolder,
				DocumentEnvironment.get().getLocatorFactory(), null);

		ILocator[] locators = folder.listLocators(filter);
		// An empty folder is not an error; it yields an empty signatures list.
		if (locators.length == 0) {
			Log.debug("filtered folder locator list is empty");
		}
		return Arrays.asList(locators);
	}

	/**
	 * Create the {@link SignatureEvidence} (SAD) for all locators.
	 *
	 * @param locators
	 * 			The list of {@link ILocator} to be signed with the same SAD
	 * 			
	 * @return
	 * 			The {@link SignatureEvidence} for the document/locator list
	 * 
	 * @throws IOException
	 */
	protected SignatureEvidence createSignatureEvidence(List<ILocator> locators) throws IOException {
		// Items follow locator order; finish is called only after all items are added.
		SignatureEvidence evidence = new SignatureEvidence();
		for (ILocator locator : locators) {
			evidence.addItem(createSignatureItemEvidence(locator));
		}
		evidence.finish();
		return evidence;
	}
	
	/**
	 * Create the evidence item for a single locator, holding the SHA-256
	 * digest of its content and its name as label.
	 * 
	 * @param locator
	 *            source locator
	 * @return A new evidence item
	 * @throws IOException
	 */
	private SignatureItemEvidence createSignatureItemEvidence(ILocator locator) throws IOException {
		try {
			try (InputStream is = locator.getInputStream()) {
				// The checked algorithm exception is reported as an IOException.
				IDigester digester = DigestTools.createDigester("SHA256");
				digester.digestUpdate(is);
				IDigest digest = digester.digestFinal();
				
				SignatureItemEvidence itemEvidence = new SignatureItemEvidence();
				itemEvidence.setDigest(digest);
				itemEvidence.setLabel(locator.getName());
				return itemEvidence;
			}
		} catch (NoSuchAlgorithmException e) {
			throw new IOException("Should never happen", e);
		}
	}

	/**
	 * Create an {@link ISigner} using the signer factory. A restricted signer
	 * is limited to the licensed batch size (1 if not licensed).
	 * 
	 * @param signerSpec
	 * @return The signer or <code>null</code>
	 * @throws ObjectCreationException
	 */
	protected ISigner createSigner(InstanceSpec<ISigner> signerSpec)
			throws ObjectCreationException {
		ISigner result = SignerTools.getSignerRaw(signerSpec);
		if (result == null) {
			return null;
		}
		// A restricted signer is limited to the largest global licensed batch size, or to 1 when
		// no such property exists.
		if (result instanceof IRestrictedApplication) {
			int batchSize = 1;
			LicenseProperty property = LicenseEnvironment.get()
					.getLicensePropertyMaxGlobal(MultiSigner.LICPROP_BATCHSIZE);
			if (property != null) {
				batchSize = property.getValueInt();
			}
			((IRestrictedApplication) result).setRestrictionCount(batchSize);
		}
		return result;
	}

	@Override
	public IConversation<IArgs> getConversation() {
		conversationRequested = true;
		start();
		return conversation;
	}

	protected IArgs getDocumentTagArgs(IDocument<?> iDoc) {
		// args in default or configured location
		String tagArgsName = ArgTools.getString(getArgs(), ARG_TAG_ARGS_NAME,
				null);
		IArgs tagArgs = null;
		if (tagArgsName == null) {
			// A configured tag name is used alone. Otherwise the default prefix is tried, falling
			// back to "args." when it yields no entries.
			tagArgs = TagTools.toArgs(iDoc, DEFAULT_TAG_ARGS_NAME + '.');
			if (tagArgs.size() == 0) {
				tagArgs = TagTools.toArgs(iDoc, "args.");
			}
		} else {
			tagArgs = TagTools.toArgs(iDoc, tagArgsName + '.');
		}
		return tagArgs;
	}

	public ImmortalSigner getSigner() {
		return signer;
	}

	public boolean isIndexed() {
		return indexed;
	}

	/**
	 * Shall a document evidence structure be built before signing?
	 *
	 * @return
	 * 			true, unless overridden by subclasses.
	 */
	protected boolean isSadRequired() {
		// Subclasses returning false skip evidence; the digest signer then receives a null
		// evidence.
		return true;
	}

	public void setIndexed(boolean indexed) {
		this.indexed = indexed;
	}

	public void setSigner(ImmortalSigner signer) {
		this.signer = signer;
	}

}
