package de.obvara.document.type.pkcs7;

import de.obvara.asn1.cms.CMS;
import de.obvara.document.common.CommonDocumentType;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;

/**
 * The type of PKCS#7 / CMS files: "p7m", such as the enveloped data a document is encrypted into
 * (its processors are found in the Outlet under "&lt;this id&gt;.&lt;method&gt;", e.g. the
 * decryptor), and "p7s", a detached CMS signature, which the document validator validates over the
 * document it signs (the signature container comes from the {@link PKCS7Document}'s adapter
 * registered in the instrument).
 */
public class PKCS7DocumentType extends CommonDocumentType<PKCS7Document, CMS> {

	public static final String BASE_TYPE = "PKCS7";

	public static final String ID = PKCS7DocumentType.class.getName();

	public PKCS7DocumentType() {
		addExtension("p7s");
	}

	@Override
	protected PKCS7Document basicCreateFromImpl(ILocator locator, Object impl) {
		// only a CMS content info is the model; anything else gives no document
		if (!(impl instanceof CMS)) {
			return null;
		}
		return new PKCS7Document(this, locator, (CMS) impl);
	}

	@Override
	protected PKCS7Document basicCreateFromLocator(ILocator locator, IArgs args) throws IOException {
		return new PKCS7Document(this, locator, CMS.createFromLocator(locator));
	}

	@Override
	protected PKCS7Document basicCreateNew(IArgs args) {
		// a PKCS#7 file is made by a processor (an encryptor or a signer), not created empty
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
		return "p7m";
	}

	@Override
	protected String getDefaultDefaultMimeType() {
		return "application/pkcs7-mime";
	}

	@Override
	public String getLabel() {
		return BASE_TYPE;
	}
}
