/*
 * Static helpers for TR-03110 code. They build a CV certificate chain, find a certificate whose
 * CHAT role is BASIC, and name OID strings by reflection over constant classes. They also parse
 * SecurityInfos from EF.CardAccess and cache the result per card under ATTR_SECURITY_INFOS.
 * Because of that cache, getSecurityInfos reads the card only when the attribute is missing, and
 * later calls for the same card return the stored object.
 */
package de.obvara.tr3110.common;

import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tr3110.asn1.CardVerifiableCertificate;
import de.obvara.tr3110.asn1.CertificateHolderAuthorizationTemplate;
import de.obvara.tr3110.asn1.CertificateReference;
import de.obvara.tr3110.asn1.SecurityInfos;
import de.obvara.tr3110.eac.EacOid;
import de.obvara.tr3110.pace.PaceOid;
import de.obvara.tr3110.ri.RiOid;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class CommonTools {

	private static final Logger Log = PACKAGE.Log;

	/**
	 * Key under which the parsed SecurityInfos is stored on the card object, shared by
	 * initSecurityInfos and lookupSecurityInfos.
	 */
	public static final Attribute ATTR_SECURITY_INFOS = new Attribute(
			"SecurityInfos");

	/**
	 * Build the certificate chain going down from the given
	 * {@link CertificateReference}
	 * 
	 * @return The {@link CardVerifiableCertificate} list of the certificate
	 *         chain.
	 */
	public static List<CardVerifiableCertificate> buildCertificateChain(
			List<CardVerifiableCertificate> certificates,
			CertificateReference certificationAuthority) {
		List<CardVerifiableCertificate> result = new ArrayList<CardVerifiableCertificate>();
		for (Iterator<CardVerifiableCertificate> it = certificates.iterator(); it
				.hasNext();) {
			CardVerifiableCertificate cvCertificate = it.next();
			// Takes the first certificate issued by the given reference whose holder differs from
			// it, so a self-signed root is skipped. Example: A (CAR R, CHR D) and B (CAR D, CHR
			// T), starting at R, give [A, B].
			if (cvCertificate.getCertificateBody()
					.getCertificationAuthorityReference()
					.equals(certificationAuthority)
					&& !cvCertificate.getCertificateBody()
							.getCertificateHolderReference()
							.equals(certificationAuthority)) {
				result.add(cvCertificate);
				// Recurses with this certificate's holder as the next issuer. The break stops the
				// search, so each level adds at most one certificate, and an empty list or no
				// match yields an empty list.
				result.addAll(buildCertificateChain(certificates, cvCertificate
						.getCertificateBody().getCertificateHolderReference()));
				break;
			}
		}
		return result;
	}

	protected static String findFieldNameWithValue(Class clazz, String match) {
		Field[] fields = clazz.getFields();
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			try {
				// Reads each public field statically and casts it to String. Instance fields and
				// non-String values throw, and the catch skips them. The match argument must not
				// be null.
				String value = (String) field.get(null);
				if (match.equals(value))
					return field.getName();
			} catch (Exception e) {
				// ignore
			}
		}
		return null;
	}

	public static CardVerifiableCertificate getCertificateTerminalRoleBasic(
			List<CardVerifiableCertificate> certificates) {
		for (CardVerifiableCertificate certificate : certificates) {
			CertificateHolderAuthorizationTemplate chat = certificate
					.getCertificateBody().getChat();
			// Certificates without a CHAT are passed over. The first one with role BASIC wins, and
			// null means none matched.
			if (chat == null) {
				continue;
			}
			if (chat.getTerminalRole() == TerminalRole.BASIC) {
				return certificate;
			}
		}
		return null;
	}

	public static byte[] getCompressedPublicKey(byte[] publicKey) {
		return null;
	}

	public static SecurityInfos getSecurityInfos(ICardProduct cardProduct,
			ICardConnection card) throws CardApplicationException {
		// Lazy load: the file is read and parsed only while no SecurityInfos is cached on this
		// card.
		if (lookupSecurityInfos(card) == null) {
			initSecurityInfos(cardProduct, card);
		}
		return lookupSecurityInfos(card);
	}

	public static void initSecurityInfos(ICardProduct cardProduct,
			ICardConnection card) throws CardApplicationException {
		IFileSystemApplication cardApplication = cardProduct
				.createCardApplication(card, IFileSystemApplication.class);
		// The read goes through the file system application's cached read of the selector
		// registered as EF.CardAccess.
		byte[] cardAccess = cardApplication.readBinaryCached(cardProduct
				.lookupFileSelector("EF.CardAccess")); //$NON-NLS-1$
		SecurityInfos securityInfos;
		try {
			securityInfos = (SecurityInfos) ASN1BasedTools.create(
					SecurityInfos.FACTORY, cardAccess);
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
		// Replaces any SecurityInfos already stored on this card.
		card.getCard().setAttribute(ATTR_SECURITY_INFOS, securityInfos);
	}

	protected static SecurityInfos lookupSecurityInfos(ICardConnection card) {
		return (SecurityInfos) card.getCard().getAttribute(ATTR_SECURITY_INFOS);
	}

	public static String resolveOid(String aOid) {
		// The classes are searched in this order, so a value defined in several classes gets the
		// name from the earliest one. With no match the result is the literal "<unknown>".
		Class[] oidClasses = new Class[] { CommonOid.class, EacOid.class,
				RiOid.class, PaceOid.class };
		for (int i = 0; i < oidClasses.length; i++) {
			String oidName = findFieldNameWithValue(oidClasses[i], aOid);
			if (oidName != null)
				return oidName;
		}
		return "<unknown>"; //$NON-NLS-1$
	}

}
