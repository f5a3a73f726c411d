/*
 * Represents an evidence record decoded from ASN.1: load reads and parses the bytes from a
 * locator, and the constructor wraps each archive time stamp chain of the sequence plus the
 * optional crypto infos. Chains are wrapped eagerly here, while each chain defers building its
 * time stamps until asked. getEncoded asks the wrapped structure for its DER form rather than
 * returning stored input bytes.
 */
package de.obvara.security.method.ers.basic;

import de.obvara.asn1.ers.ArchiveTimeStampSequence;
import de.obvara.asn1.ers.CryptoInfos;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.security.method.cms.signature.AttributeMap;
import de.obvara.security.method.ers.IArchiveTimeStampChain;
import de.obvara.security.method.ers.IEvidenceRecord;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class EvidenceRecord implements IEvidenceRecord {

    /**
     * Opens the locator's stream, parses it with the evidence record factory and closes the stream
     * in finally, so it is released whether parsing succeeds or throws.
     */
    public static EvidenceRecord load(ILocator locator) throws IOException {
        InputStream is = null;
        try {
            is = locator.getInputStream();
            de.obvara.asn1.ers.EvidenceRecord impl = (de.obvara.asn1.ers.EvidenceRecord) ASN1BasedTools
                    .create(de.obvara.asn1.ers.EvidenceRecord.FACTORY, is);
            return new EvidenceRecord(impl);
        } finally {
            StreamTools.close(is);
        }
    }

    private de.obvara.asn1.ers.EvidenceRecord impl;

    private List<IArchiveTimeStampChain> chains;

    private IAttributeMap cryptoInfos;

    public EvidenceRecord(de.obvara.asn1.ers.EvidenceRecord impl) {
        this.impl = impl;

        init();
    }

    @Override
    public synchronized List<IArchiveTimeStampChain> getArchiveTimeStampChains() {
        return chains;
    }

    @Override
    public IAttributeMap getCryptoInfos() {
        return cryptoInfos;
    }

    @Override
    public byte[] getEncoded() throws IOException {
        return getImpl().getDEREncoded();
    }

    public de.obvara.asn1.ers.EvidenceRecord getImpl() {
        return impl;
    }

    /**
     * Keeps the sequence order, so chain i here is element i of the encoded sequence; an empty
     * sequence gives an empty list.
     */
    protected void init() {
        List<IArchiveTimeStampChain> chains = new ArrayList<>();
        ArchiveTimeStampSequence sequence = getImpl().getArchiveTimeStampSequence();
        for (int i = 0; i < sequence.size(); i++) {
            ArchiveTimeStampChain chain = new ArchiveTimeStampChain(
                    (de.obvara.asn1.ers.ArchiveTimeStampChain) sequence.get(i));
            chains.add(chain);
        }
        this.chains = chains;
        CryptoInfos ci = getImpl().getCryptoInfos();
        // Crypto infos are optional in the record; without them getCryptoInfos returns null rather
        // than an empty map.
        if (ci != null) {
            cryptoInfos = new AttributeMap(ci);
        }
    }
}
