package de.obvara.security.method.rfc3161;

import de.obvara.document.model.IDocument;
import de.obvara.security.method.cms.signature.CMSSignatureContainer;
import de.obvara.security.processor.timestamp.CommonDocumentTimestampCreator;
import de.obvara.security.processor.timestamp.DocumentTimestampException;
import de.obvara.security.processor.timestamp.TimestampCreatorFactory;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;

/**
 * Timestamper creating an RFC3161 timestamp for a document and writing the
 * timestamp response to a destination locator.
 * 
 */
public class RFC3161DocumentTimestampCreator extends
		CommonDocumentTimestampCreator {
	/**
	 * The default value if the args does not contain an
	 * {@link RFC3161DocumentTimestampCreator#ARG_OVERWRITE} parameter.
	 * 
	 */
	public static final boolean DEFAULT_OVERWRITE = false;

	/**
	 * This parameter controls whether an existing destination file is
	 * overwritten.
	 * 
	 */
	public static final String ARG_OVERWRITE = "overwrite";

	/**
	 * Get the overwrite parameter value from <code>args</code> or the default
	 * value, if not contained.
	 * 
	 * @return The overwrite parameter value from <code>args</code> or the
	 *         default value, if not contained.
	 * 
	 * @see #DEFAULT_OVERWRITE
	 */
	public static boolean isOverwrite(IArgs args) {
		// Falls back to DEFAULT_OVERWRITE, which is false, when args has no overwrite entry.
		return ArgTools.getBoolStrict(args, ARG_OVERWRITE, DEFAULT_OVERWRITE);
	}

	private IMessageBundle Msg = PACKAGE.Messages;

	public RFC3161DocumentTimestampCreator(IFactory factory, IDocument doc) {
		super(factory, doc);
	}

	/**
	 * The destination is resolved before the timestamp is requested. The token's response is then
	 * copied there and read back, so the returned container refers to the written copy, not the
	 * token's own locator. Both I/O failures report the same write message naming the destination
	 * path.
	 */
	@Override
	protected ISignatureContainer basicCreateTimestamp()
			throws DocumentTimestampException {
		ILocator destination = createDestinationLocator();
		ITimestampToken timestampToken = createTimestamp();
		ILocator timestampTokenLocator = timestampToken.getSignatureContainer()
				.getLocator();
		try {
			LocatorTools.copy(timestampTokenLocator, destination);
		} catch (IOException e) {
			String description = Msg.getString(
					"RFC3161DocumentTimestampCreator.ExIOWrite",
					destination.getPath());
			throw new DocumentTimestampException(description, e);
		}
		try {
			// The document itself is the signed data that this container is matched against.
			return CMSSignatureContainer.getSignatureContainer(getDocument(),
					destination);
		} catch (IOException e) {
			String description = Msg.getString(
					"RFC3161DocumentTimestampCreator.ExIOWrite",
					destination.getPath());
			throw new DocumentTimestampException(description, e);
		}
	}

	/**
	 * A new default destination locator: the parent of the document locator
	 * or, if there is none, an in-memory locator.
	 * 
	 * @return A new default destination locator.
	 */
	@Override
	protected ILocator createDestinationDefaultLocator() {
		// The document must have a locator. Without a parent, an in-memory locator named after the
		// document with the configured extension is used instead.
		ILocator parent = getDocument().getLocator().getParent();
		ILocator locator = null;
		if (parent != null) {
			locator = parent;
		} else {
			locator = new ByteArrayLocator(null, getDocument().getLocator()
					.getName(), getLocatorExtension());
		}
		return locator;
	}

	protected ITimestampToken createTimestamp()
			throws DocumentTimestampException {
		try {
			// Inputs for the functor registered under TimestampCreatorFactory.ID: the document's
			// locator as data, plus the configured device.
			IArgs args = Args.create();
			args.put("data", getDocument()
					.getLocator());
			args.put("device",
					getTimestampDevice());
			return (ITimestampToken) FunctorTools.perform(
					TimestampCreatorFactory.ID, args);
		} catch (Exception e) {
			// Any failure is unwrapped so the underlying cause reaches the caller.
			throw new DocumentTimestampException("Error creating timestamp",
					ExceptionTools.unwrap(e));
		}
	}

	@Override
	protected String getLocatorExtensionDefault() {
		return "tsr";
	}

	/**
	 * Fixed choices for this creator: never append, always create an attachment. Only overwrite is
	 * taken from args.
	 */
	@Override
	protected boolean isAppend() {
		return false;
	}

	@Override
	protected boolean isCreateAttachment() {
		return true;
	}

	protected boolean isOverwrite() {
		return isOverwrite(getArgs());
	}

}
