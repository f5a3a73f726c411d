/*
 * Reads and writes the fields of an RFC 3161 TSTInfo held in an ASN1ValueHolder. The five
 * mandatory fields are reached by fixed index 0 to 4. The untagged optional fields after them are
 * found by their ASN.1 type, searching from index 5, and tsa is found by tag 0. Setters for
 * optional fields count the optional fields that must come before theirs, then either replace the
 * existing child or insert a new one, so the schema order is kept.
 */
package de.obvara.asn1.rfc3161;

import de.obvara.asn1.common.GeneralName;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.tsp.Accuracy;

/**
 * 
 * <pre>
 * 
 * 
 *                id-ct-TSTInfo OBJECT IDENTIFIER::= { iso(1)
 *                member-body(2) us(840) rsadsi(113549) pkcs(1) pkcs9(9) smime(16)
 *                id-ct(1) 4}
 *                
 *                
 *                TSTInfo ::= SEQUENCE {
 *                version                      INTEGER  { v1(1) },
 *                policy                       TSAPolicyId,
 *                messageImprint               MessageImprint,
 *                serialNumber                 INTEGER,
 *                genTime                      GeneralizedTime,
 *                accuracy                     Accuracy                 OPTIONAL,
 *                ordering                     BOOLEAN             DEFAULT FALSE,
 *                nonce                        INTEGER                  OPTIONAL,
 *                tsa              [0]         GeneralName              OPTIONAL,
 *                extensions       [1]         IMPLICIT                 Extensions OPTIONAL  }
 * </pre>
 * 
 */
public class TSTInfo extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<TSTInfo> {
	}

	public static final TSTInfo.Factory FACTORY = new TSTInfo.Factory();

	public TSTInfo() {
	}

	/**
	 * genTime is the fifth mandatory field, at index 4. The raw value is handed to
	 * ASN1GeneralizedTime.getInstance, with no conversion to Date.
	 */
	public ASN1GeneralizedTime getGenTime() {
		ASN1ValueHolder timeHolder = getValueHolder().getChild(4);
		return ASN1GeneralizedTime.getInstance(timeHolder.getValue());
	}

	public MessageImprint getMessageImprint() {
		ASN1ValueHolder child = getValueHolder().getChild(2);
		return MessageImprint.FACTORY.create(child);
	}

	/**
	 * nonce is optional and untagged, so it is located as an INTEGER from index 5 on. The result
	 * is null when no such child is found.
	 */
	public BigInteger getNonce() {
		ASN1ValueHolder nonceHolder = getValueHolder().getNextTyped(5,
				ASN1Integer.class);
		if (nonceHolder == null) {
			return null;
		}
		return nonceHolder.toDERInteger().getValue();
	}

	public BigInteger getSerialNumber() {
		ASN1ValueHolder child = getValueHolder().getChild(3);
		return child.toDERInteger().getValue();
	}

	public String getTSAPolicyId() {
		ASN1ValueHolder child = getValueHolder().getChild(1);
		return child.toDERObjectIdentifier().getId();
	}

	public int getVersion() {
		ASN1ValueHolder versionHolder = getValueHolder().getChild(0);
		return versionHolder.toDERInteger().getValue().intValue();
	}

	/**
	 * Each presence check searches from index 5 for its own type: accuracy is a SEQUENCE, ordering
	 * a BOOLEAN and nonce an INTEGER, and none of them carries a tag.
	 */
	private boolean isAccuracyExistent() {
		return getValueHolder().getNextTyped(5, ASN1Sequence.class) != null;
	}

	private boolean isNonceExistent() {
		return getValueHolder().getNextTyped(5, ASN1Integer.class) != null;
	}

	private boolean isOrderingExistent() {
		return getValueHolder().getNextTyped(5, ASN1Boolean.class) != null;
	}

	public void setGenTime(ASN1GeneralizedTime genTime) {
		getValueHolder().setChild(4, genTime);
	}

	public void setMessageImprint(MessageImprint messageImprint) {
		getValueHolder().setChild(2, messageImprint);
	}

	public void setNonce(BigInteger nonce) {
		// nonce sits after accuracy and ordering. For example, with accuracy present and ordering
		// absent, pos becomes 6, and the nonce replaces the child there if one exists or is
		// inserted otherwise.
		int pos = 5;
		if (isAccuracyExistent()) {
			pos++;
		}
		if (isOrderingExistent()) {
			pos++;
		}
		if (isNonceExistent()) {
			getValueHolder().setChild(pos, new ASN1Integer(nonce));
		} else {
			getValueHolder().insertChild(pos, new ASN1Integer(nonce));
		}
	}

	public void setSerialNumber(BigInteger serialNumber) {
		getValueHolder().setChild(3, new ASN1Integer(serialNumber));
	}

	public void setTSAPolicyId(String tsaPolicyId) {
		getValueHolder().setChild(1, new ASN1ObjectIdentifier(tsaPolicyId));
	}

	public void setVersion(int version) {
		getValueHolder().setChild(0, new ASN1Integer(version));
	}

	/**
	 * tsa carries tag 0, so it is looked up by tag from index 5 and its inner content is wrapped
	 * as a GeneralName. The result is null when absent.
	 */
	public GeneralName getTsa() {
		ASN1ValueHolder nextTagged = getValueHolder().getNextTaggedGetChild(5,
				0, true);
		if (nextTagged == null) {
			return null;
		}
		return GeneralName.FACTORY.create(nextTagged);
	}

	public void setAccuracy(Accuracy accuracy) {
		// Accuracy is the first optional field, so its position is fixed at 5 whether it is
		// replaced or inserted.
		int pos = 5;
		if (isAccuracyExistent()) {
			getValueHolder().setChild(pos, accuracy);
		} else {
			getValueHolder().insertChild(pos, accuracy);
		}
	}

	public void setTsa(GeneralName name) {
		// tsa follows accuracy, ordering and nonce. With all three present, pos is 8.
		int pos = 5;
		if (isAccuracyExistent()) {
			pos++;
		}
		if (isOrderingExistent()) {
			pos++;
		}
		if (isNonceExistent()) {
			pos++;
		}
		// The GeneralName is wrapped in a tagged holder with tag 0, matching the lookup that
		// getTsa and isTsaExistent use.
		ASN1TaggedHolder taggedHolder = new ASN1TaggedHolder(true, 0, name);
		if (isTsaExistent()) {
			getValueHolder().setChild(pos, taggedHolder);
		} else {
			getValueHolder().insertChild(pos, taggedHolder);
		}
	}

	private boolean isTsaExistent() {
		return getValueHolder().getNextTagged(5, 0) != null;
	}

}
