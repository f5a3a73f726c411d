/*
 * Encodes PDF signatures as CMS containers. The store field hashes the byte range with the
 * configured digester, SHA-256 by default, and passes the hash as "hash" to a new container
 * builder, then runs it. If the builder finishes at once, the container becomes the /Contents
 * value directly. If not, a zero-filled placeholder is written and the builder's conversation is
 * chained so fillField overwrites the reserved segment in place when the container arrives. The
 * conversation field hands the result to getConversation. The filter is Adobe.PPKMS for EC signers
 * and Adobe.PPKLite otherwise.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNull;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.pdf.st.STDocument;
import de.obvara.pdf.writer.COSWriter;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.IDevice;
import de.obvara.security.digest.DigestTools;
import de.obvara.security.method.cms.signature.CMSSignatureContainer;
import de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder;
import de.obvara.security.method.cms.validation.ResultValidationDataAppender;
import de.obvara.security.method.common.signature.AdESSignerTools;
import de.obvara.security.signature.common.ExtendedSignatureData;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.SignatureData;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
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

/**
 * The base PDF signature encoder implementation for CMS based signatures.
 * 
 */
public abstract class DSECMSBased extends CommonPDDocumentSignatureEncoder {

	/**
	 * Signature field for a cms signature container.
	 * 
	 * 
	 */
	protected class StoreSignatureFieldCMSBased extends
			StoreSignatureFieldEncoded {

		protected StoreSignatureFieldCMSBased(COSName filterName,
				COSName subFilterName) {
			super(filterName, subFilterName);
		}

		/**
		 * Late fill the field with the encoded signature container.
		 * 
		 * 
		 * @param cmsResult
		 * @throws IOException
		 */
		protected void fillField(CMSSignatureContainer cmsResult)
				throws IOException {
			// The container goes through the same encoding and hex form as the placeholder. It is
			// written at the content proxy's position within its reserved length, and replace
			// rejects it if it is longer than that length.
			byte[] content = LocatorTools.getBytes(cmsResult.getLocator());
			content = encodeContent(content);
			COSString string = COSString.createHex(content);
			long replaceAt = getContentPosition();
			int length = getContentProxy().getLength();
			STDocument doc = getPdSignature().cosGetDoc().stGetDoc();
			// we need a separate writer here as our recipient for the signature
			// object could already have been closed.
			COSWriter cosWriter = new COSWriter(doc.getRandomAccess(), doc
					.getWriteSecurityHandler());
			replace(string, cosWriter, replaceAt, length);
			getContentProxy().setObject(string);
		}

		@Override
		public int getContentSize() {
			// The reservation is the smaller of the signer's estimate and maxContainerSize. An
			// estimate of 12000 with a maximum of 10000 gives 10000, which reserves 20002 bytes.
			return Math
					.min(getSigner().getApproximatedContainerSize(),
							getMaxContainerSize());
		}

		@Override
		protected IDevice getDevice() {
			return getSigner().getDevice();
		}

		@Override
		public void initialize(PDSignature pdSignature) {
			super.initialize(pdSignature);
			if (isECSignature()) {
				// EC signatures get an /R entry of 109
				pdSignature.cosSetField(COSName.create("R"), COSInteger
						.create(109));
			}
		}

		/**
		 * Replace the reserved segment at {@code position} with
		 * {@code object}.
		 */
		protected void replace(COSObject object, COSWriter cosWriter,
				long position, int length) throws IOException {
			// The mark and the reset in the finally block return dst to its earlier position, so
			// writing in place leaves the writer's current position untouched, even on failure.
			IRandomAccess dst = cosWriter.getRandomAccess();
			dst.mark();
			try {
				dst.seek(position);
				if (object != null) {
					cosWriter.writeObject(object);
				} else {
					cosWriter.writeObject(COSNull.create());
				}
				// The unused rest of the reservation is padded with spaces. For example, 12002
				// bytes written into 16386 leaves 4384 spaces.
				long endPosition = position + length;

				if (dst.getOffset() < endPosition) {
					// the rest of the reserved segment is filled with empty
					// space
					long dif = endPosition - dst.getOffset();
					// The cast fits because the difference is smaller than the int length.
					byte[] data = new byte[(int) dif];
					Arrays.fill(data, (byte) (' '));
					cosWriter.write(data);
				} else if (dst.getOffset() > endPosition) {
					throw new IOException(
							"Destroyed document, wrote more bytes than reserved!");
				}
			} finally {
				dst.reset();
			}
		}

		@Override
		protected ISignatureData signByteRange(PDSignatureByteRange data)
				throws SecurityApplicationException, IOException {
			IDigest digest = de.obvara.tools.digest.DigestTools.digest(
					getDigester(), data);

			// The hash goes into a copy, so the args shared with getSigner and getMaxContainerSize
			// do not receive it.
			IArgs cmsBuilderArgs = getCmsBuilderArgs().copy();
			cmsBuilderArgs.put("hash", digest);
			ICMSSignatureContainerBuilder builder;
			try {
				builder = getCmsBuilderFactory().createInstance(cmsBuilderArgs);
			} catch (ObjectCreationException e) {
				throw new SecurityApplicationException(e);
			}
			IConversation<CMSSignatureContainer> conversation = builder.run();
			// When the builder is already done, the real container is returned and becomes the
			// content. The stored conversation is already completed with the same result.
			if (conversation.isDone()) {
				try {
					CMSSignatureContainer cmsResult = conversation.get();
					ISignatureData result = createResult(cmsResult);
					DSECMSBased.this.conversation = Conversation
							.completed(result);
					return result;
				} catch (IOException e) {
					throw e;
				} catch (ExecutionException e) {
					// ExecutionException is unwrapped to the SecurityApplicationException it
					// carries.
					throw (SecurityApplicationException) ExceptionTools
							.unwrapTyped(e, SecurityApplicationException.class);
				} catch (Exception e) {
					throw new SecurityApplicationException(e);
				}
			} else {
				// When the builder is still running, fillField and createResult run once the
				// container is delivered, and callers of getConversation receive that chained
				// result.
				DSECMSBased.this.conversation = conversation
						.thenApply(cmsResult -> {
							fillField(cmsResult);
							return createResult(cmsResult);
						});
			}
			// The zero-filled placeholder of getContentSize bytes only reserves the slot;
			// fillField replaces it later.
			return SignatureData.create(new byte[getContentSize()]);
		}
	}

	private COSName subFilterName;

	private final IDigester digester;
	private final IFactory<ICMSSignatureContainerBuilder> cmsBuilderFactory;
	private final IArgs cmsBuilderArgs;

	/**
	 * The conversation delivering the signature data once the container is
	 * ready.
	 */
	private IConversation<ISignatureData> conversation;

	protected DSECMSBased(COSName subFilterName,
			IFactory<ICMSSignatureContainerBuilder> factory, IArgs cmsSignerArgs) {
		super();
		this.subFilterName = subFilterName;
		// The digest algorithm is taken from the signer args, with SHA-256 as the fallback.
		this.digester = DigestTools.getDigester(cmsSignerArgs, "SHA-256");
		this.cmsBuilderFactory = factory;
		this.cmsBuilderArgs = cmsSignerArgs;
	}

	/**
	 * Wrap the containers encoded value by a {@link ISignatureData} object
	 * 
	 * @param cmsResult
	 * @return
	 * @throws IOException
	 */
	protected ISignatureData createResult(CMSSignatureContainer cmsResult)
			throws IOException {
		// The encoded container bytes are combined with the validation data gathered from the
		// container; the second argument is passed as null.
		byte[] encodedSignature = LocatorTools.getBytes(cmsResult.getLocator());
		IExtendedValidationData validationData = ResultValidationDataAppender
				.getValidationData(cmsResult);
		ISignatureData result = ExtendedSignatureData.create(encodedSignature,
				null, validationData);
		return result;
	}

	/**
	 * Create a signature field for CMS based signatures.
	 * 
	 */
	@Override
	protected IStoreSignatureField createStoreSignatureField() {
		COSName filterName;
		if (isECSignature()) {
			filterName = AbstractStoreSignatureField.CN_ADOBE_PPKMS;
		} else {
			filterName = AbstractStoreSignatureField.CN_ADOBE_PPKLITE;
		}
		return new StoreSignatureFieldCMSBased(filterName, subFilterName);
	}

	public IArgs getCmsBuilderArgs() {
		return cmsBuilderArgs;
	}

	public IFactory<ICMSSignatureContainerBuilder> getCmsBuilderFactory() {
		return cmsBuilderFactory;
	}

	@Override
	public IConversation<ISignatureData> getConversation() {
		// The field stays null until signByteRange has run, so the superclass conversation is used
		// before that.
		if (conversation == null) {
			return super.getConversation();
		}
		return conversation;
	}

	public IDigester getDigester() {
		return digester;
	}

	/**
	 * The signer is looked up from the builder args on every call.
	 */
	protected ISigner getSigner() {
		return AdESSignerTools.getSigner(getCmsBuilderArgs());
	}

	protected boolean isECSignature() {
		String algo = getSigner().getEncryptionAlgorithmName();
		// Only the algorithm names "ECDSA" and "EC" count as EC.
		return "ECDSA".equals(algo) || "EC".equals(algo);
	}

	protected int getMaxContainerSize() {
		// Without a "maxContainerSize" entry, Integer.MAX_VALUE applies, so only the signer's
		// estimate limits the reservation.
		return ArgTools.getIntStrict(getCmsBuilderArgs(), "maxContainerSize",
				Integer.MAX_VALUE);
	}
}
