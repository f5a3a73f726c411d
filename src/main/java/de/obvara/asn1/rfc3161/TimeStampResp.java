package de.obvara.asn1.rfc3161;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.model.ASN1Based;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;

/**
 * An RFC 3161 time-stamp response.
 * 
 * <pre>
 * TimeStampResp ::= SEQUENCE {
 *   status          PKIStatusInfo,
 *   timeStampToken  TimeStampToken OPTIONAL }
 * </pre>
 */
public class TimeStampResp extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<TimeStampResp> {
		//
	}

	public static final Factory FACTORY = new Factory();

	public TimeStampResp() {
		super();
	}

	public PKIStatusInfo getStatus() {
		return PKIStatusInfo.getInstance(getValueHolder().getChild(0).toASN1Primitive());
	}

	/**
	 * The token (a CMS SignedData content info), null if the response has none.
	 */
	public CMS getTimeStampToken() {
		ASN1Sequence sequence = ASN1Sequence.getInstance(toASN1Primitive());
		if (sequence.size() < 2) {
			return null;
		}
		return CMS.FACTORY.create(sequence.getObjectAt(1));
	}
}
