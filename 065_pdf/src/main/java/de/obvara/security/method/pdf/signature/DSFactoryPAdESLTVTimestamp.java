/*
 * A singleton factory that creates signers adding a document timestamp to an existing PDF. It
 * requires a timestamp creator built from the arguments. It then wires a DSERFC3161 encoder into a
 * PDDocumentTimestampCreator, together with the appearance creator taken from the same arguments.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.digest.DigestTools;
import de.obvara.security.method.common.signature.AdESSignerTools;
import de.obvara.tools.component.SingletonClass;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A factory for producing instances of PAdES LTV timestamps for an existing PDF
 * (ISO32000-2).
 * 
 */
@SingletonClass
public class DSFactoryPAdESLTVTimestamp extends CommonPDDocumentSignerFactory {

	private static final DSFactoryPAdESLTVTimestamp INSTANCE = new DSFactoryPAdESLTVTimestamp();

	public static DSFactoryPAdESLTVTimestamp get() {
		return INSTANCE;
	}

	@Override
	protected IPDDocumentSigner basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		ITimestampCreator timestampCreator = AdESSignerTools
				.createTimestampCreator(args);
		// Without a timestamp service no token can be produced, so creation fails here rather than
		// at signing time.
		if (timestampCreator == null) {
			throw new ObjectCreationException("Timestamp creator missing.");
		}
		// The digester named in the arguments is used, with "SHA-256" as the default. Its digest
		// is what the timestamp request carries.
		IDigester digester = DigestTools.getDigester(args,
				"SHA-256");
		DSERFC3161 signatureEncoder = new DSERFC3161(digester, timestampCreator);
		PDDocumentTimestampCreator signer = new PDDocumentTimestampCreator(
				signatureEncoder);
		IAppearanceCreator appearanceCreator = PDDocumentSignerTools
				.getAppearanceCreator(args);
		signer.setAppearanceCreator(appearanceCreator);
		return signer;
	}

	public String getLabel() {
		return "PAdES-LTV Document Timestamp";
	}

}
