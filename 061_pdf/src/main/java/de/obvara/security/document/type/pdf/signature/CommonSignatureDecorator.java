/*
 * Base for signature decorators that produce the appearance of a PDF signature. A subclass
 * supplies createAppearanceCreator. The helpers here resolve text, fonts, certificates and
 * template evaluation from the owning PDFDocumentSigner, which must be set through
 * setDocumentSigner before any of them runs.
 */
package de.obvara.security.document.type.pdf.signature;

import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.signature.additionalinfo.IAdditionalInfoSet;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.StringEvaluatorTools;
import de.obvara.tools.factory.CommonObject;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;

public abstract class CommonSignatureDecorator extends CommonObject implements
		ISignatureDecorator {

	public static final String ARG_MINHEIGHT = "minHeight";

	public static final String ARG_TEXT = "text";

	public static int getMinHeight(IArgs args) {
		return ArgTools.getInt(args, ARG_MINHEIGHT, 0);
	}

	public static String getText(IArgs args) {
		return ArgTools.getString(args, ARG_TEXT, null);
	}

	private PDFDocumentSigner documentSigner;

	protected abstract IAppearanceCreator createAppearanceCreator();

	protected IAdditionalInfoSet getAdditionalInfoSet() {
		return getDocumentSigner().getAdditionalInfoSetExpanded();
	}

	@Override
	public IAppearanceCreator getAppearanceCreator() {
		// A new appearance creator is built on each call; nothing is cached.
		return createAppearanceCreator();
	}

	protected ISigner getDigestSigner() {
		return getDocumentSigner().getDigestSigner();
	}

	public PDFDocumentSigner getDocumentSigner() {
		return documentSigner;
	}

	protected IStringEvaluator getTemplateEvaluator() {
		return getDocumentSigner().getTemplateEvaluator();
	}

	protected String getText() {
		// The text argument is used first, then the signer's signature label; if both are empty
		// the result is the empty string without evaluation, otherwise the template goes through
		// the signer's template evaluator.
		String template = getText(getArgs());
		if (StringTools.isEmpty(template)) {
			template = getDocumentSigner().getSignatureLabel();
		}
		if (StringTools.isEmpty(template)) {
			return "";
		}
		return StringEvaluatorTools
				.evaluateString(getTemplateEvaluator(), template);
	}

	protected boolean isEmbedFonts() {
		// An embedFonts argument overrides the signer's setting.
		return ArgTools.getBoolStrict(getArgs(), "embedFonts",
				getDocumentSigner().isEmbedFonts());
	}

	@Override
	public void setDocumentSigner(PDFDocumentSigner documentSigner) {
		this.documentSigner = documentSigner;
	}

}
