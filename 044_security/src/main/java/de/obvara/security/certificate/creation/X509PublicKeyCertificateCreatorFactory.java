/*
 * Builds an X509PublicKeyCertificateCreator from named arguments. Name, validity and digest values
 * are copied straight across. The key usage, extended key usage and basic constraints extensions
 * come either from a list of type keywords or, when no types are given, from explicit arguments.
 * The key pair and signer arguments are passed through unchanged and may be absent.
 */
package de.obvara.security.certificate.creation;

import de.obvara.security.extension.common.X509ExtensionBasicConstraints;
import de.obvara.security.extension.common.X509ExtensionExtendedKeyUsage;
import de.obvara.security.extension.common.X509ExtensionKeyUsage;
import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.x509.KeyPurposeId;

public class X509PublicKeyCertificateCreatorFactory extends CommonInstantiatingFactory<X509PublicKeyCertificateCreator> {

	public static final String ARG_COUNTRY = "country";

	public static final String ARG_EMAIL = "email";

	public static final String ARG_KEYPAIR = "keyPair";

	public static final String ARG_LOCATION = "location";

	public static final String ARG_COMMONNAME = "commonName";

	public static final String ARG_GIVENNAME = "givenName";

	public static final String ARG_SURNAME = "surname";

	public static final String ARG_PSEUDONYM = "pseudonym";

	public static final String ARG_ORGANIZATION = "organization";

	public static final String ARG_ORGANIZATIONAL_UNIT = "organizationalUnit";

	public static final String ARG_STATE = "state";

	public static final String ARG_VALID_FROM = "validFrom";

	public static final String ARG_VALID_TO = "validTo";

	public static final String ARG_DIGESTER = "digester";

	public static final String ARG_KEY_USAGE = "keyUsage";

	public static final String ARG_EXTENDED_KEY_USAGE = "extendedKeyUsage";

	public static final String ARG_EXTENDED_KEY_USAGE_CRITICAL = "extendedKeyUsageCritical";

	/**
	 * if <code>true</code> set basicConstraints for ca.
	 */
	public static final String ARG_CA = "ca";

	public static final String ARG_CERTIFICATE_SIGNER = "certificateSigner";

	/**
	 * The value is a list of keywords. When it holds any entry, the keyUsage, extendedKeyUsage,
	 * extendedKeyUsageCritical and ca arguments are ignored.
	 */
	public static final String ARG_TYPE = "type";

	@Override
	protected X509PublicKeyCertificateCreator basicCreateInstance(IArgs args) throws ObjectCreationException {
		X509PublicKeyCertificateCreator creator = new X509PublicKeyCertificateCreator();
		// Missing string and date arguments become null, which the creator later treats as absent
		// name parts or as default validity dates.
		creator.setCountry(ArgTools.getString(args, ARG_COUNTRY, null));
		creator.setLocation(ArgTools.getString(args, ARG_LOCATION, null));
		creator.setName(ArgTools.getString(args, ARG_COMMONNAME, null));
		creator.setGivenName(ArgTools.getString(args, ARG_GIVENNAME, null));
		creator.setSurname(ArgTools.getString(args, ARG_SURNAME, null));
		creator.setPseudonym(ArgTools.getString(args, ARG_PSEUDONYM, null));
		creator.setOrganization(ArgTools.getString(args, ARG_ORGANIZATION, null));
		creator.setOrganizationalUnit(ArgTools.getString(args, ARG_ORGANIZATIONAL_UNIT, null));
		creator.setState(ArgTools.getString(args, ARG_STATE, null));
		creator.setEmail(ArgTools.getString(args, ARG_EMAIL, null));
		creator.setValidFrom(ArgTools.getDate(args, ARG_VALID_FROM, null));
		creator.setValidTo(ArgTools.getDate(args, ARG_VALID_TO, null));
		creator.setDigestAlgorithmName(ArgTools.getString(args, ARG_DIGESTER, "SHA-256"));

		int keyUsage = 0;
		boolean ca = false;
		List<String> extKeyUsage = new ArrayList<String>();
		boolean extKeyUsageCritical = false;

		// Each recognised keyword ORs its key usage bits into keyUsage and appends extended key
		// usage OIDs. Unknown keywords are skipped, and a keyword listed twice appends its OIDs
		// twice. For example, sslServer plus crypt gives 0x28 | 0x30 = 0x38 with serverAuth as the
		// only, non-critical purpose; digitalSignature plus tsa gives 0x80 with three purposes in
		// a critical extension.
		List<String> types = ArgTools.getList(args, ARG_TYPE, null);
		if (types != null && !types.isEmpty()) {
			for (String type : types) {

				// A null element in the list makes the string switch throw NullPointerException.
				switch (type) {
				case "sslServer":
					// keyEncipherment | keyAgreement
					keyUsage |= 0x28;
					extKeyUsage.add(KeyPurposeId.id_kp_serverAuth.getId());
					break;

				case "digitalSignature":
					// digitalSignature
					keyUsage |= 0x80;
					extKeyUsage.add(KeyPurposeId.id_kp_clientAuth.getId());
					extKeyUsage.add(KeyPurposeId.id_kp_emailProtection.getId());
					break;

				case "tsa":
					// digitalSignature
					keyUsage |= 0x80;
					extKeyUsage.add(KeyPurposeId.id_kp_timeStamping.getId());
					extKeyUsageCritical = true;
					break;

				case "crypt":
					// keyEncipherment | dataEncipherment
					keyUsage |= 0x30;
					break;

				case "ca":
					// keyCertSign | cRLSign
					keyUsage |= 0x06;
					ca = true;
					break;

				}

			}
		} else {
			// default: digitalSignature | dataEncipherment
			keyUsage = ArgTools.getInt(args, ARG_KEY_USAGE, 0x90);
			// Taken as given without checking element types. Null or an empty list means no
			// extended key usage extension is added.
			extKeyUsage = (List<String>) args.get(ARG_EXTENDED_KEY_USAGE);
			ca = ArgTools.getBool(args, ARG_CA, false);
			extKeyUsageCritical = ArgTools.getBool(args, ARG_EXTENDED_KEY_USAGE_CRITICAL, false);
		}

		// A key usage of zero, from a type list holding only unknown keywords or from an explicit
		// 0, adds no key usage extension. Extensions are always added in the order key usage,
		// extended key usage, basic constraints.
		if (keyUsage != 0) {
			creator.addExtension(new X509ExtensionKeyUsage(keyUsage));
		}
		if (extKeyUsage != null && !extKeyUsage.isEmpty()) {
			X509ExtensionExtendedKeyUsage eku = new X509ExtensionExtendedKeyUsage(extKeyUsage);
			eku.setCritical(extKeyUsageCritical);
			creator.addExtension(eku);
		}
		if (ca) {
			creator.addExtension(new X509ExtensionBasicConstraints(true));
		}
		// May be null. The creator then creates an RSA key pair.
		creator.setKeyPair((KeyPair) args.get(ARG_KEYPAIR));
		creator.setSigner((ICertificateSigner) args.get(ARG_CERTIFICATE_SIGNER));

		return creator;
	}

	public Class<X509PublicKeyCertificateCreator> getResultType() {
		return X509PublicKeyCertificateCreator.class;
	}
}
