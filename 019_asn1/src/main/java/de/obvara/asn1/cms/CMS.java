/*
 * Models a CMS ContentInfo sequence, where child 0 holds the content type and child 1 holds the
 * content. To read, createFromLocator opens a stream and hands it to createFromInputStream, which
 * parses it through FACTORY. FACTORY accepts only ASN.1 sequences. The typed getters check the
 * content type id and then build the matching object from child 1 with that type's factory. To
 * write, each typed setter first makes the content type match its OID and then stores the value,
 * so the type and the content stay in step.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;

public class CMS extends ContentInfo {
	public static class Factory<T extends CMS> extends
			ContentInfo.Factory<T> {
		@Override
		protected T basicCreate(ASN1Encodable object) throws ObjectCreationException {
			// Non-sequence input fails here with IllegalArgumentException, which
			// createFromInputStream and createFromLocator report as IOException.
			if( !de.obvara.asn1.model.ASN1Tools.isASN1Sequence(object))
				throw new IllegalArgumentException();
			return super.basicCreate(object);
		}
	}

	private static final MessageBundle Msg = de.obvara.asn1.cms.PACKAGE.Messages;

	/**
	 * Shared factory used both for parsing streams and for building copies.
	 */
	public static final CMS.Factory<CMS> FACTORY = new CMS.Factory<CMS>();

	public CMS() {
		super();
	}

	public CMS(WrappedASN1Sequence seq) {
		super(seq);
	}
	
	/**
	 * An unrecognised object surfaces as IOException carrying the localized unknown-object message
	 * instead of IllegalArgumentException.
	 */
	public static CMS createFromInputStream(InputStream in) throws IOException {
		try {
			return ASN1BasedTools.create(FACTORY, in);
		} catch (IllegalArgumentException e) {
			throw new IOException(Msg.getString("CMS.errorUnknownObject")); //$NON-NLS-1$
		}
	}

	/**
	 * Creates a {@link CMS} object from the content available at <code>locator</code>.
	 * 
	 * @param locator
	 * @return a CMS object
	 * @throws IOException
	 */
	public static CMS createFromLocator(ILocator locator) throws IOException {
		InputStream in = null;
		try {
			in = locator.getInputStream();
			CMS result = createFromInputStream(in);
			// A null parse result is reported with the same error as an object that could not be
			// recognised.
			if (result == null) {
				throw new IOException(Msg.getString("CMS.errorUnknownObject")); //$NON-NLS-1$
			}
			return result;
		} catch (IllegalArgumentException e) {
			throw new IOException(Msg.getString("CMS.errorUnknownObject")); //$NON-NLS-1$
		} finally {
			// Runs on every exit path, so the stream obtained from the locator is closed even when
			// parsing fails.
			StreamTools.close(in);
		}
	}

	public CMS copy() throws IOException {
		// The copy goes back through FACTORY, so it passes the same sequence check as parsed
		// input.
		return (CMS) FACTORY.create(basicCopy());
	}

	/**
	 * Creates the content type when it is absent; otherwise it rewrites the identifier of the
	 * existing ContentType object only when it differs.
	 */
	protected void ensureContentType(ASN1ObjectIdentifier oid) {
		if (getContentType() == null) {
			setContentType(ContentType.FACTORY.create(oid));
		} else if (!getContentType().equalsId(oid)) {
			getContentType().setIdentifier(oid.getId());
		}
	}

	/**
	 * The checks run in a fixed order. If the content type is absent, or matches none of the six
	 * known OIDs, the result falls through to getUnknownContent.
	 */
	public CMSContent getContentObject() {
		if (isData()) {
			return getData();
		}
		if (isDigestedData()) {
			return getDigestedData();
		}
		if (isEncryptedData()) {
			return getEncryptedData();
		}
		if (isEnvelopedData()) {
			return getEnvelopedData();
		}
		if (isSignedAndEnvelopedData()) {
			return getSignedAndEnvelopedData();
		}
		if (isSignedData()) {
			return getSignedData();
		}
		return getUnknownContent();
	}

	@SuppressWarnings("unchecked")
	protected <U extends CMSContent> U getContentObject(
			ASN1Based.Factory<U> factory) {
		// A sequence holding only the content type has size 1, so there is no content and the
		// result is null.
		if (getValueHolder().size() < 2) {
			return null;
		}
		ASN1ValueHolder child = getValueHolder().getChild(1);
		// Child 1 is marked explicitly tagged before its inner element is unwrapped and handed to
		// the factory.
		child.setExplicit(true);
		return factory.create(child.getChild());
	}

	/**
	 * Returns null whenever the content type is not data, even if child 1 is present; the other
	 * typed getters behave the same way.
	 */
	public Data getData() {
		if (isData()) {
			return getContentObject(Data.FACTORY);
		}
		return null;
	}

	public DigestedData getDigestedData() {
		if (isDigestedData()) {
			return getContentObject(DigestedData.FACTORY);
		}
		return null;
	}

	public EncryptedData getEncryptedData() {
		if (isEncryptedData()) {
			return getContentObject(EncryptedData.FACTORY);
		}
		return null;
	}

	public EnvelopedData getEnvelopedData() {
		if (isEnvelopedData()) {
			return getContentObject(EnvelopedData.FACTORY);
		}
		return null;
	}

	public SignedAndEnvelopedData getSignedAndEnvelopedData() {
		if (isSignedAndEnvelopedData()) {
			return getContentObject(SignedAndEnvelopedData.FACTORY);
		}
		return null;
	}

	public SignedData getSignedData() {
		if (isSignedData()) {
			return getContentObject(SignedData.FACTORY);
		}
		return null;
	}

	/**
	 * No content type check is made, so child 1 is parsed generically whatever its declared type.
	 */
	public UnknownContent getUnknownContent() {
		return getContentObject(UnknownContent.FACTORY);
	}

	/**
	 * Return true if the content type is present and equals oid.
	 * 
	 * @param oid
	 * @return
	 */
	public boolean isContentTypeId(
			ASN1ObjectIdentifier oid) {
		// An absent content type counts as no match, so every isXxx check returns false.
		ContentType type = getContentType();
		if (type == null) {
			return false;
		}
		return type.equalsId(oid);
	}

	public boolean isData() {
		return isContentTypeId(CMSObjectIdentifiers.data);
	}

	public boolean isDigestedData() {
		return isContentTypeId(CMSObjectIdentifiers.digestedData);
	}

	public boolean isEncryptedData() {
		return isContentTypeId(CMSObjectIdentifiers.encryptedData);
	}

	public boolean isEnvelopedData() {
		return isContentTypeId(CMSObjectIdentifiers.envelopedData);
	}

	public boolean isSignedAndEnvelopedData() {
		return isContentTypeId(CMSObjectIdentifiers.signedAndEnvelopedData);
	}

	public boolean isSignedData() {
		return isContentTypeId(CMSObjectIdentifiers.signedData);
	}

	/**
	 * Each setter fixes the content type before it stores the value, so the matching isXxx and
	 * getXxx calls then see the new type.
	 */
	public void setData(Data value) {
		ensureContentType(CMSObjectIdentifiers.data);
		setContent(value);
	}

	public void setDigestedData(DigestedData value) {
		ensureContentType(CMSObjectIdentifiers.digestedData);
		setContent(value);
	}

	public void setEncryptedData(EncryptedData value) {
		ensureContentType(CMSObjectIdentifiers.encryptedData);
		setContent(value);
	}

	public void setEnvelopedData(EnvelopedData value) {
		ensureContentType(CMSObjectIdentifiers.envelopedData);
		setContent(value);
	}

	public void setSignedAndEnvelopedData(SignedAndEnvelopedData value) {
		ensureContentType(CMSObjectIdentifiers.signedAndEnvelopedData);
		setContent(value);
	}

	public void setSignedData(
			SignedData value) {
		ensureContentType(CMSObjectIdentifiers.signedData);
		setContent(value);
	}

	@Override
	protected void toStringMembers(StringBuilder s, int indent) {
		// Each child is printed only when it is present.
		if (getValueHolder().size() > 0) {
			// Each child is printed only when the sequence is long enough to hold it.
			ASN1Tools.toStringMember(s, indent, "contentType", getValueHolder().getChild(0), null);
		}
		if (getValueHolder().size() > 1) {
			// The content is printed through the factory found for the current content type id, so
			// the output shows the typed form rather than the raw child.
			ASN1Tools.toStringMember(s, indent, "content", CMSContent.findFactory(getContentTypeId()).create(
					getValueHolder().getChild(1).getChild()), null);
		}
	}

}
