/*
 * Decides which document types the created signers accept. The decision rests on an optional
 * documentTypes configuration element whose documentType entries carry an id and an optional
 * supported flag. configure sorts the ids into a supported list and an unsupported list, which
 * supports(IDocumentType) then consults. checkSignatureFormat rejects arguments that name a format
 * the factory does not support.
 */
package de.obvara.security.processor.signature;

import de.obvara.document.model.IDocumentType;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.security.signature.etsi.service.SignatureCreationService;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

abstract public class CommonDocumentSignerFactory extends
		CommonDocumentProcessorFactory implements IDocumentSignerFactory {

	private static final String ATTR_SUPPORTED = "supported"; //$NON-NLS-1$

	private static final String ATTR_ID = "id"; //$NON-NLS-1$

	private static final String E_DOCUMENT_TYPE = "documentType"; //$NON-NLS-1$

	private static final String E_DOCUMENT_TYPES = "documentTypes"; //$NON-NLS-1$

	private final List<String> supportedDocumentTypes = new ArrayList<String>();

	private final List<String> unsupportedDocumentTypes = new ArrayList<String>();

	public CommonDocumentSignerFactory() {
		super();
	}

	/**
	 * A missing format passes; only a named format that supports(format) rejects raises
	 * IllegalArgumentException.
	 */
	protected void checkSignatureFormat(IArgs args) {
		String format = SignatureCreationService.getFormat(args, null);
		if (format != null && !supports(format)) {
			throw new IllegalArgumentException("'format' " + format //$NON-NLS-1$
					+ " not supported"); //$NON-NLS-1$
		}
	}

	/**
	 * Configure the created signer.
	 * 
	 * @param pElement
	 *            The element containing the specification
	 * @exception ConfigurationException
	 *                If something went wrong.
	 */
	@Override
	public void configure(IElement pElement) throws ConfigurationException {
		super.configure(pElement);
		IElement eDocumentTypes = pElement.element(E_DOCUMENT_TYPES);
		// Without a documentTypes element, both lists stay empty and supports accepts every type.
		if (eDocumentTypes != null) {
			Iterator<IElement> iDocumentType = eDocumentTypes
					.elementIterator(E_DOCUMENT_TYPE);
			while (iDocumentType.hasNext()) {
				IElement eDocumentType = iDocumentType.next();
				String id = ElementTools.getString(eDocumentType, ATTR_ID, null);
				// An entry without an id aborts configuration, but the ids read before it stay in
				// the lists.
				if (id == null) {
					throw new ConfigurationException("Attribute 'id' missing."); //$NON-NLS-1$
				}
				// The supported flag defaults to true, so an entry with only an id marks that type
				// supported; repeated ids, or repeated configure calls, append duplicates.
				boolean supported = ElementTools.getBoolean(eDocumentType,
						ATTR_SUPPORTED, true);
				if (supported) {
					supportedDocumentTypes.add(id);
				} else {
					unsupportedDocumentTypes.add(id);
				}
			}
		}
	}

	@Override
	public Class getResultType() {
		return IDocumentSigner.class;
	}

	protected List<String> getSupportedDocumentTypes() {
		return supportedDocumentTypes;
	}

	protected List<String> getUnsupportedDocumentTypes() {
		return unsupportedDocumentTypes;
	}

	@Override
	public boolean supports(IDocumentType docType) {
		// The rules apply in order: an explicit supported entry wins, then an explicit unsupported
		// entry. An unlisted type is supported only when the supported list is empty. With
		// supported=[pdf] and unsupported=[xml], pdf gives true, xml false and txt false; with
		// supported empty and unsupported=[xml], txt gives true. An id that appears in both lists
		// counts as supported.
		if (getSupportedDocumentTypes().contains(docType.getId())) {
			return true;
		}
		if (getUnsupportedDocumentTypes().contains(docType.getId())) {
			return false;
		}
		if (getSupportedDocumentTypes().isEmpty()) {
			// default supported
			return true;
		}
		// unknown and not in supported list -> not supported
		return false;
	}
}
