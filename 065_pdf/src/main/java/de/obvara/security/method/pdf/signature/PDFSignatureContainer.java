/*
 * Gathers the signatures of a PDF document into one container per document, kept as a document
 * attribute so repeated calls to createSignatureContainer return the same instance. getEntries
 * builds its entry list from the document's signed fields and reuses earlier entries keyed by
 * their PDSignature. New entries come from createEntry, which parses each signature's contents
 * through the embedded container factory and wraps timestamp tokens as PDFTimestampEntry and all
 * other signatures as PDFSignatureEntry. The list is ordered by the length of the revision that
 * defines each signature. Locator attribute changes on the underlying document are forwarded to
 * locatorChanged between arm and disarm.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.cos.COSTools;
import de.obvara.pdf.pd.MDPPermission;
import de.obvara.pdf.pd.PDAFSignatureField;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.pdf.pd.PDSignatureReference;
import de.obvara.pdf.pd.PDTransformMethod;
import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.app.validation.IDigestProvider;
import de.obvara.security.app.validation.ISignatureContainerValidatorFactory;
import de.obvara.security.method.cms.timestamp.TimestampTokenContainer;
import de.obvara.security.method.pdf.common.PDSignatureTools;
import de.obvara.security.method.pdf.validation.PDFSignatureContainerValidatorFactory;
import de.obvara.security.signature.AbstractSignatureContainer;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.UnknownSignatureContainer;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.wrapper.AttributeChangeListener;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * A signature container encapsulates a list of signatures in a PDF document.
 */
public class PDFSignatureContainer extends AbstractSignatureContainer<PDFSignatureContainerEntry> {
	/**
	 * Computes a digest over the bytes covered by a signature byte range; both the range and the
	 * algorithm spec must be present, and either one missing is reported as IOException.
	 */
	static public class DigestProvider implements IDigestProvider {
		private final Optional<PDSignatureByteRange> byteRange;

		public DigestProvider(Optional<PDSignatureByteRange> byteRange) {
			super();
			this.byteRange = byteRange;
		}

		@Override
		public IDigest getDigest(AlgorithmSpec digestAlgorithmSpec) throws NoSuchAlgorithmException, IOException {
			if (!byteRange.isPresent()) {
				throw new IOException("No byte range available.");
			}
			if (digestAlgorithmSpec == null) {
				throw new IOException("no digest algorithm specified");
			}
			// The digester is looked up by the algorithm's canonical name and then fed the byte
			// range content.
			IDigester digester = DigestTools.createDigester(digestAlgorithmSpec.getAlgorithm()
					.getCanonicalName());
			return DigestTools.digest(digester, byteRange.get());
		}
	}

	/**
	 * A fresh private Object used as the attribute key, so no other code can read or overwrite the
	 * container slot on the document.
	 */
	static private final Object ATTR_SIGNATURE_CONTAINER = new Object();

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Returns the cached container if the document already has one; otherwise it creates, stores
	 * and returns a new one, so every later call for the same document gets that instance.
	 */
	public static PDFSignatureContainer createSignatureContainer(
			PDDocument doc) {
		PDFSignatureContainer container = (PDFSignatureContainer) doc
				.getAttribute(ATTR_SIGNATURE_CONTAINER);
		if (container == null) {
			container = new PDFSignatureContainer(doc);
			doc.setAttribute(ATTR_SIGNATURE_CONTAINER, container);
		}
		return container;
	}

	/**
	 * Reacts only to changes of the attribute named "locator" and passes the old and new locators
	 * on.
	 */
	private AttributeChangeListener listenLocatorChanged = new AttributeChangeListener(
			"locator") {
		@Override
		public void handleAttributeChange(AttributeChangedEvent event) {
			locatorChanged((ILocator) event.getOldValue(),
					(ILocator) event.getNewValue());
		}
	};

	/**
	 * Cached entry list: null until the first getEntries call, then replaced as a whole on each
	 * rebuild, so views handed out earlier keep the old list.
	 */
	private List<PDFSignatureContainerEntry> entries;

	protected PDFSignatureContainer(PDDocument doc) {
		super(doc);
		// Each new container registers its listener with the underlying document at once and keeps
		// it until disarm is called.
		arm();
	}

	protected void arm() {
		getDoc().cosGetDoc().stGetDoc()
				.addNotificationListener(AttributeChangedEvent.ID, listenLocatorChanged);
	}

	/**
	 * Walks the signed fields in order, reusing the entry already known for a field's PDSignature
	 * and creating one otherwise; a field whose entry comes back null is dropped, so the result
	 * can be shorter than signedFields.
	 */
	protected List<PDFSignatureContainerEntry> collectEntries(List<PDAFSignatureField> signedFields,
			Map<PDSignature, PDFSignatureContainerEntry> entryMap) {
		List<PDFSignatureContainerEntry> result = new ArrayList<>(signedFields.size());
		for (PDAFSignatureField field : signedFields) {
			PDSignature signature = field.getSignature();
			PDFSignatureContainerEntry entry = entryMap.get(signature);
			if (entry == null) {
				entry = createEntry(signature);
			}
			if (entry != null) {
				result.add(entry);
			}
		}
		// Ascending by revision length, so signatures from earlier revisions come first: revisions
		// of 1000 and 2500 bytes put the 1000-byte one first. When either revision is unknown the
		// pair compares equal, and the stable List.sort leaves it in field order.
		result.sort((e1, e2) -> {
			COSTools.IRevision r1 = e1.getSignedRevision();
			COSTools.IRevision r2 = e2.getSignedRevision();
			if (r1 != null && r2 != null) {
				return Long.compare(r1.getLength(), r2.getLength());
			}
			return 0;
		});
		return result;
	}

	protected PDFSignatureContainerEntry createEntry(PDSignature signature) {
		ISignatureContainer container;
		try {
			container = PDFEmbeddedSignatureContainerFactory.instance()
					.createSignatureContainer(signature);
		} catch (IOException e) {
			Log.log(Level.WARN, e.getMessage(), e);
			// this is a parse error, cannot be verified.
			container = new UnknownSignatureContainer(e, false);
		} catch (GeneralSecurityException e) {
			if (Log.isLoggable(Level.TRACE)) {
				// only log the exception in TRACE level.
				Log.log(Level.TRACE, e.getMessage(), e);
			}
			container = new UnknownSignatureContainer(e, false);
		}
		// A timestamp container becomes a timestamp entry holding the token of its entry.
		if (container instanceof TimestampTokenContainer) {
			ITimestampToken timestamp = ((TimestampTokenContainer) container).getEntry()
					.getTimestamp();
			return new PDFTimestampEntry(this, signature, timestamp);
		} else {
			// A null or empty container yields no entry, and collectEntries then leaves this field
			// out.
			if (container == null || container.getSize() <= 0) {
				// entry not recognized as either timestamp nor signature
				return null;
			}
			// Only the first entry of the parsed container is used.
			ISignatureEntry entry = (ISignatureEntry) container.getEntries()
					.get(0);
			return new PDFSignatureEntry(this, signature, entry);
		}
	}

	@Override
	protected ISignatureContainerValidatorFactory createSignatureContainerValidatorFactory() {
		return new PDFSignatureContainerValidatorFactory();
	}

	/**
	 * Removes the same listener instance that arm added, which ends the forwarding of locator
	 * changes.
	 */
	protected void disarm() {
		getDoc().cosGetDoc()
				.stGetDoc().removeNotificationListener(AttributeChangedEvent.ID, listenLocatorChanged);
	}

	public byte[] getBytes() {
		return null;
	}

	/**
	 * Returns the first certification signature in the sorted entry order, or null when there is
	 * none.
	 */
	public PDFSignatureEntry getCertificationSignatureEntry() {
		for (PDFSignatureContainerEntry entry : getEntries()) {
			if (entry instanceof PDFSignatureEntry) {
				PDFSignatureEntry signatureEntry = (PDFSignatureEntry) entry;
				if (signatureEntry.isCertificationSignature()) {
					return signatureEntry;
				}
			}
		}
		return null;
	}

	@Override
	public String getContentType() {
		return "application/pdf"; //$NON-NLS-1$
	}

	protected PDDocument getDoc() {
		// The implementation object passed to the superclass is the document itself.
		return (PDDocument) getImpl();
	}

	/**
	 * A rebuild happens only when there is no list yet or the number of signed fields differs from
	 * the cached count; synchronized so concurrent callers do not rebuild the list at the same
	 * time. Callers get a read-only view.
	 */
	@Override
	public synchronized List<PDFSignatureContainerEntry> getEntries() {
		List<PDAFSignatureField> signedFields = getSignedFields();
		if (entries == null || signedFields.size() != entries.size()) {
			Map<PDSignature, PDFSignatureContainerEntry> entryMap = new HashMap<>();
			if (entries != null) {
				for (PDFSignatureContainerEntry entry : entries) {
					entryMap.put(entry.getPDSignature(), entry);
				}
			}
			entries = collectEntries(signedFields, entryMap);
		}
		return Collections.unmodifiableList(entries);
	}

	public ISignatureContainerEntry getEntry(PDSignature signature) {
		for (PDFSignatureContainerEntry entry : getEntries()) {
			// Compares by identity, so the caller must pass the same PDSignature instance the
			// entry holds.
			if (entry.getPDSignature() == signature) {
				return entry;
			}
		}
		return null;
	}

	public ILocator getLocator() {
		return getDoc().getLocator();
	}

	/**
	 * Permissions come from the DocMDP transform parameters of the certification signature; when
	 * there is no certification signature or it lacks a DocMDP reference the result is
	 * MDPPermission.Undefined.
	 */
	public MDPPermission getPermissions() {
		PDFSignatureEntry certificationEntry = getCertificationSignatureEntry();
		if (certificationEntry != null) {
			PDSignatureReference reference = certificationEntry
					.getSignatureReference(PDTransformMethod.DK_DocMDP);
			if (reference != null) {
				return reference.getTransformParams().getPermissions();
			}
		}
		return MDPPermission.Undefined;
	}

	private List<PDAFSignatureField> getSignedFields() {
		return PDSignatureTools.getSignedFields(getDoc());
	}

	public String getTypedName() {
		return getLocator().getName();
	}

}
