package de.obvara.asn1.rfc3161;

import de.obvara.asn1.common.Version;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.Extensions;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * 
 * <pre>
 * 
 * 
 *                TimeStampReq ::= SEQUENCE  {
 *                version               INTEGER  { v1(1) },
 *                messageImprint        MessageImprint,
 *                --a hash algorithm OID and the hash value of the data to be
 *                --time-stamped
 *                reqPolicy             TSAPolicyId              OPTIONAL,
 *                nonce                 INTEGER                  OPTIONAL,
 *                certReq               BOOLEAN                  DEFAULT FALSE,
 *                extensions            [0] IMPLICIT Extensions  OPTIONAL  }
 * 
 *                MessageImprint ::= SEQUENCE  {
 *                hashAlgorithm         AlgorithmIdentifier,
 *                hashedMessage         OCTET STRING  }
 * 
 *                The fields of type TimeStampReq have the following meaning:
 * 
 *                version
 *                Version of the syntax of data to be returned by the TSA.  Its value
 *                shall be "1" for this specification.
 * 
 *                messageImprint
 *                The hash of the datum for which a TimeStampToken is requested. 
 *                Data should be hashed as octet sequence; any transformations
 *                necessary to accommodate bit- or double word- re-ordering should
 *                have been performed before hashing.
 * 
 *                reqPolicy
 *                This optional field may specify the TSA's policy under which the
 *                TimeStampToken shall be provided; if the TSA cannot provide a
 *                time stamp with the requested policy it shall reject the request with
 *                an appropriate value in the PKIFailureInfo structure ("unacceptedPolicy").
 * 
 *                nonce
 *                This optional field may be used to associate a TimeStampReq 
 *                with the response.
 * 
 *                certReq
 *                Identifies whether the TSA signing certificate must be provided.
 *                As defined in the ASN.1 syntax, the default value of this field
 *                has the same semantic as if the field were absent: the TSA's 
 *                signing certificate shall not be provided.
 * 
 *                extensions
 *                This field may be used for future extensions to the syntax of
 *                timestamp request; it's presence allows an upward-compatible 
 *                future syntax to be defined. This specification does not define
 *                any such extensions, so this field shall be absent in version 1 of
 *                the protocol.
 * </pre>
 * 
 */
public class TimeStampReq extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<TimeStampReq> {
	}

	public static final TimeStampReq.Factory FACTORY = new TimeStampReq.Factory();

	public Extensions getExtensions() {
		// Extensions use IMPLICIT tag [0], hence the false flag. The search starts after the two
		// mandatory fields.
		ASN1ValueHolder extensionHolder = this.getValueHolder()
				.getNextTaggedGetChild(2, 0, false);
		return Extensions.FACTORY.create(extensionHolder);
	}

	public MessageImprint getMessageImprint() {
		return MessageImprint.FACTORY.create(getValueHolder().getChild(1));
	}

	public BigInteger getNonce() {
		// The search starts at 2 so that the version INTEGER at index 0 is never taken for the
		// nonce.
		ASN1ValueHolder nonceHolder = getValueHolder().getNextTyped(2,
				ASN1Integer.class);
		if (nonceHolder == null) {
			return null;
		}
		return nonceHolder.toDERInteger().getValue();
	}

	public String getReqPolicy() {
		ASN1ValueHolder policyHolder = getValueHolder().getNextTyped(2,
				ASN1ObjectIdentifier.class);
		if (policyHolder == null) {
			return null;
		}
		return policyHolder.toDERObjectIdentifier().getId();
	}

	public Version getVersion() {
		return Version.FACTORY.create(getValueHolder().getChild(0));
	}

	@Override
	protected void initializeAfterCreateNew() {
		// A newly created request starts with version 1, which the syntax requires.
		setVersion(Version.create(1));
	}

	/**
	 * An absent certReq means DEFAULT FALSE, so no certificate is asked for.
	 */
	public boolean isCertReq() {
		ASN1ValueHolder asn1ValueHolder = getValueHolder().getNextTyped(2,
				ASN1Boolean.class);
		if (asn1ValueHolder == null) {
			return false;
		}
		return asn1ValueHolder.toDERBoolean().isTrue();
	}

	/**
	 * The optional fields are untagged but each has a distinct universal type, so a type search
	 * from index 2 identifies them.
	 */
	private boolean isCertReqExistent() {
		return getValueHolder().getNextTyped(2, ASN1Boolean.class) != null;
	}

	private boolean isNonceExistent() {
		return getValueHolder().getNextTyped(2, ASN1Integer.class) != null;
	}

	private boolean isReqPolicyExistent() {
		return getValueHolder().getNextTyped(2, ASN1ObjectIdentifier.class) != null;
	}

	/**
	 * certReq follows reqPolicy and nonce. For example, it goes to index 4 with both present and
	 * to index 2 with neither. It is replaced if present, otherwise inserted, so the tagged
	 * extensions stay last.
	 */
	public void setCertReq(boolean certReq) {
		int pos = 2;
		if (isReqPolicyExistent()) {
			pos++;
		}
		if (isNonceExistent()) {
			pos++;
		}
		if (isCertReqExistent()) {
			getValueHolder().setChild(pos, ASN1Boolean.getInstance(certReq));
		} else {
			getValueHolder().insertChild(pos, ASN1Boolean.getInstance(certReq));
		}
	}

	public void setMessageImprint(MessageImprint messageImprint) {
		getValueHolder().setChild(1, messageImprint);
	}

	/**
	 * The nonce follows reqPolicy, at index 3 if a policy exists and 2 otherwise. Each position is
	 * computed from the fields already present, which keeps the syntax order.
	 */
	public void setNonce(BigInteger nonce) {
		int pos = 2;
		if (isReqPolicyExistent()) {
			pos++;
		}
		if (isNonceExistent()) {
			getValueHolder().setChild(pos, new ASN1Integer(nonce));
		} else {
			getValueHolder().insertChild(pos, new ASN1Integer(nonce));
		}
	}

	/**
	 * reqPolicy is the first optional field, so it always belongs at index 2. Inserting it there
	 * moves any nonce and certReq one place along.
	 */
	public void setReqPolicy(String reqPolicy) {
		if (isReqPolicyExistent()) {
			getValueHolder().setChild(2, new ASN1ObjectIdentifier(reqPolicy));
		} else {
			getValueHolder().insertChild(2, new ASN1ObjectIdentifier(reqPolicy));
		}
	}

	public void setVersion(Version version) {
		getValueHolder().setChild(0, version);
	}
}
