/*
 * Encodes signatures with the ETSI.CAdES.detached subfilter, using the CMS-based encoder. When the
 * document is initialized, it also raises the catalog version to at least 1.7 and updates the
 * developer extensions with "1.7" and level 2.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder;
import de.obvara.security.method.pdf.common.NumericVersion;
import de.obvara.security.method.pdf.common.PDExtensionTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;

/**
 * The "ETSI.CAdES.detached" encoder implementation.
 * 
 */
public class DSECAdESDetached extends DSECMSBased {

	private static final COSName CN_ETSI_CADES_DETACHED = COSName
			.constant("ETSI.CAdES.detached");

	public DSECAdESDetached(IFactory<ICMSSignatureContainerBuilder> factory,
			IArgs cmsSignerArgs) {
		super(CN_ETSI_CADES_DETACHED, factory, cmsSignerArgs);
	}

	@Override
	protected void basicInitializeDocument(PDDocument pdDocument) {
		super.basicInitializeDocument(pdDocument);
		// as we raise doc extensions, also update the document version to 1.7
		// or higher.
		updateDocumentVersion(pdDocument);
		PDExtensionTools.updateDeveloperExtensions(pdDocument, "1.7", 2);
	}

	/**
	 * The version is raised only when below 1.7: "1.4" becomes "1.7", while "1.7" and "2.0" stay
	 * as they are.
	 */
	protected void updateDocumentVersion(PDDocument pdDocument) {
		NumericVersion docVersion = new NumericVersion(pdDocument.getCatalog()
				.getVersion());
		if (docVersion.getMajor() < 1 || (docVersion.getMajor() == 1
						&& docVersion.getMinor() < 7)) {
			pdDocument.getCatalog().setVersion("1.7");
		}
	}

}
