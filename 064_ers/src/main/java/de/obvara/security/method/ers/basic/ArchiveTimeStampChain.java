/*
 * Lazily wraps the ASN.1 entries of one archive time stamp chain as ArchiveTimeStamp views,
 * keeping their order, and caches the list on the first request.
 */
package de.obvara.security.method.ers.basic;

import de.obvara.security.method.ers.IArchiveTimeStamp;
import de.obvara.security.method.ers.IArchiveTimeStampChain;

import java.util.ArrayList;
import java.util.List;

public class ArchiveTimeStampChain implements IArchiveTimeStampChain {

    private de.obvara.asn1.ers.ArchiveTimeStampChain impl;

    private List<IArchiveTimeStamp> timestamps;

    public ArchiveTimeStampChain(de.obvara.asn1.ers.ArchiveTimeStampChain impl) {
        this.impl = impl;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * de.obvara.security.method.ers.IArchiveTimeStampChain#getArchiveTimeStamps
     * ()
     */
    @Override
    public synchronized List<IArchiveTimeStamp> getArchiveTimeStamps() {
        // Built once under the object lock; later calls return the same list instance, so all
        // callers share it. Each element is cast to the ASN.1 archive time stamp type, so any
        // other element type throws ClassCastException.
        if (timestamps == null) {
            List<IArchiveTimeStamp> timestamps = new ArrayList<>();
            for (int i = 0; i < getImpl().size(); i++) {
                ArchiveTimeStamp timestamp = new ArchiveTimeStamp(
                        (de.obvara.asn1.ers.ArchiveTimeStamp) getImpl().get(i));
                timestamps.add(timestamp);
            }
            this.timestamps = timestamps;
        }
        return timestamps;
    }

    public de.obvara.asn1.ers.ArchiveTimeStampChain getImpl() {
        return impl;
    }

}
