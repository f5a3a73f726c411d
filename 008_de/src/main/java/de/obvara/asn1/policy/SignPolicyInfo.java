package de.obvara.asn1.policy;

import de.obvara.asn1.common.DirectoryString;
import de.obvara.asn1.common.GeneralNames;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.text.ParseException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.ASN1GeneralizedTime;

/**
 * 
 * <pre>
 *                id-XXX-sig-policy ::= SEQUENCE {
 *                signPolicyHashAlg OBJECT IDENTIFIER,
 *                signPolicyInfo    SignPolicyInfo }
 * 
 *                SignPolicyInfo ::= SEQUENCE {
 *                signPolicyIdentifier   SignPolicyId,
 *                dateOfIssue            GeneralizedTime,
 *                policyIssuerName       GeneralNames,
 *                fieldOfApplication     DirectoryString,
 *                signatureValidationPolicy SignatureValidationPolicy,
 *                signPolExtensions      SignPolExtensions OPTIONAL}
 * </pre>
 * 
 */
public class SignPolicyInfo extends ASN1Based {

	private static final Logger Log = PACKAGE.Log;

	static public class Factory extends ASN1Based.Factory<SignPolicyInfo> {
	}

	public static final SignPolicyInfo.Factory FACTORY = new SignPolicyInfo.Factory();

	public SignPolicyInfo() {
	}

	/**
	 * 
	 * @return The date the signature policy was issued.
	 */
	public Date getDateOfIssue() {
		// The first five fields are mandatory, so fixed indices 0 to 4 never shift.
		ASN1ValueHolder child = getValueHolder().getChild(1);
		ASN1GeneralizedTime generalizedTime = ASN1GeneralizedTime
				.getInstance(child.toASN1Primitive());
		try {
			return generalizedTime.getDate();
		} catch (ParseException e) {
			Log.log(Level.WARNING, e.getMessage(), e);
			return null;
		}
	}

	/**
	 * 
	 * @return An information about the domain for which the policy is
	 *         applicated.
	 */
	public String getFieldOfApplication() {
		ASN1ValueHolder child = getValueHolder().getChild(3);
		return DirectoryString.FACTORY.create(child).getString();
	}

	/**
	 * 
	 * @return The policy issuer name.
	 */
	public GeneralNames getPolicyIssuerName() {
		ASN1ValueHolder child = getValueHolder().getChild(2);
		return GeneralNames.FACTORY.create(child);
	}

	/**
	 * 
	 * @return The signature policy id.
	 */
	public String getSignPolicyIdentifier() {
		// SignPolicyId is read as an object identifier and returned in its dotted string form.
		ASN1ValueHolder child = getValueHolder().getChild(0);
		return child.toDERObjectIdentifier().getId();
	}

	public SignatureValidationPolicy getSignatureValidationPolicy() {
		ASN1ValueHolder child = getValueHolder().getChild(4);
		return SignatureValidationPolicy.FACTORY.create(child);
	}

	/**
	 * 
	 * @return The signature policy extensions or null if absent.
	 */
	public SignPolExtensions getSignPolExtensions() {
		// Only the sixth field is optional, so fewer than six children means the extensions are
		// absent.
		if (this.size() < 6) {
			return null;
		}
		ASN1ValueHolder child = getValueHolder().getChild(5);
		return SignPolExtensions.FACTORY.create(child);
	}

}
