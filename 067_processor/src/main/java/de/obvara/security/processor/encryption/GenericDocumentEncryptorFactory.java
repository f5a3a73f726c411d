package de.obvara.security.processor.encryption;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.tools.factory.CommonSelectingFactory;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;

/**
 * This factory offers simple encryption. It selects the first encryption
 * factory that supports the document's type.
 * 
 */
public class GenericDocumentEncryptorFactory extends CommonSelectingFactory {

	public static final String ID = GenericDocumentEncryptorFactory.class
			.getName();

	public Class getResultType() {
		return Object.class;
	}

	@Override
	protected IFactory selectTargetFactory(IArgs args) throws Exception {
		// Uses the "document" argument or the current document. The first factory in lookup order
		// wins (with a cekEncryptor the first device based one), and null is returned when none
		// matches.
		IDocument doc = DocumentTools.getDocumentOrCurrent(args,
				"document");
		IFactory[] factories = EncryptionEnvironment.get()
				.getDocumentEncryptorFactories(doc.getType());
		if (factories == null || factories.length == 0) {
			return null;
		}
		boolean device = args.isDefined(DeviceBasedDocumentEncryptor.ARG_CEKENCRYPTOR);
		for (IFactory factory : factories) {
			if (!device || factory instanceof DeviceBasedDocumentEncryptorFactory) {
				return factory;
			}
		}
		return null;
	}

}
