package de.obvara.security.certificate;

import de.obvara.asn1.basic.WrappedASN1BitString;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.common.EDIPartyName;
import de.obvara.asn1.common.OtherName;
import de.obvara.asn1.tools.DERTools;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.filter.CertificateFilterIterator;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.info.X500PrincipalInfo;
import de.obvara.security.certificate.info.X500SimpleName;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.extension.IQCStatementsHandler;
import de.obvara.security.extension.IX509ExtensionHandler;
import de.obvara.security.extension.X509ExtensionRegistry;
import de.obvara.security.extension.common.ValidityModel;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.encoding.Base64;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.TaggedStringEvaluator;
import de.obvara.tools.functor.Args;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.string.StringTools;

import de.obvara.tools.functor.IArgs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.MessageDigest;
import java.security.cert.CertStore;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.cert.X509Extension;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1PrintableString;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERBMPString;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERT61String;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.DERUniversalString;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Holder;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.util.encoders.Hex;

import sun.security.x509.X500Name;

/**
 * Static helpers for X.509 certificates, extensions and names, converting between JDK,
 * BouncyCastle and the local wrapper types.
 */
public class CertificateTools {

	private static final String AUTHORITY_INFO_ACCESS = "1.3.6.1.5.5.7.1.1";

	private static final String BASIC_CONSTRAINTS = "2.5.29.19";

	private final static Logger Log = PACKAGE.Log;

	private static final String QC_STATEMENTS = "1.3.6.1.5.5.7.1.3";

	/**
	 * Check if the certificate <code>certificate</code> is a member of the
	 * certificate collection <code>certificates</code>.
	 * <p>
	 * 
	 * @param certificate
	 * @param certificates
	 * @return True, if <code>certificate</code> is member of
	 *         <code>certificates</code>
	 */
	public static boolean containsCertificate(IX509Certificate certificate,
			Collection<IX509Certificate> certificates) {
		// Membership relies on IX509Certificate.equals; a null collection never contains anything.
		if (certificates == null) {
			return false;
		}
		for (IX509Certificate cert : certificates) {
			if (cert.equals(certificate)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param extension
	 *            The certificate used to document the issuer
	 * @return A filter that matches issuers of <code>extension</code> (well known
	 *         semantics of X.509) or null.
	 * @throws IOException
	 */
	public static IX509CertificateFilter createAuthorityKeySelector(
			X509Extension extension) throws IOException {
		AuthorityKeyIdentifier akiExt = getAuthorityKeyIdentifier(extension);
		if (akiExt == null) {
			return null;
		}
		X509CertificateSelector selector = new X509CertificateSelector();
		selector.setAcceptAttributeCertificates(false);
		// The raw key identifier is handed over DER-encoded as an OCTET STRING. If encoding fails,
		// this criterion is dropped and the selector still matches by issuer and serial.
		byte[] kid = akiExt.getKeyIdentifier();
		if (kid != null) {
			try {
				selector
						.setSubjectKeyIdentifier(DERTools.encodeDEROctetString(kid));
			} catch (IOException e) {
			}
		}
		GeneralNames ain = akiExt.getAuthorityCertIssuer();
		if (ain != null) {
			WrappedASN1Object asn1Object = WrappedASN1Object.create(ain.toASN1Primitive());
			de.obvara.asn1.common.GeneralNames names = de.obvara.asn1.common.GeneralNames.FACTORY
					.createTyped(asn1Object);
			// Only the first principal parsed from the authority issuer names is used. It is null
			// when none of them is a directory name or the handled otherName type.
			X500Principal principal = parsePrincipal(names);
			selector.setIssuer(principal);
		}
		// This is null when the identifier carries no serial number, and it is passed through as
		// is.
		BigInteger aci = akiExt.getAuthorityCertSerialNumber();
		selector.setSerialNumber(aci);
		return selector;
	}

	protected static IX509Certificate createCertificate(byte[] value)
			throws CertificateException {
		return X509CertificateFactory.get().createCertificate(
				new ByteArrayInputStream(value));
	}

	/**
	 * @param value
	 *            Converts value into an {@link IX509Certificate} instance.
	 * 
	 * @return Converts <code>value</code> into an {@link IX509Certificate} instance.
	 * @throws CertificateException
	 */
	public static IX509Certificate createCertificate(Object value)
			throws CertificateException {
		if (value == null) {
			return null;
		}
		// Accepted inputs are, in this order: wrappers returned as is, JDK certificates wrapped,
		// encoded bytes parsed, and Base64 text decoded and then parsed. Any other type throws
		// IllegalArgumentException, and null returns null.
		if (value instanceof IX509Certificate) {
			return (IX509Certificate) value;
		}
		if (value instanceof X509Certificate) {
			return wrapJDKCert((X509Certificate) value);
		}
		if (value instanceof byte[]) {
			return createCertificate((byte[]) value);
		}
		if (value instanceof String) {
			return createCertificate(Base64.decode((String) value));
		}
		throw new IllegalArgumentException("invalid data type");
	}

	public static CertStore createCertStore(Collection<?> data) {
		if (data == null) {
			return null;
		}
		try {
			// This uses the standard "Collection" CertStore type; both failures are reported as
			// IllegalArgumentException. A null collection gives null.
			return CertStore.getInstance("Collection",
					new CollectionCertStoreParameters(data));
		} catch (InvalidAlgorithmParameterException e) {
			throw new IllegalArgumentException(
					"Register BouncyCastle Provider before use", e);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException(
					"Register BouncyCastle Provider before use", e);
		}
	}

	/**
	 * @param cert
	 *            The certificate used to document the issuer
	 * @return A filter that matches issuers of <code>cert</code> (well known
	 *         semantics of X.509)
	 */
	public static IX509CertificateFilter createIssuerSelector(IX509Certificate cert) {
		X509CertificateSelector selector = new X509CertificateSelector();
		selector.setAcceptAttributeCertificates(false);
		selector.setSubject(cert.getIssuerX500Principal());
		// The nine entries follow the X.509 KeyUsage bit order, where index 5 is keyCertSign; only
		// that bit is demanded of a matching issuer.
		boolean[] startKeyUsage = new boolean[9];
		startKeyUsage[5] = true;
		selector.setKeyUsage(startKeyUsage);
		return selector;
	}

	public static IX509CertificateFilter[] createIssuerSelectors(IX509Certificate cert) {
		// Element 0 is null when the certificate has no authority key identifier or it cannot be
		// decoded. Element 1 is always set, so callers must skip null entries.
		IX509CertificateFilter[] selectors = new IX509CertificateFilter[2];
		try {
			selectors[0] = createAuthorityKeySelector(cert);
		} catch (IOException e) {
			// ignore -- use a fallback filter
		}
		selectors[1] = createIssuerSelector(cert);
		return selectors;
	}

	protected static String expand(String pattern, X500Principal principal) {
		if (principal == null) {
			return "";
		}
		X500Name x500Name = null;
		try {
			// A principal that cannot be converted gives "", the same as a null principal.
			x500Name = X500Name.asX500Name(principal);
		} catch (RuntimeException e) {
			return "";
		}
		X500SimpleName x500SimpleName = new X500SimpleName(x500Name.getName());
		IStringEvaluator evaluator = new TaggedStringEvaluator(x500SimpleName,
				false);
		String result;
		try {
			result = (String) evaluator.evaluate(pattern, Args.create());
		} catch (EvaluationException e) {
			// If the pattern cannot be evaluated, the full distinguished name is returned instead
			// of an empty label.
			return x500Name.getName();
		}
		String trim = result.trim();
		// The trailing comma is removed after trimming, so " Example CA," becomes "Example CA".
		if (trim.endsWith(",")) {
			trim = trim.substring(0, trim.length() - 1);
		}
		return trim;
	}

	/**
	 * A filtered list of all elements of {@link Collection} matching to
	 * <code>filter</code>
	 * 
	 * @param <C>
	 * @param certificates
	 * @param filter
	 * 
	 * @return A filtered list of all elements of {@link Collection} matching to
	 *         <code>filter</code>
	 */
	public static <C extends IX509Certificate> List<C> filterCertificates(
			Collection<C> certificates, IX509CertificateFilter filter) {
		return ListTools.collect(filterCertificates(certificates.iterator(), filter));
	}

	/**
	 * An iterator over all elements of {@link Iterator} matching to
	 * <code>filter</code>
	 * 
	 * @param iterator
	 * @param filter
	 * 
	 * @return An iterator over all elements of {@link Iterator} matching to
	 *         <code>filter</code>
	 */
	public static <C extends IX509Certificate> Iterator<C> filterCertificates(
			Iterator<C> iterator, IX509CertificateFilter filter) {
		// A null filter is replaced by AllCertificateFilter.UNIQUE; selectCertificates makes no
		// such substitution.
		if (filter == null) {
			filter = AllCertificateFilter.UNIQUE;
		}
		return new CertificateFilterIterator<C>(iterator, filter);
	}

	public static AuthorityKeyIdentifier getAuthorityKeyIdentifier(
			X509Extension extension) throws IOException {
		ASN1Primitive object = getExtensionValue(extension,
				X509Extensions.AuthorityKeyIdentifier.getId());
		if (object == null) {
			return null;
		}
		return AuthorityKeyIdentifier.getInstance(object);
	}

	protected static BasicConstraints getBasicConstraints(IX509Certificate certificate)
			throws IOException {
		// A null result means the certificate has no basicConstraints; isCA then reports false.
		ASN1Primitive object = getExtensionValue(certificate, BASIC_CONSTRAINTS);
		if (object == null) {
			return null;
		}
		return BasicConstraints.getInstance(object);
	}

	/**
	 * @param principal
	 *            The principal to get the common name from.
	 * 
	 * @return The requested common name.
	 */
	public static String getCommonNameAndOrganization(X500Principal principal) {
		// The common name comes first, with given name plus surname as a fallback, and the
		// organization is appended. For example, CN "Test User" with O "Org" gives "Test User,
		// Org". With neither, the result may be empty.
		String cn = expand("${CN}", principal);
		if (StringTools.isEmpty(cn)) {
			cn = expand("${GIVENNAME} ${SURNAME}", principal);
		}
		String o = expand("${O}", principal);
		if (!StringTools.isEmpty(o)) {
			if (StringTools.isEmpty(cn)) {
				cn = o;
			} else {
				cn = cn + ", " + o;
			}
		}
		return cn;
	}

	public static String getDirectoryString(ASN1Primitive asn1DirectoryString) {
		if (asn1DirectoryString == null) {
			return null;
		}
		if (asn1DirectoryString instanceof DERPrintableString) {
			return ((DERPrintableString) asn1DirectoryString).getString();
		}
		if (asn1DirectoryString instanceof DERT61String) {
			return ((DERT61String) asn1DirectoryString).getString();
		}
		if (asn1DirectoryString instanceof DERUTF8String) {
			return ((DERUTF8String) asn1DirectoryString).getString();
		}
		if (asn1DirectoryString instanceof DERBMPString) {
			return ((DERBMPString) asn1DirectoryString).getString();
		}
		if (asn1DirectoryString instanceof DERUniversalString) {
			return ((DERUniversalString) asn1DirectoryString).getString();
		}
		ASN1PrintableString name = DERPrintableString
				.getInstance(asn1DirectoryString);
		if (name == null) {
			return null;
		}
		return name.getString();
	}

	public static String getEMail(IX509Certificate cert) {
		// The subject's e-mail attribute wins. Otherwise the first non-empty rfc822Name of the
		// subject alternative names is used. The result is never null: "" means none was found,
		// and a decoding error is logged.
		if (cert.getSubjectX500Principal() != null) {
			X500PrincipalInfo info = new X500PrincipalInfo(cert
					.getSubjectX500Principal());
			if (info != null) {
				String result = info.getEMail();
				if (!StringTools.isEmpty(result)) {
					return result;
				}
			}
		}
		try {
			ASN1Primitive object = getExtensionValue(cert,
					X509Extensions.SubjectAlternativeName.getId());
			GeneralNames subjectAltName = GeneralNames.getInstance(object);
			if (subjectAltName == null) {
				return "";
			}
			GeneralName[] names = subjectAltName.getNames();
			if (names == null) {
				return "";
			}
			for (GeneralName name : names) {
				if (name.getTagNo() == GeneralName.rfc822Name) {
					String str = ((DERIA5String) name.getName().toASN1Primitive())
							.getString();
					if (!StringTools.isEmpty(str)) {
						return str;
					}
				}
			}
			return "";
		} catch (IOException e) {
			Log.log(Level.WARNING, e.getLocalizedMessage(), e);
		}
		return "";
	}

	/**
	 * @param certificate
	 * 
	 * @return
	 * @throws IOException
	 */
	public static ExtendedKeyUsage getExtendedKeyUsage(
			IX509PublicKeyCertificate certificate) throws IOException {
		ASN1Primitive keyUse = getExtensionValue(certificate, X509Extensions.ExtendedKeyUsage
				.getId());
		if (keyUse == null) {
			return null;
		} else {
			return ExtendedKeyUsage.getInstance(keyUse);
		}
	}

	public static ASN1Primitive getExtensionValue(X509Extension extension, String oid)
			throws IOException {
		byte[] data = extension.getExtensionValue(oid);
		if (data == null) {
			return null;
		}
		return unwrapExtensionValue(data);
	}

	/**
	 * @param oid
	 * @return The decoded value of the extension <code>oid</code> as a string.
	 * @throws IOException
	 */
	public static String getExtensionValueAsString(X509Extension extension, String oid)
			throws IOException {
		byte[] data = extension.getExtensionValue(oid);
		if (data == null) {
			return null;
		}
		ASN1Primitive object = unwrapExtensionValue(data);
		// This is the toString of the decoded ASN.1 object, not necessarily the plain content of a
		// string type.
		return object.toString();
	}

	/**
	 * @return A label for the information about the issuer.
	 * 
	 */
	public static String getIssuerLabel(IX509Certificate certificate) {
		return getCommonNameAndOrganization(certificate.getIssuerX500Principal());
	}

	public static int getKeyUsage(IX509Certificate certificate) throws IOException {
		ASN1Primitive keyUse = getExtensionValue(certificate, X509Extensions.KeyUsage.getId());
		if (keyUse == null) {
			return 0;
		} else {
			// This returns the BouncyCastle KeyUsage bit mask, so callers test it against the
			// KeyUsage constants. An absent extension and an extension with no bits set both give
			// 0, and callers treat 0 as "all purposes allowed".
			return ASN1BitString.getInstance(keyUse).intValue();
		}
	}

	/**
	 * This returns null when no handler is registered for QC statements, when the handler cannot
	 * report limits, or when reading fails.
	 */
	public static String getMonetaryLimit(IX509Certificate certificate) {
		IX509ExtensionHandler handler = X509ExtensionRegistry.get()
				.lookupExtensionHandler(QC_STATEMENTS);
		if (handler instanceof IQCStatementsHandler) {
			try {
				IQCStatementsHandler qcStatementsHandler = (IQCStatementsHandler) handler;
				return qcStatementsHandler.getMonetaryLimit(certificate);
			} catch (IOException e) {
			}
		}
		return null;
	}

	/**
	 * @return A label for the notAfter Date of this certificate.
	 * 
	 */
	public static String getNotAfterLabel(IX509Certificate certificate) {
		Date date = certificate.getNotAfter();
		if (date == null) {
			return "";
		}
		// The date is formatted in the default locale's date style, without time; a missing date
		// gives "".
		return DateFormat.getDateInstance().format(date);
	}

	/**
	 * @return A label for the notBefore Date of this certificate.
	 * 
	 */
	public static String getNotBeforeLabel(IX509Certificate certificate) {
		Date date = certificate.getNotBefore();
		if (date == null) {
			return "";
		}
		return DateFormat.getDateInstance().format(date);
	}

	protected static List<String> getOcspURLs(AuthorityInformationAccess aia) {
		List<String> ocspUrl = new ArrayList<String>();
		AccessDescription[] accessDescription = aia.getAccessDescriptions();
		for (int i = 0; i < accessDescription.length; i++) {
			if (accessDescription[i].getAccessMethod().equals(
					AccessDescription.id_ad_ocsp)) {
				GeneralName gn = accessDescription[i].getAccessLocation();
				// only URI locations are collected
				if (gn.getTagNo() == 6) {
					ocspUrl.add(((DERIA5String) gn.getName()).getString());
				}
			}
		}
		return ocspUrl;
	}

	/**
	 * A list of URLs for OCSP requests.
	 * 
	 * @param certificate
	 * 
	 * @return A list of URLs for OCSP requests.
	 * @throws IOException
	 */
	public static List<String> getOcspURLs(IX509Certificate certificate)
			throws IOException {
		ASN1Primitive object = getExtensionValue(certificate, AUTHORITY_INFO_ACCESS);
		// This returns null when the certificate has no authority information access extension,
		// but an empty list when the extension exists without an OCSP URI.
		if (object == null) {
			return null;
		}
		AuthorityInformationAccess aia = AuthorityInformationAccess.getInstance(object);
		return getOcspURLs(aia);
	}

	public static ASN1Sequence getQCStatements(IX509Certificate certificate)
			throws IOException {
		// This is null when the extension is absent; a value that is not a SEQUENCE throws
		// ClassCastException.
		return (ASN1Sequence) getExtensionValue(certificate, QC_STATEMENTS);
	}

	/**
	 * @return A label for restrictions enforced by this certificate.
	 * 
	 */
	public static String getRestrictionLabel(IX509PublicKeyCertificate certificate) {
		List<IX509Attribute> attrs = Arrays.asList(certificate.getX509Attributes());
		StringBuffer buffer = new StringBuffer();
		// Each attribute becomes a "label: value" line ended by the platform line separator, and
		// the monetary limit is appended last as its own line. The result is "" when there is
		// nothing to show.
		for (IX509Attribute attr : attrs) {
			buffer.append(attr.getLabel());
			buffer.append(": ");
			buffer.append(attr.getStringValue());
			buffer.append(System.getProperty("line.separator"));
		}
		String monetaryLimit = CertificateTools.getMonetaryLimit(certificate);
		if (!StringTools.isEmpty(monetaryLimit)) {
			buffer.append(monetaryLimit);
			buffer.append(System.getProperty("line.separator"));
		}

		return buffer.toString();
	}

	/**
	 * @return The serial number in decimal notation
	 */
	public static String getSerialNumber(IX509Certificate certificate) {
		// The serial is given in decimal via BigInteger.toString, and "" when there is none.
		if (certificate.getSerialNumber() == null) {
			return "";
		}
		return certificate.getSerialNumber().toString();
	}

	public static byte[] getSubjectKeyIdentifier(X509Extension extension)
			throws IOException {
		ASN1Primitive derObject = getExtensionValue(extension,
				X509Extensions.SubjectKeyIdentifier.getId());
		if (derObject == null) {
			return null;
		}
		SubjectKeyIdentifier skiExt = SubjectKeyIdentifier.getInstance(derObject);
		return skiExt.getKeyIdentifier();
	}

	/**
	 * @return A label for the subject information in this certificate.
	 * 
	 */
	public static String getSubjectLabel(IX509Certificate certificate) {
		if (certificate instanceof IX509PublicKeyCertificate) {
			return getCommonNameAndOrganization(certificate.getSubjectX500Principal());
		}
		if (certificate instanceof IX509AttributeCertificate) {
			// For attribute certificates the holder's subject name is used. Failing that, the
			// label is "serial / issuer label", and "unknown" when the holder names neither. Other
			// certificate kinds give "".
			IX509CertificateReference holder = ((IX509AttributeCertificate) certificate)
					.getSubject();
			if (holder != null) {
				X500Principal principal = holder.getSubjectX500Principal();
				if (principal != null) {
					return getCommonNameAndOrganization(principal);
				}
				principal = holder.getIssuerX500Principal();
				if (principal != null) {
					String cn = getCommonNameAndOrganization(principal);
					return holder.getSerialNumber() + " / " + cn;
				}
			}
			return "unknown";
		}
		return "";
	}

	public static String getUsageLabel(IX509PublicKeyCertificate certificate) {
		return certificate.getCertificateUsage().getLabel();

	}

	/**
	 * Retrieve the {@link ValidityModel} of <code>extension</code>.
	 * <p>
	 * If the certificate does not comprise a corresponding extension, null will
	 * be returned.
	 * <p>
	 * 
	 * @param extension
	 * @return The {@link ValidityModel}.
	 * @throws IOException
	 */
	public static ValidityModel getValidityModel(X509Extension extension)
			throws IOException {
		// A null result means the extension is absent.
		ASN1Primitive object = getExtensionValue(extension, "1.3.6.1.4.1.8301.3.5");
		if (object == null) {
			return null;
		}
		return ValidityModel.FACTORY.createTyped(WrappedASN1Object.create(object));
	}

	/**
	 * @param certificate
	 * 
	 * @return
	 * @throws IOException
	 */
	public static boolean isCA(IX509Certificate certificate) throws IOException {
		BasicConstraints bc = getBasicConstraints(certificate);
		if (bc == null) {
			return false;
		} else {
			return bc.isCA();
		}
	}

	/**
	 * Check if the extension identified by <code>oid</code> is marked as critical in
	 * the certificate <code>extension</code>.
	 * 
	 * 
	 * @param extension
	 * @param oid
	 * @return True, if the extension identified by <code>oid</code> is marked as
	 *         critical in the certificate <code>extension</code>.
	 */
	public static boolean isCriticalExtension(X509Extension extension, String oid) {
		// True only when the extension is present and also listed among the critical OIDs.
		byte[] value = extension.getExtensionValue(oid);
		if (value == null) {
			return false;
		}
		Set<String> set = extension.getCriticalExtensionOIDs();
		if (set == null) {
			return false;
		}
		return set.contains(oid);
	}

	/**
	 * True if this certificate is associated with a CA. This includes
	 * certificates for CA services (OCSP signing).
	 * 
	 * @param certificate
	 * 
	 * @return True if this certificate is associated with a CA.
	 * @throws IOException
	 */
	public static boolean isEndCA(IX509Certificate certificate) throws IOException {
		// attribute certificates are never CA certificates
		if (certificate instanceof IX509AttributeCertificate) {
			return false;
		}
		// The order of checks matters: basicConstraints CA wins first. After that, a certificate
		// without key usage counts as CA-related, then one with certificate or CRL signing bits,
		// and last one whose extended key usage includes OCSP signing.
		if (isCA(certificate)) {
			return true;
		}
		int keyUse = CertificateTools.getKeyUsage(certificate);
		// if keyuse is null all key purposes are allowed
		if (keyUse == 0) {
			return true;
		}
		if ((keyUse & (KeyUsage.keyCertSign | KeyUsage.cRLSign)) != 0) {
			return true;
		}
		try {
			ASN1Primitive object = getExtensionValue(certificate, X509Extensions.ExtendedKeyUsage
					.getId());
			if (object != null) {
				ExtendedKeyUsage usage = ExtendedKeyUsage.getInstance(object);
				if (usage.hasKeyPurposeId(KeyPurposeId.id_kp_OCSPSigning)) {
					return true;
				}
			}
		} catch (IOException e) {
			return false;
		}
		return false;
	}

	/**
	 * True if this certificate can be used by end users. This should exclude
	 * certificates associated with CA's also (ocsp, timestamping...)
	 * 
	 * @param certificate
	 * 
	 * @return True if this certificate can be used by end users. This should exclude
	 *         certificates associated with CA's also (ocsp, timestamping...)
	 * @throws IOException
	 */
	public static boolean isEndUserCertificate(IX509Certificate certificate)
			throws IOException {
		// attribute certificates are always treated as end user certificates
		if (certificate instanceof IX509AttributeCertificate) {
			return true;
		}
		if (CertificateTools.isCA(certificate)) {
			return false;
		}
		int keyUse = CertificateTools.getKeyUsage(certificate);
		// if keyuse is null all key purposes are allowed
		if (keyUse == 0) {
			return true;
		}
		// digitalSignature is tested before the CA bits, so a key with both digitalSignature and
		// keyCertSign still counts as an end user key.
		if ((keyUse & KeyUsage.digitalSignature) != 0) {
			return true;
		}
		if ((keyUse & (KeyUsage.keyCertSign | KeyUsage.cRLSign)) != 0) {
			return false;
		}
		try {
			ASN1Primitive object = getExtensionValue(certificate, X509Extensions.ExtendedKeyUsage
					.getId());
			if (object == null) {
				return true;
			} else {
				ExtendedKeyUsage eku = ExtendedKeyUsage.getInstance(object);
				if (eku.hasKeyPurposeId(KeyPurposeId.id_kp_timeStamping)
						|| eku.hasKeyPurposeId(KeyPurposeId.id_kp_OCSPSigning)) {
					return false;
				}
				return true;
			}
		} catch (IOException e) {
			// A failure to decode the extended key usage leaves the certificate classed as an end
			// user certificate.
			return true;
		}
	}

	/**
	 * True if this certificate can be used for key purpose authentication (client
	 * or server authentication).
	 * 
	 * @return True if this certificate can be used for key purpose authentication
	 *         (client or server authentication).
	 * @throws IOException
	 */
	public static boolean isKeyPurposeAuthentication(IX509PublicKeyCertificate certificate)
			throws IOException {
		ExtendedKeyUsage keyUse = getExtendedKeyUsage(certificate);
		if (keyUse == null) {
			return false;
		}
		if (keyUse.hasKeyPurposeId(KeyPurposeId.id_kp_clientAuth)
				|| keyUse.hasKeyPurposeId(KeyPurposeId.id_kp_serverAuth)) {
			return true;
		}
		return false;
	}

	/**
	 * Stateless check if keyUsage marks a key for encryption.
	 * 
	 * @param keyUsage
	 * @return
	 */
	private static boolean isKeyPurposeEncryption(int keyUsage) {
		// Any one of keyEncipherment, encipherOnly or keyAgreement qualifies; dataEncipherment
		// alone is not counted here.
		if ((keyUsage & (KeyUsage.keyEncipherment | KeyUsage.encipherOnly | KeyUsage.keyAgreement)) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * True if this certificate can be used for key purpose encryption (decryption of
	 * symmetric keys, shared secrets, ...)
	 * 
	 * @return True if this certificate can be used for key purpose encryption
	 *         (decryption of symmetric keys, shared secrets, ...)
	 * @throws IOException
	 */
	public static boolean isKeyPurposeEncryption(IX509PublicKeyCertificate certificate)
			throws IOException {
		int keyUse = getKeyUsage(certificate);
		return isKeyPurposeEncryption(keyUse);
	}

	/**
	 * True if this certificate can be used for key purpose encryption (decryption of
	 * symmetric keys, shared secrets, ...) or if the key has no defined key purpose.
	 * 
	 * 
	 * @return True if this certificate can be used for key purpose encryption
	 *         (decryption of symmetric keys, shared secrets, ...) or if the key has
	 *         no defined key purpose.
	 * @throws IOException
	 */
	public static boolean isKeyPurposeEncryptionOrAny(IX509PublicKeyCertificate certificate)
			throws IOException {
		int keyUse = CertificateTools.getKeyUsage(certificate);
		// A zero mask covers both an absent KeyUsage extension and one without bits, and either
		// counts as "any purpose".
		if (keyUse == 0) {
			return true;
		}
		return isKeyPurposeEncryption(keyUse);
	}

	/**
	 * @param certificate
	 * 
	 * @return
	 */
	public static boolean isSelfSigned(IX509Certificate certificate) {
		// The decision rests on subject and issuer name equality alone; no signature is checked.
		// Certificates that are not public key certificates always give false.
		if (!(certificate instanceof IX509PublicKeyCertificate)) {
			return false;
		}
		return certificate.getSubjectX500Principal().equals(
				certificate.getIssuerX500Principal());
	}

	public static X500Principal parsePrincipal(de.obvara.asn1.common.GeneralName name)
			throws IOException {
		// Only directory names and one otherName type yield a principal; every other form returns
		// null and is skipped by parsePrincipals.
		if (name.isDirectoryName()) {
			byte[] encoded = name.getDirectoryName().getRDNSequence().getEncoded();
			return new X500Principal(encoded);
		}
		if (name.isOtherName()) {
			OtherName otherName = name.getOtherName();
			String otherID = otherName.getTypeId();
			if (otherID.equals("0.2.262.1.10.3.0")) {
				return new X500Principal(otherName.getValue().toASN1Primitive().getEncoded(ASN1Encoding.DER));
			}
			return null;
		}
		return null;
	}

	public static X500Principal parsePrincipal(de.obvara.asn1.common.GeneralNames names)
			throws IOException {
		X500Principal[] result = parsePrincipals(names);
		if ((result == null) || (result.length == 0)) {
			return null;
		}
		// Only the first principal is returned, and null when the names yield none.
		return result[0];
	}

	/**
	 * Parse an X509 name from a GeneralName parameter structure..
	 * <p>
	 * We currently handle directoryNames and otherNames of type
	 * 0.2.262.1.10.3.0 only.
	 * 
	 * @param name
	 * @return The Names taken from <code>names</code>.
	 * @throws IOException
	 */
	public static X500Principal parsePrincipal(GeneralName name) throws IOException {
		if (name.getTagNo() == GeneralName.directoryName) {
			ASN1Primitive object = name.getName().toASN1Primitive();
			byte[] encoded = object.getEncoded();
			return new X500Principal(encoded);
		}
		if (name.getTagNo() == GeneralName.otherName) {
			// An OtherName is a SEQUENCE of a type id and an explicitly tagged value. Element 1 is
			// unwrapped from its tag and its inner DER encoding becomes the principal.
			ASN1Sequence seq = ASN1Sequence.getInstance(name.getName().toASN1Primitive());
			String otherID = ASN1ObjectIdentifier.getInstance(seq.getObjectAt(0))
					.getId();
			if (otherID.equals("0.2.262.1.10.3.0")) {
				ASN1TaggedObject seq1 = ASN1TaggedObject.getInstance(seq.getObjectAt(1));
				return new X500Principal(seq1.getBaseObject().toASN1Primitive().getEncoded(ASN1Encoding.DER));
			}
			return null;
		}
		return null;
	}

	public static X500Principal[] parsePrincipals(de.obvara.asn1.common.GeneralNames names)
			throws IOException {
		List<X500Principal> result = new ArrayList<X500Principal>();
		de.obvara.asn1.common.GeneralName[] name = names.getNames();
		for (int i = 0; i < name.length; i++) {
			X500Principal principal = parsePrincipal(name[i]);
			if (principal != null) {
				result.add(principal);
			}
		}
		// Unsupported names are left out, so the array may be shorter than names, or empty.
		return result.toArray(new X500Principal[result.size()]);
	}

	/**
	 * Parse all {@link X500Principal}s from a {@link GeneralNames} parameter structure.
	 * <p>
	 * 
	 * @param names
	 * @return All {@link X500Principal}s from a {@link GeneralNames} parameter
	 *         structure
	 * @throws IOException
	 */
	public static X500Principal[] parsePrincipals(GeneralNames names) throws IOException {
		List<X500Principal> result = new ArrayList<X500Principal>();
		GeneralName[] name = names.getNames();
		for (int i = 0; i < name.length; i++) {
			X500Principal principal = parsePrincipal(name[i]);
			if (principal != null) {
				result.add(principal);
			}
		}
		return result.toArray(new X500Principal[result.size()]);
	}

	/**
	 * Parse certificate uniqueID to binary form.
	 * 
	 * @param idData
	 * @return The boolean array representing the bit sequence represented in
	 *         <code>idData</code>.
	 */
	public static boolean[] parseUniqueId(WrappedASN1BitString idData) {
		if (idData == null) {
			return null;
		}
		byte[] data = idData.getBytes();
		// The bit count is all bits minus the unused pad bits of the last byte; for example, 2
		// bytes with 3 pad bits give 13 entries.
		boolean[] result = new boolean[data.length * 8 - idData.getPadBits()];

		for (int i = 0; i != result.length; i++) {
			// Bits are read most significant first: bit i comes from byte i / 8 under mask 0x80
			// >>> (i % 8), so i = 9 tests byte 1 with mask 0x40.
			result[i] = (data[i / 8] & (0x80 >>> (i % 8))) != 0;
		}

		return result;
	}

	/**
	 * An iterator over all certificates matching <code>filter</code> of
	 * <code>pCollection</code>.
	 * <p>
	 * 
	 * @param filter
	 * @param pCollection
	 * @return An iterator over all certificates matching <code>filter</code> of
	 *         <code>pCollection</code>.
	 */
	public static Iterator<IX509Certificate> selectCertificates(
			IX509CertificateFilter filter,
			Collection<? extends IX509Certificate> pCollection) {
		// The filter is passed as is; there is no null replacement here.
		return new CertificateFilterIterator<IX509Certificate>((Iterator<IX509Certificate>) pCollection.iterator(),
				filter);
	}

	/**
	 * Sort <code>source</code> such that issuer certificates will follow the
	 * certificates they certify.
	 * <p>
	 * 
	 * @param source
	 * @return Sort <code>source</code> such that issuer certificates will follow
	 *         the certificates they certify.
	 */
	public static List<IX509PublicKeyCertificate> sortCertificates(
			Collection<IX509PublicKeyCertificate> source) {
		ArrayList<IX509PublicKeyCertificate> dest = new ArrayList<IX509PublicKeyCertificate>(
				source.size());
		// This is a single insertion pass, so the result depends on input order. Each certificate
		// goes right after the first placed certificate it issued, or right before the first
		// placed certificate that issued it; otherwise it is appended. For example, [intermediate,
		// leaf, root] gives [leaf, intermediate, root].
		for (IX509PublicKeyCertificate sourceCert : source) {
			boolean placed = false;
			for (int i = 0; i < dest.size(); i++) {
				IX509PublicKeyCertificate destCert = dest.get(i);
				if (sourceCert.getSubjectX500Principal().equals(
						destCert.getIssuerX500Principal())) {
					placed = true;
					dest.add(i + 1, sourceCert);
					break;
				}
				if (sourceCert.getIssuerX500Principal().equals(
						destCert.getSubjectX500Principal())) {
					placed = true;
					dest.add(i, sourceCert);
					break;
				}
			}
			if (!placed) {
				dest.add(sourceCert);
			}
		}
		return dest;
	}

	/**
	 * Translate objects array to JDK counterparts.
	 * 
	 * @param certificates
	 */
	public static X509Certificate[] toJDKCerts(IX509PublicKeyCertificate[] certificates)
			throws CertificateException {
		// A null array gives null; otherwise conversion is element by element and any
		// CertificateException stops the whole call.
		if (certificates == null) {
			return null;
		}
		X509Certificate[] jdkCerts = new X509Certificate[certificates.length];
		for (int i = 0; i < jdkCerts.length; i++) {
			jdkCerts[i] = certificates[i].toJavaCertificate();
		}
		return jdkCerts;
	}

	/**
	 * Return an appropriate string representation for <code>name</code>.
	 * 
	 * @param name
	 * @return An appropriate string representation for <code>name</code>.
	 */
	public static String toString(de.obvara.asn1.common.GeneralName name) {
		if (name == null) {
			return null;
		}
		// The wrapper is re-encoded and parsed through BouncyCastle so that both name types share
		// one formatting path.
		return toString(GeneralName.getInstance(name.toASN1Primitive()));
	}

	/**
	 * Return an appropriate string representation for <code>name</code>.
	 * 
	 * @param name
	 * @return An appropriate string representation for <code>name</code>.
	 */
	public static String toString(GeneralName name) {
		if (name == null) {
			return null;
		}
		ASN1Primitive nameObject = name.getName().toASN1Primitive();
		switch (name.getTagNo()) {
		case GeneralName.dNSName: {
			return ((DERIA5String) nameObject).getString();
		}
		case GeneralName.directoryName: {
			return new X500Principal(getDEREncoded(nameObject)).toString();
		}
		case GeneralName.ediPartyName: {
			EDIPartyName ediPartyName;
			ediPartyName = (EDIPartyName) EDIPartyName.FACTORY
					.create(nameObject);
			StringBuilder result = new StringBuilder();
			// With a name assigner the text is "assigner / party"; without one it is only the
			// party name.
			if (ediPartyName.getNameAssigner() != null) {
				result.append(ediPartyName.getNameAssigner().getString()).append(" / ");
			}
			result.append(ediPartyName.getPartyName().getString());
			return result.toString();
		}
		case GeneralName.iPAddress: {
			// The octets are written as decimal numbers joined by dots.
			int[] ip = DERTools.toIntArray((DEROctetString) nameObject);
			StringBuilder result = new StringBuilder();
			for (int i = 0; i < ip.length; i++) {
				result.append(ip[i]);
				if (i < ip.length - 1) {
					result.append(".");
				}
			}
			return result.toString();
		}
		case GeneralName.otherName: {
			ASN1Sequence seq = ASN1Sequence.getInstance(name.getName().toASN1Primitive());
			String otherID = ASN1ObjectIdentifier.getInstance(seq.getObjectAt(0))
					.getId();
			if (otherID.equals("0.2.262.1.10.3.0")) {
				ASN1TaggedObject seq1 = ASN1TaggedObject.getInstance(seq.getObjectAt(1));
				return new X500Principal(getDEREncoded(seq1.getBaseObject())).toString();
			}
			break;
		}
		case GeneralName.registeredID: {
			return ((ASN1ObjectIdentifier) nameObject).getId();
		}
		case GeneralName.rfc822Name: {
			return ((DERIA5String) nameObject).getString();
		}
		case GeneralName.uniformResourceIdentifier: {
			return ((DERIA5String) nameObject).getString();
		}
		default: {
			break;
		}

		}
		// otherNames of any other type id and unknown tags fall through to "#" followed by the hex
		// of their DER encoding.
		return "#" + HexTools.bytesToHexString(getDEREncoded(nameObject));
	}

	/**
	 * Decodes and unwraps a X509 extension value.
	 * 
	 * @param data
	 * @return A decoded extension value.
	 * @throws IOException
	 * 
	 */
	public static ASN1Primitive unwrapExtensionValue(byte[] data) throws IOException {
		// The JDK returns an extension value as the DER encoding of an OCTET STRING that wraps the
		// extension's own DER value, so two passes are needed: the first reads the outer OCTET
		// STRING, the second parses its octets into the real structure. Input that does not start
		// with an OCTET STRING fails the cast with a ClassCastException, not an IOException.
		ASN1InputStream in = new ASN1InputStream(data);
		ASN1OctetString o = (ASN1OctetString) in.readObject();
		byte[] value = o.getOctets();
		in = new ASN1InputStream(value);
		return in.readObject();
	}

	/**
	 * Translate an object from JDK side to local wrapper representation.
	 * <p>
	 * 
	 * @param certificate
	 * @return A wrapped version of <code>certificate</code>.
	 */
	public static IX509PublicKeyCertificate wrapJDKCert(X509Certificate certificate) {
		if (certificate == null) {
			return null;
		}
		return X509CertificateFactory.get().createPublicKeyCertificate(certificate);
	}

	/**
	 * Translate objects array from JDK side to local wrapper representation.
	 * <p>
	 * 
	 * @param certificates
	 */
	public static IX509PublicKeyCertificate[] wrapJDKCerts(
			X509Certificate[] certificates) {
		// A null array gives null; otherwise the result has the same length, with a null entry for
		// each null input element.
		if (certificates == null) {
			return null;
		}
		IX509PublicKeyCertificate[] obvaraCerts = new IX509PublicKeyCertificate[certificates.length];
		for (int i = 0; i < obvaraCerts.length; i++) {
			obvaraCerts[i] = wrapJDKCert(certificates[i]);
		}
		return obvaraCerts;
	}

	/**
	 * Wrap a certificate revocation list from JDK side to local wrapper
	 * representation.
	 * <p>
	 * 
	 * @param crl
	 */
	public static IX509CRL wrapJDKCRL(X509CRL crl) {
		if (crl == null) {
			return null;
		}
		return X509CertificateFactory.get().createCRL(crl);
	}

	/**
	 * Wrap (if necessary) a collection of X509 related objects from JDK side to local
	 * wrapper representation.
	 * <p>
	 * 
	 * @param collection
	 * @return A collection of wrapped X509 related objects
	 */
	public static Collection wrapJDKObjects(Collection collection) {
		if (collection == null) {
			return null;
		}
		// The result is a HashSet, so entries equal under equals collapse and input order is lost.
		// Objects that are neither certificates nor CRLs are dropped.
		Set<Object> result = new HashSet<Object>();
		Iterator it = collection.iterator();
		while (it.hasNext()) {
			Object each = it.next();
			if (each instanceof X509Certificate) {
				result.add(wrapJDKCert((X509Certificate) each));
			} else if (each instanceof X509CRL) {
				result.add(wrapJDKCRL((X509CRL) each));
			}
		}
		return result;
	}

	/**
	 * The DER encoding of object, null when it cannot be encoded.
	 */
	private static byte[] getDEREncoded(ASN1Encodable object) {
		try {
			return object.toASN1Primitive().getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The argument with the attribute certificates of a signer.
	 */
	static private final String ARG_ATTRIBUTECERTIFICATES = "attributeCertificates"; //$NON-NLS-1$

	/**
	 * An identifier of the certificate: the hex SHA-256 fingerprint of its encoding.
	 */
	public static String getUniqueIdentifier(IX509Certificate certificate) {
		try {
			return Hex.toHexString(MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded()));
		} catch (CertificateEncodingException | NoSuchAlgorithmException e) {
			// no encoding: issuer and serial still identify the certificate
			return certificate.getIssuerX500Principal() + "#" + certificate.getSerialNumber();
		}
	}

	/**
	 * The attribute certificates given in args ("attributeCertificates") that belong to the
	 * holder certificate (their holder names its issuer and serial number, or its subject); all
	 * given ones if certificate is null.
	 */
	public static Set<IX509AttributeCertificate> getAttributeCertificates(IX509PublicKeyCertificate certificate,
			IArgs args) {
		Set<IX509AttributeCertificate> result = new LinkedHashSet<IX509AttributeCertificate>();
		Object value = args == null ? null : args.get(ARG_ATTRIBUTECERTIFICATES);
		if (!(value instanceof Collection)) {
			return result;
		}
		for (Object element : (Collection<?>) value) {
			if (element instanceof IX509AttributeCertificate
					&& (certificate == null || isHolder((IX509AttributeCertificate) element, certificate))) {
				result.add((IX509AttributeCertificate) element);
			}
		}
		return result;
	}

	/**
	 * The policy information of the certificate for the policy oid; null if it does not name it.
	 */
	public static PolicyInformation getPolicy(IX509Certificate certificate, ASN1ObjectIdentifier oid)
			throws IOException {
		ASN1Primitive value = getExtensionValue(certificate, Extension.certificatePolicies.getId());
		if (value == null) {
			return null;
		}
		return CertificatePolicies.getInstance(value).getPolicyInformation(oid);
	}

	/**
	 * True if the certificate names the policy oid in its certificate policies.
	 */
	public static boolean hasPolicy(IX509Certificate certificate, ASN1ObjectIdentifier oid) throws IOException {
		return getPolicy(certificate, oid) != null;
	}

	/**
	 * True if the attribute certificate's holder is the certificate (by issuer and serial
	 * number, else by name).
	 */
	static protected boolean isHolder(IX509AttributeCertificate attributeCertificate, IX509PublicKeyCertificate certificate) {
		try {
			Holder holder = org.bouncycastle.asn1.x509.AttributeCertificate.getInstance(attributeCertificate.getEncoded())
					.getAcinfo().getHolder();
			if (holder.getBaseCertificateID() != null) {
				return certificate.getSerialNumber().equals(holder.getBaseCertificateID().getSerial().getValue())
						&& certificate.getIssuerX500Principal().equals(parsePrincipal(holder.getBaseCertificateID().getIssuer()));
			}
			return holder.getEntityName() != null
					&& certificate.getSubjectX500Principal().equals(parsePrincipal(holder.getEntityName()));
		} catch (IOException | CertificateEncodingException e) {
			return false;
		}
	}

	/**
	 * The first X.500 name of the general names (see {@link #parsePrincipal(GeneralName)}); null
	 * if there is none.
	 */
	public static X500Principal parsePrincipal(GeneralNames names) throws IOException {
		X500Principal[] result = parsePrincipals(names);
		return result == null || result.length == 0 ? null : result[0];
	}

	/**
	 * The BouncyCastle holders of the certificates (e.g. a chain for an OCSP request); null gives
	 * null.
	 */
	public static X509CertificateHolder[] toCertificateHolders(IX509PublicKeyCertificate[] certificates)
			throws CertificateEncodingException, IOException {
		if (certificates == null) {
			return null;
		}
		X509CertificateHolder[] result = new X509CertificateHolder[certificates.length];
		for (int i = 0; i < certificates.length; i++) {
			result[i] = new X509CertificateHolder(certificates[i].getEncoded());
		}
		return result;
	}

	/**
	 * The JCA certificates of the public key certificates; null gives null.
	 */
	public static X509Certificate[] toJavaCerts(IX509Certificate[] certificates) throws CertificateException {
		if (certificates == null) {
			return null;
		}
		X509Certificate[] result = new X509Certificate[certificates.length];
		for (int i = 0; i < certificates.length; i++) {
			if (certificates[i] instanceof IX509PublicKeyCertificate) {
				result[i] = ((IX509PublicKeyCertificate) certificates[i]).toJavaCertificate();
			} else if (certificates[i] != null) {
				throw new CertificateException("not a public key certificate: " + certificates[i]);
			}
		}
		return result;
	}

	public static IX509PublicKeyCertificate wrapJavaCert(X509Certificate certificate) {
		return wrapJDKCert(certificate);
	}

	public static IX509PublicKeyCertificate[] wrapJavaCerts(X509Certificate[] certificates) {
		return wrapJDKCerts(certificates);
	}
}
