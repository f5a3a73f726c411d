package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;

import java.io.IOException;
import java.util.Arrays;

/**
 * Base of the encoders of PDF signatures. The encoder sets up the signature dictionary through
 * its {@link IStoreSignatureField}; the signature value is computed over the byte ranges while
 * the document is written. By default signing is done then, so the conversation is complete.
 */
public abstract class CommonPDDocumentSignatureEncoder implements IPDDocumentSignatureEncoder {

	/**
	 * A signature field whose content is reserved with an approximated size; the encoded content
	 * is padded with zeros to that size.
	 */
	protected abstract class StoreSignatureFieldEncoded extends AbstractStoreSignatureField {

		public StoreSignatureFieldEncoded() {
			super();
		}

		public StoreSignatureFieldEncoded(COSName filterName) {
			super(filterName);
		}

		/**
		 * @throws IOException
		 *             if the content is larger than the reserved size
		 */
		@Override
		protected byte[] encodeContent(byte[] content) throws IOException {
			if (content == null) {
				return null;
			}
			int size = getContentSize();
			if (content.length > size) {
				throw new IOException(getObjectLabel() + " too large: " + content.length + " bytes, "
						+ size + " bytes reserved");
			}
			return Arrays.copyOf(content, size);
		}

		/**
		 * The number of bytes to reserve for the content.
		 */
		protected abstract int getApproximatedContentSize();

		@Override
		protected int getContentSize() {
			return getApproximatedContentSize();
		}

		/**
		 * What the content is, for messages.
		 */
		protected String getObjectLabel() {
			return "Signature"; //$NON-NLS-1$
		}
	}

	private PDDocument document;

	private IStoreSignatureField storeSignatureField;

	protected CommonPDDocumentSignatureEncoder() {
		super();
	}

	/**
	 * Prepare the document for the signature (e.g. raise its version or extension level). Does
	 * nothing by default.
	 */
	protected void basicInitializeDocument(PDDocument pdDocument) {
		// nothing to prepare by default
	}

	protected abstract IStoreSignatureField createStoreSignatureField();

	@Override
	public IConversation<PDFSignatureContainer> getConversation() {
		return Conversation.completed(null);
	}

	public PDDocument getDocument() {
		return document;
	}

	public IStoreSignatureField getStoreSignatureField() {
		return storeSignatureField;
	}

	@Override
	public void initialize(PDDocument document, PDSignature pdSignature) {
		this.document = document;
		basicInitializeDocument(document);
		this.storeSignatureField = createStoreSignatureField();
		storeSignatureField.initialize(pdSignature);
	}
}
