/*
 * Builds PDF signatures whose /Contents holds a CMS container produced by a builder from a
 * configurable factory. The inner store field digests the signed byte range, puts the digest into
 * a copy of the builder arguments as "hash", and runs the builder. If the builder finishes at
 * once, its bytes are returned directly. Otherwise a zero-filled placeholder of the approximated
 * size is returned. The pending conversation is then kept in the encoder, and getConversation
 * returns it. When that conversation completes, fillField overwrites the placeholder in the
 * written file.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNull;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.crypt.ISystemSecurityHandler;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.pdf.st.STDocument;
import de.obvara.pdf.writer.COSWriter;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.IDevice;
import de.obvara.security.digest.DigestTools;
import de.obvara.security.method.cms.signature.CMSSignatureContainer;
import de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder;
import de.obvara.security.method.common.signature.AdESSignerTools;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.randomaccess.IRandomAccess;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

public abstract class DSECMSBased extends CommonPDDocumentSignatureEncoder {

	/**
	 * A signature field implementation that uses a
	 * {@link ICMSSignatureContainerBuilder} to digest and sign the content to
	 * be protected and returning the build CMSSignature for COSSFilling the
	 * /Content field.
	 * 
	 */
	protected class StoreSignatureFieldCMSBased extends
			StoreSignatureFieldEncoded {

		public StoreSignatureFieldCMSBased() {
			this(CN_ADOBE_PPKLITE);
		}

		public StoreSignatureFieldCMSBased(COSName filterName) {
			super(filterName);
		}

		/**
		 * The actual content filler.
		 * 
		 * @param result
		 *            The filled signature container.
		 * @throws IOException
		 * 
		 */
		protected void fillField(CMSSignatureContainer result)
				throws IOException {
			// produce a COSString representing the signature
			// this will be encoded into the PDF file
			byte[] content = LocatorTools.getBytes(result.getLocator());
			// encodeContent may change the bytes before they are turned into a hex string. The hex
			// form is what must fit inside the space reserved by the content proxy.
			content = encodeContent(content);
			COSString string = COSString.createHex(content);
			//
			long replaceAt = getContentPosition();
			// The proxy length is the number of bytes reserved at replaceAt. If the hex string is
			// longer, replace throws rather than overwrite the bytes that follow.
			int length = getContentProxy().getLength();
			STDocument stDoc = getPdSignature().cosGetDoc().stGetDoc();
			IRandomAccess randomAccess = stDoc.getRandomAccess();
			ISystemSecurityHandler securityHandler = stDoc
					.getWriteSecurityHandler();
			// The writer uses the document's write security handler, so the replacement is written
			// the same way as the rest of the saved document.
			COSWriter writer = new COSWriter(randomAccess, securityHandler);
			replace(string, writer, replaceAt, length);
			// Updating the proxy after the write keeps the in-memory object in step with the bytes
			// now in the file.
			getContentProxy().setObject(string);
		}

		/**
		 * The sub-filter given to the encoder's constructor; subclasses of the field may name
		 * their own.
		 */
		@Override
		public COSName getSubFilterName() {
			return subFilterName;
		}

		/**
		 * The result is the smaller of the two sizes. For example, a signer estimate of 12000 with
		 * maxContainerSize 8000 gives 8000. Integer.MAX_VALUE is passed as the default for the
		 * arg.
		 */
		@Override
		public int getApproximatedContentSize() {
			// The arg "maxContainerSize" caps the signer's estimate.
			return Math.min(getSigner().getApproximatedContainerSize(),
					ArgTools.getIntStrict(getCmsBuilderArgs(), "maxContainerSize", Integer.MAX_VALUE));
		}

		@Override
		protected IDevice getDevice() {
			return getSigner().getDevice();
		}

		@Override
		public void initialize(PDSignature pdSignature) {
			super.initialize(pdSignature);
			// Only signers whose algorithm is "EC" or "ECDSA" get the extra /R entry on the
			// signature dictionary.
			if (isECSignature()) {
				pdSignature.cosSetField(COSName.create("R"), COSInteger.create(109));
			}
		}

		/**
		 * Replace the object.
		 * 
		 * @param object
		 * @param writer
		 * @param position
		 * @param length
		 * @throws IOException
		 */
		protected void replace(COSObject object, COSWriter writer,
				long position, int length) throws IOException {
			IRandomAccess data = writer.getRandomAccess();
			// mark and the reset in finally return the random access to its previous offset, even
			// when the write or the overflow check fails.
			data.mark();
			try {
				data.seek(position);
				if (object != null) {
					writer.writeObject(object);
				} else {
					// A null object is written as a COS null, so the reserved region is still
					// rewritten and padded.
					writer.writeObject(COSNull.create());
				}
				// Any shortfall is filled with spaces (0x20). For example, position 1000 with
				// length 50 and a write ending at 1040 gets 10 spaces, so the bytes after the
				// region stay where they are.
				long endPosition = position + length;
				if (data.getOffset() < endPosition) {
					long dif = endPosition - data.getOffset();
					byte[] padding = new byte[(int) dif];
					Arrays.fill(padding, (byte) 0x20);
					writer.write(padding);
				} else if (data.getOffset() > endPosition) {
					throw new IOException(
							"Destroyed document, wrote more bytes than reserved!");
				}
			} finally {
				data.reset();
			}
		}

		@Override
		protected byte[] signByteRange(PDSignatureByteRange byteRange)
				throws SecurityApplicationException, IOException {
			// the builder may complete asynchronously; in that case the
			// /Contents field is filled when the conversation completes
			IDigest digest = de.obvara.tools.digest.DigestTools.digest(getDigester(), byteRange);
			// The copy keeps the "hash" entry out of the shared cmsBuilderArgs, which later
			// signatures reuse.
			IArgs args = getCmsBuilderArgs().copy();
			args.put("hash", digest);
			ICMSSignatureContainerBuilder builder;
			try {
				builder = getCmsBuilderFactory().createInstance(args);
			} catch (ObjectCreationException e) {
				throw new SecurityApplicationException(e);
			}
			// run may return a conversation that is already done or one still pending, for example
			// while waiting on a device. The two branches below handle these cases.
			IConversation<CMSSignatureContainer> conversation = builder.run();
			if (conversation.isDone()) {
				try {
					CMSSignatureContainer signature = conversation.get();
					return LocatorTools.getBytes(signature.getLocator());
				} catch (IOException e) {
					throw e;
				} catch (ExecutionException e) {
					// A factory is passed so that a failure cause which is not already a
					// SecurityApplicationException is wrapped in one.
					throw ExceptionTools.getCause(e,
							SecurityApplicationException.class,
							(c) -> {
								return new SecurityApplicationException(c);
							});
				} catch (Exception e) {
					throw new SecurityApplicationException(e);
				}
			} else {
				// The continuation writes the real container into the file once it arrives. It
				// then passes the container on unchanged to whoever waits on the conversation.
				conversation = conversation.thenApply((value) -> {
					CMSSignatureContainer result = (CMSSignatureContainer) value;
					fillField(result);
					return result;
				});
				// Storing the conversation on the outer encoder makes getConversation return this
				// pending result instead of the default one.
				DSECMSBased.this.cmsSignature = conversation;
				// we return a typical invalid container
				return new byte[getApproximatedContentSize()];
			}
		}
	}

	/**
	 * This factory creates a new builder for every signature, each time from a copy of
	 * cmsBuilderArgs.
	 */
	private final IFactory<ICMSSignatureContainerBuilder> cmsBuilderFactory;

	private final IArgs cmsBuilderArgs;

	private final IDigester digester;

	/**
	 * This stays null until a builder completes asynchronously. While it is null, getConversation
	 * defers to the superclass.
	 */
	private IConversation cmsSignature;

	/**
	 * The public constructor leaves this null. Subclass constructors can pass a sub-filter that
	 * StoreSignatureFieldCMSBased then reports.
	 */
	private COSName subFilterName;

	public DSECMSBased(IFactory<ICMSSignatureContainerBuilder> builder,
			IArgs cmsSignerArgs) throws ObjectCreationException {
		this(null, builder, cmsSignerArgs);
	}

	/**
	 * An encoder whose fields carry {@code subFilterName} as /SubFilter.
	 */
	protected DSECMSBased(COSName subFilterName,
			IFactory<ICMSSignatureContainerBuilder> builder, IArgs cmsSignerArgs) {
		this.subFilterName = subFilterName;
		// The digester is looked up from the builder arguments, with "SHA-256" passed as the
		// default algorithm name.
		this.digester = DigestTools
				.getDigester(cmsSignerArgs, "SHA-256");
		this.cmsBuilderFactory = builder;
		this.cmsBuilderArgs = cmsSignerArgs;
	}

	@Override
	protected IStoreSignatureField createStoreSignatureField() {
		// The filter name is chosen from the signer's algorithm. An EC or ECDSA key selects
		// CN_ASIGN_ECDSA, and any other key keeps CN_ADOBE_PPKLITE.
		COSName filterName = AbstractStoreSignatureField.CN_ADOBE_PPKLITE;
		if (isECSignature()) {
			filterName = AbstractStoreSignatureField.CN_ASIGN_ECDSA;
		}
		StoreSignatureFieldCMSBased storeField = createStoreSignatureField(filterName);
		return storeField;
	}

	/**
	 * Create a concrete signature field instance for the given filter name.
	 * 
	 * @param filterName
	 * @return
	 */
	protected StoreSignatureFieldCMSBased createStoreSignatureField(
			COSName filterName) {
		return new StoreSignatureFieldCMSBased(filterName);
	}

	public IArgs getCmsBuilderArgs() {
		return cmsBuilderArgs;
	}

	public IFactory<ICMSSignatureContainerBuilder> getCmsBuilderFactory() {
		return cmsBuilderFactory;
	}

	@Override
	public IConversation getConversation() {
		if (cmsSignature == null) {
			return super.getConversation();
		} else {
			return cmsSignature;
		}
	}

	public IDigester getDigester() {
		return digester;
	}

	/**
	 * The signer is resolved from the builder arguments on every call rather than cached.
	 */
	protected ISigner getSigner() {
		return AdESSignerTools.getSigner(getCmsBuilderArgs());
	}

	protected boolean isECSignature() {
		String algo = getSigner().getEncryptionAlgorithmName();
		// java.security naming for EC and ECDSA is different ....
		return "ECDSA".equals(algo) || "EC".equals(algo);
	}

}
