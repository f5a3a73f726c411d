/*
 * Wraps a parsed evidence record. The constructor converts its archive time stamp sequence into a
 * list of chain wrappers and its optional crypto infos into an attribute map, once. Afterwards the
 * getters only return these stored values, and getEncoded re-encodes from the wrapped object. load
 * reads the record from a locator's stream, parses it with the ASN.1 factory and closes the stream
 * in a finally block, whether parsing succeeds or throws.
 */
package de.obvara.security.method.ers.basic;

import de.obvara.asn1.ers.ArchiveTimeStampSequence;
import de.obvara.asn1.ers.CryptoInfos;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.security.method.ers.IArchiveTimeStampChain;
import de.obvara.security.method.ers.IEvidenceRecord;
import de.obvara.security.method.pkcs7.attributes.AttributeMap;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Basic implementation of an Evidence Record.
 * 
 */
public class EvidenceRecord implements IEvidenceRecord {

	public static EvidenceRecord load(ILocator locator) throws IOException {
		// Starting as null keeps in definitely assigned for the finally block, even when
		// getInputStream throws.
		InputStream in = null;
		try {
			in = locator.getInputStream();
			de.obvara.asn1.ers.EvidenceRecord impl = (de.obvara.asn1.ers.EvidenceRecord) ASN1BasedTools
					.create(de.obvara.asn1.ers.EvidenceRecord.FACTORY, in);
			EvidenceRecord evidenceRecord = new EvidenceRecord(impl);
			return evidenceRecord;
		} finally {
			StreamTools.close(in);
		}
	}

	private de.obvara.asn1.ers.EvidenceRecord impl;

	private List<IArchiveTimeStampChain> chains;

	private IAttributeMap cryptoInfos;

	public EvidenceRecord(de.obvara.asn1.ers.EvidenceRecord impl) {
		super();
		this.impl = impl;
		init();
	}

	public synchronized List<IArchiveTimeStampChain> getArchiveTimeStampChains() {
		return chains;
	}

	public IAttributeMap getCryptoInfos() {
		return cryptoInfos;
	}

	public byte[] getEncoded() throws IOException {
		return getImpl().getDEREncoded();
	}

	public de.obvara.asn1.ers.EvidenceRecord getImpl() {
		return impl;
	}

	protected void init() {
		// Chains are collected in a local list and assigned in one step, so the field is set only
		// after every element has been wrapped.
		List<IArchiveTimeStampChain> _chains = new ArrayList<IArchiveTimeStampChain>();
		ArchiveTimeStampSequence _archiveTimeStampSequence = getImpl()
				.getArchiveTimeStampSequence();
		// Sequence order is kept: list index i wraps sequence element i.
		for (int i = 0; i < _archiveTimeStampSequence.size(); i++) {
			de.obvara.asn1.ers.ArchiveTimeStampChain chain = (de.obvara.asn1.ers.ArchiveTimeStampChain) _archiveTimeStampSequence
					.get(i);
			_chains.add(new de.obvara.security.method.ers.basic.ArchiveTimeStampChain(
					chain));
		}
		chains = _chains;
		CryptoInfos _cryptoInfos = getImpl().getCryptoInfos();
		// cryptoInfos stays null when the record carries none.
		if (_cryptoInfos != null) {
			cryptoInfos = new AttributeMap(_cryptoInfos);
		}
	}

}
