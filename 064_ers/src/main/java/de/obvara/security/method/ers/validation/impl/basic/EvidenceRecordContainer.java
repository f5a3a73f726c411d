package de.obvara.security.method.ers.validation.impl.basic;

import de.obvara.security.method.ers.IEvidenceRecord;
import de.obvara.security.method.ers.basic.EvidenceRecord;
import de.obvara.security.method.ers.validation.IEvidenceRecordEntry;
import de.obvara.security.method.ers.validation.impl.CommonEvidenceRecordContainer;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Default implementation of {@link ISignatureContainer}.
 * 
 */
public class EvidenceRecordContainer extends CommonEvidenceRecordContainer {

	/**
	 * Key under which a map from locator to container is cached on the signedData object.
	 */
	private static final Attribute ATTR_ERSCONTAINERS = new Attribute(
			"ersContainers"); //$NON-NLS-1$

	/**
	 * Get the container associated with signedData.
	 * 
	 * @param signedData
	 *            the object that provides access to all kind of meta information
	 *            with respect to the container
	 * @param signatureLocator
	 *            the locator of the evidence record
	 * @return the container
	 * @throws IOException
	 *             if the evidence record can not be loaded
	 */
	public static ISignatureContainer getSignatureContainer(Object signedData,
			ILocator signatureLocator) throws IOException {
		CommonEvidenceRecordContainer container = null;
		Map<ILocator, CommonEvidenceRecordContainer> containers = null;
		// Caching needs IAttributeSupport; for any other signedData every call loads the record
		// again and returns a new container.
		if (signedData instanceof IAttributeSupport) {
			containers = (Map) ((IAttributeSupport) signedData)
					.getAttribute(ATTR_ERSCONTAINERS);
			// The first call stores an empty map, so there is nothing to look up yet.
			if (containers == null) {
				containers = new HashMap<ILocator, CommonEvidenceRecordContainer>();
				((IAttributeSupport) signedData).setAttribute(ATTR_ERSCONTAINERS,
				        containers);
			} else {
				container = (CommonEvidenceRecordContainer) containers
						.get(signatureLocator);
			}
		}
		// On a cache miss the record is loaded. If load throws IOException, nothing is added to
		// the cache.
		if (container == null) {
			EvidenceRecord evidenceRecord = EvidenceRecord
					.load(signatureLocator);
			container = new EvidenceRecordContainer(evidenceRecord);
			container.setLocator(signatureLocator);
			if (containers != null) {
				// Later calls with an equal locator on the same signedData get this container back
				// instead of loading the record again.
				containers.put(signatureLocator, container);
			}
		}
		return container;
	}

	/**
	 * @param evidenceRecord
	 *            {@link EvidenceRecord} contained in this container.
	 */
	public EvidenceRecordContainer(IEvidenceRecord evidenceRecord) {
		super(evidenceRecord);
	}

	@Override
	protected IEvidenceRecordEntry createEntry(IEvidenceRecord evidenceRecord) {
		// Only the basic EvidenceRecord is accepted; any other IEvidenceRecord fails here with
		// ClassCastException.
		return new EvidenceRecordEntry((EvidenceRecord) evidenceRecord);
	}

}
