/*
 * Reads the PKCS#15 structure of a smart card and turns it into certificate, private-key and PIN
 * descriptions for the rest of the program. getPkcs15 keeps one analysis per card as a card
 * attribute, or keeps the exception from a failed analysis. initialize selects the PKCS#15 DF,
 * parses the object directory file and the token info, and loads the five object directories into
 * fields. initializeCertificates then sorts certificate objects into trusted, CA and cardholder
 * lists, linking each cardholder certificate to the private key with the same identifier.
 * createPinInfo builds PIN and PUK entries while this runs, so the order of the steps in
 * initialize matters.
 */
package de.obvara.security.smartcard.product.pkcs15;

import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.certificate.filter.ICertificateUsageFilter;
import de.obvara.security.smartcard.app.filesystem.CardFileInfo;
import de.obvara.security.smartcard.app.filesystem.CardFileName;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.CardFileTools;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.common.CommonPinCodec;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.common.PinCodecAscii;
import de.obvara.security.smartcard.common.PinCodecBcd;
import de.obvara.security.smartcard.common.PinCodecFormat2;
import de.obvara.security.smartcard.model.CardCertificateInfo;
import de.obvara.security.smartcard.model.ICardCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.PinInfo;
import de.obvara.security.smartcard.model.PrivateKeyInfo;
import de.obvara.security.smartcard.model.ResetPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.ASN1Tools;
import de.obvara.security.smartcard.pkcs15.AuthenticationObject;
import de.obvara.security.smartcard.pkcs15.CertificateObject;
import de.obvara.security.smartcard.pkcs15.Identifier;
import de.obvara.security.smartcard.pkcs15.KeyUsageFlags;
import de.obvara.security.smartcard.pkcs15.ObjectDirectory;
import de.obvara.security.smartcard.pkcs15.ObjectDirectoryFile;
import de.obvara.security.smartcard.pkcs15.Path;
import de.obvara.security.smartcard.pkcs15.PathOrObjects;
import de.obvara.security.smartcard.pkcs15.PinAttributes;
import de.obvara.security.smartcard.pkcs15.PinAuthenticationObject;
import de.obvara.security.smartcard.pkcs15.PinType;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;
import de.obvara.security.smartcard.pkcs15.Pkcs15Object;
import de.obvara.security.smartcard.pkcs15.PrivateKeyObject;
import de.obvara.security.smartcard.pkcs15.PrivateKeyObjectEC;
import de.obvara.security.smartcard.pkcs15.PrivateKeyObjectRSA;
import de.obvara.security.smartcard.pkcs15.PublicKeyObject;
import de.obvara.security.smartcard.pkcs15.TokenInfo;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.ASN1Primitive;

/**
 * This class collects information about the structure of an PKCS#15 card.
 */
public class Pkcs15CardInfo {

	/**
	 * Default message bundle, used by getMessageBundle whenever no bundle was set with
	 * setMessageBundle.
	 */
	private static final MessageBundle Msg = PACKAGE.Messages;

	private static final Logger Log = PACKAGE.Log;

	/**
	 * Starting value of pkcs15AID; setPKCS15AID replaces it for this instance only.
	 */
	public static final CardFileName PKCS15_AID = new CardFileName("");

	/**
	 * File id that odfFilePath wraps; loadODF reads this file before any object directory can be
	 * located.
	 */
	public static final String FID_ODF = "5031"; //$NON-NLS-1$

	/**
	 * File id that tokenInfoPath wraps for loadTokenInfo.
	 */
	public static final String FID_TOKEN_INFO = "5032"; //$NON-NLS-1$

	public static final String FID_UNUSED_SPACE = "5033"; //$NON-NLS-1$

	public static final byte[] PKCS15_STRING = new byte[] {
	};

	public static final byte[] RID = new byte[] {
	};

	/**
	 * Passed as it stands to readBinaryCached in loadODF, after selectPKCS15 has selected the
	 * PKCS#15 DF.
	 */
	private final CardFilePath odfFilePath = new CardFilePath(FID_ODF);

	private final CardFilePath tokenInfoPath = new CardFilePath(FID_TOKEN_INFO);

	/**
	 * Null until loadTokenInfo has run inside initialize.
	 */
	private TokenInfo tokenInfo;

	/**
	 * This and the other directory fields stay null until initialize; each then holds an empty
	 * directory when the ODF has no entry for it or its file could not be parsed.
	 */
	private ObjectDirectory<AuthenticationObject> authenticationObjectDirectory;

	private ObjectDirectory<CertificateObject> certificateObjectDirectory;

	/**
	 * Parsed ODF; every load*Directory method reads its entry from here, so loadODF must run
	 * before them.
	 */
	private ObjectDirectoryFile objectDirectoryFile;

	private ObjectDirectory<PrivateKeyObject> privateKeyObjectDirectory;

	private ObjectDirectory<PublicKeyObject> publicKeyObjectDirectory;

	/**
	 * Objects from the trusted-certificates directory; only those whose file is non-empty become
	 * trustedCertificateInfos.
	 */
	private ObjectDirectory<CertificateObject> trustedCertificateObjectDirectory;

	/**
	 * One entry per non-empty certificate object whose identifier also names a private key object,
	 * in directory order.
	 */
	private final List<Pkcs15CardHolderCertificateInfo> cardHolderCertificateInfos;

	/**
	 * PIN and PUK entries appended by createPinInfo; it checks lookupPinInfo first, so each id
	 * appears once.
	 */
	private final List<IPinInfo> pinInfos;

	/**
	 * Entries for non-empty certificate objects with no private key of the same identifier.
	 */
	private final List<ICardCertificateInfo> caCertificateInfos;

	/**
	 * Entries built from the trusted-certificate directory, all with usage CA.
	 */
	private final List<ICardCertificateInfo> trustedCertificateInfos;

	/**
	 * An optional path to the pkcs#15 application root DF.
	 * 
	 * If this is not set, the application AID or, if that is not set either,
	 * the PKCS#15 AID is used.
	 */
	private CardFilePath applicationPath;

	/**
	 * An optional AID (ISO7816 DF) for selecting the application, specified
	 * using {@link #setApplicationAID(CardFileSelector)}.
	 */
	private CardFileSelector applicationAID;

	/**
	 * The AID for the pkcs#15 application
	 */
	private CardFileSelector pkcs15AID = PKCS15_AID;

	/**
	 * The class instance (or the error from analyzing the card) is stored with
	 * the card under this attribute.
	 */
	public static final Attribute ATTR_PKCS15 = new Attribute("pkcs15");

	/**
	 * Get the {@link Pkcs15CardInfo}. This might create a new instance and analyze
	 * the card if necessary. The class instance will be persisted with the card as
	 * attribute.
	 * 
	 * @param product
	 * @param connection
	 * @return The {@link Pkcs15CardInfo}
	 * @throws CardApplicationException
	 */
	public static Pkcs15CardInfo getPkcs15(ICardProduct product,
			ICardConnection connection) throws CardApplicationException {
		// The attribute holds either a finished instance or the exception of an earlier attempt;
		// any other value, such as no value at all, leads to a fresh analysis.
		Object attributeValue = connection.getCard().getAttribute(ATTR_PKCS15);
		if (attributeValue instanceof Pkcs15CardInfo) {
			// the card has already been analyzed
			return (Pkcs15CardInfo) attributeValue;
		}
		if (attributeValue instanceof CardApplicationException) {
			// an earlier analysis failed, report that error again
			throw (CardApplicationException) attributeValue;
		}
		// A new instance is built with default settings, so the setters have no effect on
		// instances created here.
		Pkcs15CardInfo result = new Pkcs15CardInfo();
		try {
			// Only CardApplicationException is stored; runtime exceptions such as the
			// IllegalStateException from getPinCodec or loadDirectoryFile pass through unstored,
			// so the next call tries the card again.
			result.initialize(product, connection);
			connection.getCard().setAttribute(ATTR_PKCS15, result);
			return result;
		} catch (CardApplicationException e) {
			Log.log(Level.INFO, "error reading PKCS15 application", e);
			// Storing the exception makes later calls rethrow it without sending further commands
			// to the card.
			connection.getCard().setAttribute(ATTR_PKCS15, e);
			throw e;
		}
	}

	/**
	 * Optional override of Msg; it is read while createPinInfo builds labels, so it must be set
	 * before initialize.
	 */
	private IMessageBundle messageBundle;

	public Pkcs15CardInfo() {
		// Only the result lists are created here; the directory fields and tokenInfo remain null
		// until initialize.
		super();
		cardHolderCertificateInfos = new ArrayList<Pkcs15CardHolderCertificateInfo>(
				3);
		pinInfos = new ArrayList<IPinInfo>(3);
		caCertificateInfos = new ArrayList<ICardCertificateInfo>(3);
		trustedCertificateInfos = new ArrayList<ICardCertificateInfo>(3);
	}

	protected void addCaCertificate(IFileSystemApplication cardApplication,
			CertificateObject certificateObject) {
		// CA and trusted entries are built by the same method and both get usage CA; only the list
		// they land in differs.
		caCertificateInfos.add(createCaCertificateInfo(cardApplication,
				certificateObject));
	}

	/**
	 * @param cardApplication
	 * @param certificateObject
	 * @param parents
	 * @throws CardApplicationException
	 */
	protected void addCardHolderCertificateInfo(
			IFileSystemApplication cardApplication,
			CertificateObject certificateObject,
			ICardCertificateInfo[] parents) throws CardApplicationException {
		// The same parents array is handed to every cardholder entry built in one initialize run.
		cardHolderCertificateInfos.add(createCardHolderCertificateInfo(
				cardApplication, certificateObject, parents));
	}

	protected void addTrustedCertificate(
			IFileSystemApplication cardApplication,
			CertificateObject certificateObject) {
		ICardCertificateInfo trustedCertificateInfo = createCaCertificateInfo(
				cardApplication, certificateObject);
		trustedCertificateInfos.add(trustedCertificateInfo);
	}

	/**
	 * @param cardApplication
	 * @param certificateObject
	 * @return
	 */
	protected ICardCertificateInfo createCaCertificateInfo(
			IFileSystemApplication cardApplication,
			CertificateObject certificateObject) {
		// The certificate path from the card is resolved against getApplicationPath, so changing
		// the application AID moves every certificate file.
		CardFileSelector fileSelector = CardFileTools.resolve(
				getApplicationPath(), certificateObject.getPath());
		ICardCertificateInfo trustedCertificateInfo = new CardCertificateInfo(
				null, fileSelector, CertificateUsage.CA);
		return trustedCertificateInfo;
	}

	/**
	 * @param cardApplication
	 * @param certificateObject
	 * @param parents
	 * @return
	 * @throws CardApplicationException
	 */
	protected Pkcs15CardHolderCertificateInfo createCardHolderCertificateInfo(
			IFileSystemApplication cardApplication,
			CertificateObject certificateObject,
			ICardCertificateInfo[] parents) throws CardApplicationException {
		// The certificate identifier also serves as the private key id; the key, its usage and its
		// PIN are all found through it.
		Identifier id = certificateObject.getIdentifier();
		CardFileSelector fileSelector = CardFileTools.resolve(
				getApplicationPath(), certificateObject.getPath());
		CardFileSelector keyFileSelector = getPrivateKeyFilePath(
				cardApplication, id);
		if (keyFileSelector != null) {
			// The key info gets the DF that contains the key file rather than the file; for a key
			// stored under a symbolic file 0045 below the application path, this is the
			// application path itself.
			keyFileSelector = keyFileSelector.getParent();
		}
		int keyReference = getPrivateKeyReference(id);
		// keyFileSelector is null when the key object has no path or is neither RSA nor EC.
		PrivateKeyInfo keyInfo = new PrivateKeyInfo(null, keyFileSelector,
				keyReference);
		CertificateUsage usage = getCertificateUsage(certificateObject);
		Pkcs15CardHolderCertificateInfo certificateInfo = new Pkcs15CardHolderCertificateInfo(
				id, fileSelector, usage, keyInfo,
				createPinInfo(cardApplication, certificateObject), null,
				parents);
		return certificateInfo;
	}

	protected ObjectDirectory createDirectory(List<ASN1Primitive> objects,
			Pkcs15Object.Factory factory) throws ObjectCreationException {
		// Objects for which the factory returns null are dropped, so the directory keeps only what
		// the factory could build; a factory exception propagates to loadDirectoryFile, which then
		// uses an empty directory.
		List<Pkcs15Object> caObjects = new ArrayList<Pkcs15Object>();
		for (ASN1Primitive obj : objects) {
			Pkcs15Object caObject = null;
			caObject = (Pkcs15Object) factory.create(obj);
			if (caObject != null) {
				caObjects.add(caObject);
			}
		}
		return new ObjectDirectory(caObjects);
	}

	protected IPinInfo createPinInfo(IFileSystemApplication cardApplication,
			CertificateObject certificateObject)
			throws CardApplicationException {
		// The chain runs certificate id, then private key object, then its auth id, then the
		// authentication object that is the PIN.
		Identifier id = certificateObject.getIdentifier();
		CertificateUsage usage = getCertificateUsage(certificateObject);
		PinAuthenticationObject pinAuthenticationObject = getPinAuthenticationObject(getAuthId(id));
		// a key without an auth id, or whose auth id names no authentication object, has no PIN
		if (pinAuthenticationObject == null) {
			return null;
		}
		String pinId = pinAuthenticationObject
				.getCommonAuthenticationObjectAttributes().getIdentifier()
				.getStringValue();
		// When two keys share a PIN, the second certificate gets the first entry back, with the
		// label chosen for the first certificate's usage, and the PUK step below is skipped.
		IPinInfo result = lookupPinInfo(pinId);
		if (result == null) {
			// The label key is built from the usage name, for example PIN.<usage name>.label, so
			// each usage needs its own bundle entry.
			String label = getMessageBundle().getString(
					"PIN." + usage.getName() + ".label");
			PinAttributes pinAttributes = pinAuthenticationObject
					.getPinAttributes();
			CardFileSelector credentialPath = getCredentialPath(pinAttributes);
			int pinReference = pinAttributes.getPinReference();
			IPinCodec pinCodec = getPinCodec(pinAttributes);
			// The entry is added to pinInfos before the PUK is looked at, so a ResetPinInfo always
			// follows the PIN it resets in the list.
			result = new PinInfo(pinId, pinReference, pinCodec, credentialPath);
			((PinInfo) result).setLabel(label);
			pinInfos.add(result);
			// check for a PUK
			Identifier puckId = pinAuthenticationObject
					.getCommonObjectAttributes().getAuthId();
			if (puckId != null) {
				PinAuthenticationObject pinAuthenticationObjectPuk = getPinAuthenticationObject(puckId);
				if (pinAuthenticationObjectPuk != null) {
					String pukId = pinAuthenticationObjectPuk
							.getCommonAuthenticationObjectAttributes()
							.getIdentifier().getStringValue();
					IPinInfo resetPinInfo = lookupPinInfo(pukId);
					// An existing entry for this PUK id is returned untouched by lookupPinInfo and
					// is not linked to this second PIN.
					if (resetPinInfo == null) {
						String resetlabel = getMessageBundle().getString(
								"" + usage.getName() + ".label");
						PinAttributes resetPinAttributes = pinAuthenticationObjectPuk
								.getPinAttributes();
						CardFileSelector resetCredentialPath = getCredentialPath(resetPinAttributes);
						int resetPinReference = resetPinAttributes
								.getPinReference();
						IPinCodec resetPinCodec = getPinCodec(resetPinAttributes);
						resetPinInfo = new ResetPinInfo(pukId,
								resetPinReference, resetPinCodec,
								resetCredentialPath, (PinInfo) result, false);
						pinInfos.add(resetPinInfo);
						((ResetPinInfo) resetPinInfo).setLabel(resetlabel);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Derive a symbolic file path (00xx) from the first byte of the identifier
	 * value.
	 * 
	 * @param value
	 * @return
	 */
	private CardFilePath createSymbolicFile(byte[] value) {
		// At most two bytes are read little-endian and only the low byte is kept, which is the
		// first byte: value {0x45, 0x12} gives 0x1245, masked to 0x45, giving path 00 45.
		int len = 2;
		if (len > value.length) {
			len = value.length;
		}
		byte fid = (byte) (ByteArrayTools.toLittleEndianInteger(value, 0, len) & 0xff);
		return new CardFilePath(new byte[] { 0x00, fid });
	}

	protected Pkcs15CardHolderCertificateInfo[] filterCardHolderCertificateInfos(
			ICertificateUsageFilter filter) {
		// Keeps the order of cardHolderCertificateInfos and returns a new array, empty when
		// nothing matches.
		ArrayList<Pkcs15CardHolderCertificateInfo> result = new ArrayList<Pkcs15CardHolderCertificateInfo>(
				3);
		for (Pkcs15CardHolderCertificateInfo info : getCardHolderCertificateInfos()) {
			if (filter.accept(info.getCertificateUsage())) {
				result.add(info);
			}
		}
		return result.toArray(new Pkcs15CardHolderCertificateInfo[result.size()]);
	}

	public CardFileSelector getApplicationAID() {
		return applicationAID;
	}

	/**
	 * Precedence is applicationPath, then the application AID, then the PKCS#15 AID; the result is
	 * the base for certificate, key and credential paths.
	 */
	public CardFileSelector getApplicationPath() {
		if (applicationPath == null) {
			if (getApplicationAID() != null) {
				return getApplicationAID();
			}
			return getPKCS15AID();
		}
		return applicationPath;
	}

	public ObjectDirectory<AuthenticationObject> getAuthenticationObjectDirectory() {
		return authenticationObjectDirectory;
	}

	protected Identifier getAuthId(Identifier id) {
		// The key object for the id is expected to exist; callers reach this only for certificates
		// whose id is in the private key directory.
		PrivateKeyObject privateKeyObject = getPrivateKeyObjectDirectory()
				.getObject(id);
		return privateKeyObject.getCommonObjectAttributes().getAuthId();
	}

	public Pkcs15CardHolderCertificateInfo[] getCardHolderCertificateInfos() {
		// Returns a new array each call, so changes to it do not affect the stored list.
		return cardHolderCertificateInfos
				.toArray(new Pkcs15CardHolderCertificateInfo[cardHolderCertificateInfos
						.size()]);
	}

	public Pkcs15CardHolderCertificateInfo[] getCardHolderCertificateInfosAuthentication() {
		// Keeps entries whose usage reports authentication.
		return filterCardHolderCertificateInfos(new ICertificateUsageFilter() {
			@Override
			public boolean accept(CertificateUsage usage) {
				return usage.isAuthentication();
			}
		});
	}

	public Pkcs15CardHolderCertificateInfo[] getCardHolderCertificateInfosEncryption() {
		// Keeps entries whose usage reports encryption.
		return filterCardHolderCertificateInfos(new ICertificateUsageFilter() {
			@Override
			public boolean accept(CertificateUsage usage) {
				return usage.isEncryption();
			}
		});
	}

	public Pkcs15CardHolderCertificateInfo[] getCardHolderCertificateInfosQes() {
		// Keeps entries whose usage reports signature with non-repudiation.
		return filterCardHolderCertificateInfos(new ICertificateUsageFilter() {
			@Override
			public boolean accept(CertificateUsage usage) {
				return usage.isSignatureWithNonRepudiation();
			}
		});
	}

	public Pkcs15CardHolderCertificateInfo[] getCardHolderCertificateInfosSignature() {
		// Keeps entries whose usage reports signature without non-repudiation.
		return filterCardHolderCertificateInfos(new ICertificateUsageFilter() {
			@Override
			public boolean accept(CertificateUsage usage) {
				return usage.isSignatureWithoutNonRepudiation();
			}
		});
	}

	public ICardCertificateInfo[] getCertificateInfosCA() {
		// The array's runtime type is CardCertificateInfo, which matches what
		// createCaCertificateInfo builds for every entry.
		return caCertificateInfos
				.toArray(new CardCertificateInfo[caCertificateInfos.size()]);
	}

	public ObjectDirectory<CertificateObject> getCertificateObjectDirectory() {
		return certificateObjectDirectory;
	}

	private CertificateUsage getCertificateUsage(
			CertificateObject certificateObject) {
		// Usage comes from the private key's usage flags, not from the certificate; UNKNOWN when
		// no key has this id or the key has no flags.
		Identifier id = certificateObject.getIdentifier();
		KeyUsageFlags usageFlags = getPrivateKeyUsageFlags(id);
		if (usageFlags != null) {
			return usageFlags.toCertificateUsage();
		}
		return CertificateUsage.UNKNOWN;
	}

	private CardFileSelector getCredentialPath(PinAttributes pinAttributes) {
		CardFileSelector credentialPath;
		// A PIN object without a path, or with an empty one, falls back to the application path; a
		// non-empty path is used as it stands and is not resolved against the application path.
		Path path = pinAttributes.getPath();
		if (path != null) {
			byte[] pathValue = path.getPathString();
			if (pathValue == null || pathValue.length == 0) {
				credentialPath = getApplicationPath();
			} else {
				credentialPath = new CardFilePath(pathValue);
			}
		} else {
			credentialPath = getApplicationPath();
		}
		return credentialPath;
	}

	public IMessageBundle getMessageBundle() {
		// Returns the shared default bundle until setMessageBundle is given a non-null value.
		if (messageBundle == null) {
			return Msg;
		}
		return messageBundle;
	}

	public ObjectDirectoryFile getObjectDirectoryFile() {
		return objectDirectoryFile;
	}

	/**
	 * @param id
	 * @return
	 */
	protected PinAuthenticationObject getPinAuthenticationObject(Identifier id) {
		// Returns null when no authentication object has this id; a found object that is not a PIN
		// raises IllegalStateException, which getPkcs15 does not store.
		AuthenticationObject authenticationObject = getAuthenticationObjectDirectory()
				.getObject(id);
		if (authenticationObject != null && !authenticationObject.isPin()) {
			throw new IllegalStateException(
					"AuthenticationObject is not based on a PIN");
		}
		return (PinAuthenticationObject) authenticationObject;
	}

	/**
	 * @param pinAttributes
	 * @return
	 */
	private IPinCodec getPinCodec(PinAttributes pinAttributes) {
		CommonPinCodec codec;
		// Maximum length comes from the stored length, else the declared maximum, else 8: stored
		// length 0 and no maximum gives 8.
		int minLen = pinAttributes.getMinLength();
		int maxLen = pinAttributes.getStoredLength();
		if (maxLen == 0) {
			Integer val = pinAttributes.getMaxLength();
			if (val != null) {
				maxLen = val;
			} else {
				maxLen = 8;
			}
		}
		// Only the first pad byte is used; with no pad bytes the codec's own default padding
		// applies.
		byte[] padCharList = pinAttributes.getPadBytes();
		PinType pinType = pinAttributes.getPinType();
		// ASCII-numeric and UTF-8 PINs share the ASCII codec; any type other than these, ISO
		// 9564-1 and BCD is rejected with IllegalStateException.
		if (pinType.isAsciiNumeric() || pinType.isUTF8()) {
			if (padCharList == null) {
				codec = new PinCodecAscii(minLen, maxLen);
			} else {
				codec = new PinCodecAscii(padCharList[0], minLen, maxLen);
			}
		} else if (pinType.isISO9564_1()) {
			if (padCharList == null) {
				codec = new PinCodecFormat2(minLen, maxLen);
			} else {
				codec = new PinCodecFormat2(padCharList[0], minLen, maxLen);
			}
		} else if (pinType.isBCD()) {
			if (padCharList == null) {
				codec = new PinCodecBcd(minLen, maxLen);
			} else {
				codec = new PinCodecBcd(padCharList[0], minLen, maxLen);
			}
		} else {
			throw new IllegalStateException("unsupported PIN encoding type");
		}
		return codec;
	}

	public IPinInfo[] getPinInfos() {
		// Returns a new array in the order entries were added, PINs each followed by their PUK if
		// one was created.
		return pinInfos.toArray(new IPinInfo[pinInfos.size()]);
	}

	/**
	 * Base for selectPKCS15 and for every object directory path in loadDirectoryFile.
	 */
	public CardFileSelector getPKCS15AID() {
		return pkcs15AID;
	}

	/**
	 * @param cardApplication
	 * @param keyId
	 * @return
	 * @throws CardApplicationException
	 */
	protected CardFileSelector getPrivateKeyFilePath(
			IFileSystemApplication cardApplication, Identifier keyId)
			throws CardApplicationException {
		// The raw path from the key object is turned into a selector by sanitisePath, which may
		// probe the card.
		Path path = getPrivateKeyFilePathRaw(keyId);
		return sanitisePath(cardApplication, keyId, path);
	}

	protected Path getPrivateKeyFilePathRaw(Identifier keyId) {
		// Only RSA and EC keys carry a path here; other key types give null, which makes the key
		// selector null.
		Path path = null;
		PrivateKeyObject privateKeyObject = getPrivateKeyObjectDirectory()
				.getObject(keyId);
		if (privateKeyObject.isRSA()) {
			path = ((PrivateKeyObjectRSA) privateKeyObject)
					.getPrivateRSAKeyAttributes().getValue().getIndirect()
					.getPath();
		} else if (privateKeyObject.isEC()) {
			path = ((PrivateKeyObjectEC) privateKeyObject)
					.getPrivateECKeyAttributes().getValue().getIndirect()
					.getPath();
		} else if (Log.isLoggable(Level.FINEST)) {
			Log.log(Level.FINEST,
					"Private key is not based on RSA or ECC. Id:" + keyId);
		}
		return path;
	}

	public ObjectDirectory<PrivateKeyObject> getPrivateKeyObjectDirectory() {
		return privateKeyObjectDirectory;
	}

	/**
	 * @param keyId
	 * @return
	 */
	protected int getPrivateKeyReference(Identifier keyId) {
		// The key object must exist for this id; the reference comes from the common key
		// attributes.
		PrivateKeyObject privateKeyObject = getPrivateKeyObjectDirectory()
				.getObject(keyId);
		return privateKeyObject.getCommonKeyAttributes().getKeyReference();
	}

	/**
	 * This method returns the key size for private keys.
	 * 
	 * If this is a RSA private key object, the key length in bits is returned.
	 * 
	 * If it is none (e.g. The key is an ECC key.) -1 is returned.
	 * 
	 * @param keyId
	 * @return
	 */
	protected int getPrivateKeySize(Identifier keyId) {
		PrivateKeyObject privateKeyObject = getPrivateKeyObjectDirectory()
				.getObject(keyId);
		if (privateKeyObject.isRSA()) {
			return ((PrivateKeyObjectRSA) privateKeyObject)
					.getPrivateRSAKeyAttributes().getModulusLength();
		} else if (privateKeyObject.isEC()) {
			// the size of EC keys is not determined
			((PrivateKeyObjectEC) privateKeyObject)
					.getPrivateECKeyAttributes();
		} else if (Log.isLoggable(Level.FINEST)) {
			Log.log(Level.FINEST,
					"Private key is not based on RSA or ECC. Id:" + keyId);
		}
		// EC keys and other key types all end here with -1.
		return -1;
	}

	public KeyUsageFlags getPrivateKeyUsageFlags(Identifier id) {
		PrivateKeyObject privateKeyObject = getPrivateKeyObjectDirectory()
				.getObject(id);
		// Null when no key object has this id, which getCertificateUsage maps to UNKNOWN.
		if (privateKeyObject == null) {
			return null;
		}
		return privateKeyObject.getCommonKeyAttributes().getUsage();
	}

	public ObjectDirectory<PublicKeyObject> getPublicKeyObjectDirectory() {
		return publicKeyObjectDirectory;
	}

	public TokenInfo getTokenInfo() {
		return tokenInfo;
	}

	public ICardCertificateInfo[] getTrustedCertificateInfos() {
		// Same element type as getCertificateInfosCA, since trusted entries come from
		// createCaCertificateInfo too.
		return trustedCertificateInfos
				.toArray(new CardCertificateInfo[trustedCertificateInfos.size()]);
	}

	/**
	 * @return Returns the trustedCertificateObjectDirectory.
	 */
	public ObjectDirectory<CertificateObject> getTrustedCertificateObjectDirectory() {
		return trustedCertificateObjectDirectory;
	}

	public void initialize(ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		// Every later step works through this file system view of the card.
		IFileSystemApplication cardApplication = cardProduct
				.createCardApplication(cardConnection,
						IFileSystemApplication.class);
		// The DF must be selected first, since the ODF and token info are read with paths that do
		// not name it.
		selectPKCS15(cardApplication);
		loadODF(cardApplication);
		loadTokenInfo(cardApplication);
		// Authentication and private key directories must be loaded before initializeCertificates,
		// because cardholder entries look up keys and PINs in them.
		loadAuthenticationObjectDirectory(cardApplication);
		loadCertificateObjectDirectory(cardApplication);
		loadTrustedCertificateObjectDirectory(cardApplication);
		loadPrivateKeyObjectDirectory(cardApplication);
		loadPublicKeyObjectDirectory(cardApplication);
		initializeCertificates(cardApplication);
	}

	/**
	 * @param cardApplication
	 * @throws CardApplicationException
	 */
	private void initializeCertificates(
			IFileSystemApplication cardApplication)
			throws CardApplicationException {
		// Trusted certificates are done first so their entries exist when the parents array is
		// built.
		for (int i = 0; i < getTrustedCertificateObjectDirectory().size(); i++) {
			CertificateObject trustedCertificateObject = (CertificateObject) getTrustedCertificateObjectDirectory()
					.getObject(i);
			// Optimization: Do not evaluate trusted certificate objects without
			// a certificate
			if (!CardFileTools.isEmpty(cardApplication, CardFileTools.resolve(
					getApplicationPath(), trustedCertificateObject.getPath()))) {
				addTrustedCertificate(cardApplication,
						trustedCertificateObject);
			}
		}
		for (int i = 0; i < getCertificateObjectDirectory().size(); i++) {
			CertificateObject certificateObject = (CertificateObject) getCertificateObjectDirectory()
					.getObject(i);
			// Optimization: Do not evaluate certificate objects without a
			// certificate
			if (!CardFileTools.isEmpty(cardApplication, CardFileTools.resolve(
					getApplicationPath(), certificateObject.getPath()))) {
				Identifier id = certificateObject.getIdentifier();
				// A certificate without a private key of the same id is treated as a CA
				// certificate.
				if (!getPrivateKeyObjectDirectory().contains(id)) {
					addCaCertificate(cardApplication, certificateObject);
				}
			}
		}
		// Built only after both lists are complete: CA entries first, then trusted ones, so 2 CA
		// and 1 trusted entry give length 3 with the trusted entry at index 2.
		ICardCertificateInfo[] parents = new ICardCertificateInfo[getCertificateInfosCA().length
				+ getTrustedCertificateInfos().length];
		System.arraycopy(getCertificateInfosCA(), 0, parents, 0,
				getCertificateInfosCA().length);
		System.arraycopy(getTrustedCertificateInfos(), 0, parents,
				getCertificateInfosCA().length,
				getTrustedCertificateInfos().length);
		// Second pass over the same directory; certificates with a matching private key become
		// cardholder entries and may create PIN entries.
		for (int i = 0; i < getCertificateObjectDirectory().size(); i++) {
			CertificateObject certificateObject = (CertificateObject) getCertificateObjectDirectory()
					.getObject(i);
			// Optimization: Do not evaluate certificate objects without a
			// certificate
			if (!CardFileTools.isEmpty(cardApplication, CardFileTools.resolve(
					getApplicationPath(), certificateObject.getPath()))) {
				Identifier id = certificateObject.getIdentifier();
				if (getPrivateKeyObjectDirectory().contains(id)) {
					addCardHolderCertificateInfo(cardApplication,
							certificateObject, parents);
				}
			}
		}
	}

	/**
	 * @param cardApplication
	 * @throws CardApplicationException
	 */
	private void loadAuthenticationObjectDirectory(
			IFileSystemApplication cardApplication)
			throws CardApplicationException {
		PathOrObjects authenticationObjects = getObjectDirectoryFile()
				.getAuthenticationObjects();
		// The ODF has no entry for this directory, so it stays empty rather than null.
		if (authenticationObjects == null) {
			authenticationObjectDirectory = new ObjectDirectory<AuthenticationObject>();
		} else {
			authenticationObjectDirectory = loadDirectoryFile(cardApplication,
					authenticationObjects, AuthenticationObject.FACTORY);
		}
	}

	/**
	 * @param cardApplication
	 * @throws CardApplicationException
	 */
	private void loadCertificateObjectDirectory(
			IFileSystemApplication cardApplication)
			throws CardApplicationException {
		PathOrObjects certificateObjects = getObjectDirectoryFile()
				.getCertificateObjects();
		if (certificateObjects == null) {
			certificateObjectDirectory = new ObjectDirectory<CertificateObject>();
		} else {
			certificateObjectDirectory = loadDirectoryFile(cardApplication,
					certificateObjects, CertificateObject.FACTORY);
		}
	}

	/**
	 * @param cardApplication
	 * @param objects
	 * @param factory
	 * @throws CardApplicationException
	 */
	private ObjectDirectory loadDirectoryFile(
			IFileSystemApplication cardApplication, PathOrObjects objects,
			Pkcs15Object.Factory factory) throws CardApplicationException {
		// Only the form that points to a file is handled; objects embedded in the ODF raise
		// IllegalStateException.
		if (objects.getPath() == null) {
			throw new IllegalStateException(
					"A 'PathOrObject' not referenced by a 'Path' object is not supported yet");
		}
		CardFilePath relativePath = new CardFilePath(objects.getPath()
				.getPathString());
		// The directory path is resolved against the PKCS#15 AID, not against getApplicationPath.
		CardFileSelector selector = getPKCS15AID().resolve(relativePath);
		// A failed selection throws CardApplicationException out of this method, unlike the read
		// and parse errors below.
		CardFileInfo cardFileInfo = cardApplication
				.selectEf(selector, true);
		ObjectDirectory objectDirectory = null;
		try {
			List<ASN1Primitive> derObjects;
			// Transparent files are read whole; record files are read record by record, with
			// Integer.MAX_VALUE as the limit on the count.
			if (cardFileInfo.isTransparent()) {
				derObjects = ASN1Tools.readObjects(cardApplication
						.readBinaryCached(selector));
			} else {
				derObjects = ASN1Tools.readObjects(cardApplication
						.readRecordsCached(selector, Integer.MAX_VALUE));
			}
			objectDirectory = createDirectory(derObjects, factory);
		} catch (Exception e) {
			// ignore the error here, try to go on as far as it is possible
			return new ObjectDirectory();
		}
		// The check keeps toString and prettyPrint from running unless FINEST logging is on.
		if (Log.isLoggable(Level.FINEST)) {
			Log.finest(prettyPrint(StringTools
					.safeString(objectDirectory)));
		}
		return objectDirectory;
	}

	private void loadODF(IFileSystemApplication cardApplication)
			throws CardApplicationException {
		byte[] odfData = cardApplication.readBinaryCached(odfFilePath);
		// Unlike the object directories, a parse error here is wrapped in
		// CardApplicationException, so the whole analysis fails and getPkcs15 stores it.
		try {
			List<ASN1Primitive> objects = ASN1Tools.readObjects(odfData);
			objectDirectoryFile = new ObjectDirectoryFile(objects);
		} catch (Exception e) {
			throw new CardApplicationException("cannot read ObjectDirectoryFile",
					e);
		}
		if (Log.isLoggable(Level.FINEST)) {
			Log.finest(prettyPrint(getObjectDirectoryFile().toString()));
		}
	}

	/**
	 * @param cardApplication
	 * @throws CardApplicationException
	 */
	private void loadPrivateKeyObjectDirectory(
			IFileSystemApplication cardApplication)
			throws CardApplicationException {
		PathOrObjects privateKeyObjects = getObjectDirectoryFile()
				.getPrivateKeyObjects();
		if (privateKeyObjects == null) {
			privateKeyObjectDirectory = new ObjectDirectory<PrivateKeyObject>();
		} else {
			privateKeyObjectDirectory = loadDirectoryFile(cardApplication,
					privateKeyObjects, PrivateKeyObject.FACTORY);
		}
	}

	/**
	 * @param cardApplication
	 * @throws CardApplicationException
	 */
	private void loadPublicKeyObjectDirectory(
			IFileSystemApplication cardApplication)
			throws CardApplicationException {
		PathOrObjects publicKeyObjects = getObjectDirectoryFile()
				.getPublicKeyObjects();
		if (publicKeyObjects == null) {
			publicKeyObjectDirectory = new ObjectDirectory<PublicKeyObject>();
		} else {
			publicKeyObjectDirectory = loadDirectoryFile(cardApplication,
					publicKeyObjects, PublicKeyObject.FACTORY);
		}
	}

	/**
	 * @param cardApplication
	 * @throws CardApplicationException
	 */
	private void loadTokenInfo(IFileSystemApplication cardApplication)
			throws CardApplicationException {
		// Parsing is delegated to PKCS15Tools with the fixed token info path.
		tokenInfo = PKCS15Tools.getTokenInfo(cardApplication, tokenInfoPath);
	}

	/**
	 * @param cardApplication
	 * @throws CardApplicationException
	 */
	private void loadTrustedCertificateObjectDirectory(
			IFileSystemApplication cardApplication)
			throws CardApplicationException {
		PathOrObjects trustedCertificateObjects = getObjectDirectoryFile()
				.getTrustedCertificateObjects();
		if (trustedCertificateObjects == null) {
			trustedCertificateObjectDirectory = new ObjectDirectory<CertificateObject>();
		} else {
			trustedCertificateObjectDirectory = loadDirectoryFile(
					cardApplication, trustedCertificateObjects,
					CertificateObject.FACTORY);
		}
	}

	public IPinInfo lookupPinInfo(String id) {
		// Linear search in insertion order; returns the first entry whose id equals the given one,
		// or null.
		for (IPinInfo info : pinInfos) {
			if (info.getId().equals(id)) {
				return info;
			}
		}
		return null;
	}

	/**
	 * @param string
	 * @return
	 */
	private String prettyPrint(String string) {
		// Each opening brace starts a new line indented 4 spaces deeper and each closing brace
		// sits on its own line: a{b}c becomes a{, then four spaces and b, then }, then c.
		StringBuffer result = new StringBuffer();
		int indent = 0;
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			if ('{' == c) {
				indent++;
				result.append("{\n");
				for (int k = 0; k < indent; k++) {
					result.append("    ");
				}
			} else if ('}' == c) {
				indent--;
				result.append("\n");
				for (int k = 0; k < indent; k++) {
					result.append("    ");
				}
				result.append("}\n");
				for (int k = 0; k < indent; k++) {
					result.append("    ");
				}
			} else {
				result.append(c);
			}
		}
		return result.toString();
	}

	/**
	 * Given a path and its scope (the identifier) try to make a resolvable
	 * filesystem ref.
	 * 
	 * @param cardApplication
	 * @param id
	 * @param path
	 * @return
	 * @throws CardApplicationException
	 */
	private CardFileSelector sanitisePath(
			IFileSystemApplication cardApplication, Identifier id, Path path)
			throws CardApplicationException {
		// A null path gives a null selector; an empty path gives a symbolic file below the
		// application path; otherwise the resolved file is probed on the card.
		CardFileSelector keyFileSelector = null;
		if (path == null) {
			// nothing to do here
		} else {
			byte[] pathValue = path.getPathString();
			if (pathValue == null || pathValue.length == 0) {
				// With an empty path and an id starting with 0x45, the selector becomes the
				// application path plus 0045.
				keyFileSelector = getApplicationPath().resolve(
						createSymbolicFile(id.getValue()));
			} else {
				CardFilePath keyFileRelPath = new CardFilePath(pathValue);
				keyFileSelector = CardFileTools.resolve(
						getApplicationPath(), keyFileRelPath);
				try {
					// The selection only checks that the file is reachable; its result is not
					// used.
					cardApplication.selectEf(keyFileSelector, false);
				} catch (Exception e) {
					// we cannot access the private key file, try a symbolic Ef
					// for it.
					keyFileSelector = keyFileSelector.resolve(createSymbolicFile(id
							.getValue()));
				}
			}
		}
		return keyFileSelector;
	}

	/**
	 * Select the PKCS#15 application DF.
	 * 
	 * @param cardApplication
	 * @throws CardApplicationException
	 */
	private void selectPKCS15(IFileSystemApplication cardApplication)
			throws CardApplicationException {
		// Selects by getPKCS15AID, so setPKCS15AID must be called before initialize.
		cardApplication.selectDf(getPKCS15AID(), false);
	}

	/**
	 * Affects getApplicationPath only while no applicationPath is set, and only paths resolved
	 * after the call.
	 */
	public void setApplicationAID(CardFileSelector applicationAID) {
		this.applicationAID = applicationAID;
	}

	/**
	 * Must be set before initialize for the PIN labels to come from this bundle.
	 */
	public void setMessageBundle(IMessageBundle messageBundle) {
		this.messageBundle = messageBundle;
	}

	/**
	 * Changes where the DF is selected and where object directories are resolved; entries already
	 * built keep their paths.
	 */
	public void setPKCS15AID(CardFileSelector pkcs15AID) {
		this.pkcs15AID = pkcs15AID;
	}

}
