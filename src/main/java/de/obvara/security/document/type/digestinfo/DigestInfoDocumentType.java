package de.obvara.security.document.type.digestinfo;

import de.obvara.document.common.CommonDocumentType;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;

/**
 * The type of DER DigestInfo documents (content type "application/vnd.obvara.asn1.digestinfo"),
 * such as the digests the gears device posts to the signer flow; its processors are found in the
 * Outlet under "&lt;this id&gt;.&lt;method&gt;", e.g. the signer.
 */
public class DigestInfoDocumentType extends CommonDocumentType<DigestInfoDocument, IDigest> {

	public static final String BASE_TYPE = "DigestInfo";

	public static final String ID = DigestInfoDocumentType.class.getName();

	@Override
	protected DigestInfoDocument basicCreateFromImpl(ILocator locator, Object impl) {
		// only a digest is the model; anything else gives no document
		if (!(impl instanceof IDigest)) {
			return null;
		}
		return new DigestInfoDocument(this, locator, (IDigest) impl);
	}

	@Override
	protected DigestInfoDocument basicCreateFromLocator(ILocator locator, IArgs args) throws IOException {
		return new DigestInfoDocument(this, locator, DigestTools.decode(LocatorTools.getBytes(locator)));
	}

	@Override
	protected DigestInfoDocument basicCreateNew(IArgs args) {
		// a DigestInfo is made from a digest, not created empty
		return null;
	}

	@Override
	protected String getBaseName(Object impl) {
		return BASE_TYPE;
	}

	@Override
	protected String getBaseType(Object impl) {
		return BASE_TYPE;
	}

	@Override
	protected String getDefaultDefaultExtension() {
		return "digestinfo";
	}

	@Override
	protected String getDefaultDefaultMimeType() {
		return "application/vnd.obvara.asn1.digestinfo";
	}

	@Override
	public String getLabel() {
		return BASE_TYPE;
	}
}
