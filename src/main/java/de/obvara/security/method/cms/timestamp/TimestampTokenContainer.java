/*
 * Presents a single timestamp token as a signature container built on a CMS structure, with
 * exactly one entry. The nested Entry keeps no state of its own: attribute calls go to the
 * container, and the token comes from the container. Entry reads the token's creation time and
 * digest algorithm from its timestamp info. If the token cannot be read, it returns null or
 * ALG_UNKNOWN instead of throwing.
 */
package de.obvara.security.method.cms.timestamp;

import de.obvara.asn1.cms.CMS;
import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.method.cms.signature.CMSBasedSignatureContainer;
import de.obvara.security.signature.ITimestampEntry;
import de.obvara.security.timestamp.ITimestampToken;

import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * A timestamp token seen as a signature container: it holds one {@link ITimestampEntry}.
 */
public class TimestampTokenContainer extends CMSBasedSignatureContainer<TimestampTokenContainer.Entry> {

	/**
	 * The timestamp entry of a {@link TimestampTokenContainer}.
	 */
	public static class Entry implements ITimestampEntry {

		/**
		 * Every accessor of the entry delegates to this owner, so attributes set through the entry
		 * and through the container are the same attributes.
		 */
		private final TimestampTokenContainer container;

		protected Entry(TimestampTokenContainer container) {
			super();
			this.container = container;
		}

		@Override
		public Object getAttribute(Object key) {
			return container.getAttribute(key);
		}

		/**
		 * The genTime of the timestamp, or <code>null</code> if the token cannot be read.
		 */
		@Override
		public Date getCreationDate() {
			try {
				return getTimestamp().getTimestampInfo().getGenTime();
			} catch (IOException e) {
				return null;
			}
		}

		/**
		 * The algorithm of the message imprint.
		 */
		@Override
		public AlgorithmSpec<DigestAlgorithm> getHashAlgorithmSpec() {
			// Stays null both when the lookup finds no match and when the token cannot be read;
			// both cases end as ALG_UNKNOWN, so the returned spec never wraps a null algorithm.
			DigestAlgorithm algorithm = null;
			try {
				algorithm = DigestAlgorithm
						.lookupAlgorithmCanonical(getTimestamp().getTimestampInfo().getMessageImprintAlgorithmOID());
			} catch (IOException e) {
				// unknown
			}
			return new AlgorithmSpec<>(algorithm == null ? DigestAlgorithm.ALG_UNKNOWN : algorithm);
		}

		@Override
		public Object getImpl() {
			// Returns the same object as getTimestamp; the token is the implementation of this
			// entry.
			return container.getTimestamp();
		}

		@Override
		public TimestampTokenContainer getSignatureContainer() {
			return container;
		}

		@Override
		public ITimestampToken getTimestamp() {
			return container.getTimestamp();
		}

		@Override
		public Object removeAttribute(Object key) {
			return container.removeAttribute(key);
		}

		@Override
		public Object setAttribute(Object key, Object value) {
			return container.setAttribute(key, value);
		}
	}

	private final ITimestampToken timestamp;

	/**
	 * Built in the field initializer with this, before the constructor body assigns timestamp;
	 * Entry only stores the reference, so it sees the token once construction has finished.
	 */
	private final Entry entry = new Entry(this);

	public TimestampTokenContainer(CMS cms, ITimestampToken timestamp) {
		super(cms);
		this.timestamp = timestamp;
	}

	@Override
	public String getContentType() {
		return "application/timestamp-reply"; //$NON-NLS-1$
	}

	@Override
	public List<Entry> getEntries() {
		// An immutable one-element list; callers cannot add or remove entries through it.
		return List.of(entry);
	}

	public Entry getEntry() {
		return entry;
	}

	public ITimestampToken getTimestamp() {
		return timestamp;
	}
}
