package de.obvara.security.method.cms.signature;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.method.common.signature.AdESSignerTools;
import de.obvara.security.method.common.signature.ISignatureContainerBuilder;
import de.obvara.tools.factory.CommonFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;

/**
 * Base of the factories of {@link ICMSSignatureContainerBuilder}s for a signature format (CAdES,
 * PAdES, ...). The arguments name the signer ("signer"), the content digest ("hash") and
 * optionally the content to embed ("content") and its type ("contentType"); the format specific
 * attributes are added in {@link #prepareCMSSigner(ICMSSignatureContainerBuilder, IArgs)}.
 */
public abstract class CommonCMSSignatureContainerBuilderFactory extends CommonFactory<ICMSSignatureContainerBuilder> {

	public static final String ARG_CONTENT = "content";

	public static final String ARG_CONTENTTYPE = "contentType";

	public static final String ARG_HASH = "hash";

	protected CommonCMSSignatureContainerBuilderFactory() {
		super();
	}

	protected CMSSignatureContainerBuilder createBuilder() {
		return new CMSSignatureContainerBuilder();
	}

	@Override
	public ICMSSignatureContainerBuilder createInstance(IArgs args) throws ObjectCreationException {
		CMSSignatureContainerBuilder builder = createBuilder();
		prepareCMSSigner(builder, args);
		return builder;
	}

	/**
	 * A display name of the format.
	 */
	public abstract String getLabel();

	@Override
	public Class<?> getResultType() {
		return ICMSSignatureContainerBuilder.class;
	}

	/**
	 * Set signer, digest and content of the builder. Subclasses add their attributes after calling
	 * this.
	 */
	protected void prepareCMSSigner(ICMSSignatureContainerBuilder builder, IArgs args)
			throws ObjectCreationException {
		ISigner signer = AdESSignerTools.getSigner(args);
		if (signer == null) {
			throw new ObjectCreationException("'" + ISignatureContainerBuilder.ARG_SIGNER + "' required");
		}
		if (args.get(ARG_HASH) == null) {
			throw new ObjectCreationException("'" + ARG_HASH + "' required");
		}
		if (builder instanceof CMSSignatureContainerBuilder) {
			CMSSignatureContainerBuilder cmsBuilder = (CMSSignatureContainerBuilder) builder;
			cmsBuilder.setSigner(signer);
			try {
				cmsBuilder.setDigest(CMSSignatureContainerBuilder.getDigest(args));
			} catch (IOException e) {
				throw new ObjectCreationException("'" + ARG_HASH + "' invalid", e);
			}
			Object content = args.get(ARG_CONTENT);
			if (content instanceof ILocator) {
				cmsBuilder.setContent((ILocator) content);
			}
			cmsBuilder.setContentType(ArgTools.getString(args, ARG_CONTENTTYPE, null));
		}
	}

	@Override
	public String toString() {
		return getLabel();
	}
}
