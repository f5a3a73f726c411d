/*
 * Wraps card commands and responses in secure messaging. Construction reads the chip's 8-byte
 * identifier and RSA public key, then installs the terminal (IFD) key on the card once per
 * connection. startSecureMessaging runs an RSA mutual authentication that exchanges 32-byte key
 * halves, from which 3DES encryption and retail-MAC session keys are derived. While active,
 * encodeRequest adds data, expected-length and MAC objects to each command, and decodeResponse
 * checks the response MAC and decrypts the data. The MAC counter ivMac is shared by both
 * directions and advances on every MAC, so requests and responses must be processed in the order
 * the card sees them.
 */
package de.obvara.security.smartcard.os.tcos;

import de.obvara.security.algorithm.rsa.RsaTools;
import de.obvara.security.encoding.ISO9796p2s1Encoding;
import de.obvara.security.smartcard.app.common.ICardHolderAuthenticationApplication;
import de.obvara.security.smartcard.app.common.IDeviceAuthenticationApplication;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.CommonCardTransmitter;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.cardterminal.CardTerminalTools;
import de.obvara.security.smartcard.cardterminal.ICardTerminalProduct;
import de.obvara.security.smartcard.cardterminal.IPinEntryApplication;
import de.obvara.security.smartcard.iso.dataobject.CrdoTools;
import de.obvara.security.smartcard.iso.dataobject.SecureMessageResponse;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerInputStream;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.crypto.CryptoEnvironment;
import de.obvara.tools.crypto.ICryptdec;
import de.obvara.tools.digest.DigestEnvironment;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.locator.ClassResourceLocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;

import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.macs.ISO9797Alg3Mac;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * Handle Tcos 3 secure messaging.
 *
 */
public class Tcos3SecureMessaging extends CommonCardTransmitter {

	/**
	 * Tag of the encrypted data object; its content is the padding indicator byte followed by the
	 * 3DES-CBC ciphertext.
	 */
	public static final int TCOS_TAG_ENCRYPTEDDATA = 0x87;

	/**
	 * Tag of the plain data object, used for command data when encryptMessageData is false.
	 */
	public static final int TCOS_TAG_PLAINDATA = 0x81;

	/**
	 * First byte of ISO padding; it is followed by zero bytes up to the next 8-byte boundary.
	 */
	public static final int ISO_PADDING_STARTBYTE = 0x80;

	/**
	 * Written as the first content byte of the encrypted data object, ahead of the ciphertext.
	 */
	public static final int TCOS_TAG_ENCRYPTEDDATA_PADDING_INDICATOR = 1;

	/**
	 * Largest MAC counter, 2^64-1 (eight 0xff bytes; the leading zero keeps the BigInteger
	 * positive). initMacCipher wraps the counter to zero past this value so it always fits one
	 * 8-byte block.
	 */
	private static final BigInteger MAX_MAC_IV = new BigInteger(new byte[] { 0x0,
			(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff,
			(byte) 0xff, (byte) 0xff, (byte) 0xff });

	/**
	 * The chip identifier is taken from the last 8 bytes of this file.
	 */
	private final static CardFilePath EF_GDO = new CardFilePath("3F00:2F02");

	/**
	 * Record 1 holds the chip's RSA modulus and record 2 its public exponent, both unsigned
	 * big-endian.
	 */
	private final static CardFilePath EF_PK_AUT_ICC = new CardFilePath(
			"3F00:4570");

	/**
	 * Records 5 and 6 are compared with the IFD public key's modulus and exponent to decide
	 * whether the key must be stored.
	 */
	private final static CardFilePath EF_PK_AUT_EXT = new CardFilePath(
			"3F00:4500");

	/**
	 * Key reference under which installIfdSpk stores the IFD public key.
	 */
	private final static int PK_IFD_SPK_REF = 0x77;

	/**
	 * <code>true</code> if secure messaging session has been established.
	 */
	private boolean authenticated = false;

	/**
	 * 3DES in CBC mode. It is created only when authentication succeeds and is re-initialised with
	 * kEnc and ivEnc before each message, so no CBC state carries over between messages.
	 */
	private CBCBlockCipher cipherEnc;

	/**
	 * ISO 9797-1 algorithm 3 MAC over single DES. It is re-keyed with kMac by initMacCipher for
	 * every request and response.
	 */
	private ISO9797Alg3Mac cipherMac;

	/**
	 * When true, command data goes out as an encrypted 0x87 object; otherwise as a plain 0x81
	 * object. Defaults to false.
	 */
	private boolean encryptMessageData;

	// shortcut to get messages using package prefix
	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * IFD material shared by every instance, loaded lazily from class resources or replaced
	 * through setDefaultIfd.
	 */
	private static IFD DEFAULT_IFD;

	/**
	 * The constructor already does card I/O (file reads and possibly key installation), so
	 * creation can fail with card errors.
	 */
	static public Tcos3SecureMessaging create(ICardConnection cardConnection)
			throws CardException, CardApplicationException {
		return new Tcos3SecureMessaging(cardConnection);
	}

	/**
	 * Loads the IFD once on first use; later calls return the same object until setDefaultIfd
	 * replaces it.
	 */
	static public synchronized IFD getDefaultIfd() throws CardException {
		if (DEFAULT_IFD == null) {
			DEFAULT_IFD = loadIfd();
		}
		return DEFAULT_IFD;
	}

	/**
	 * Reads the key pair, certificates and CHRs from resources stored beside this class. The
	 * private key is decoded through the "v2" cryptdec. Any failure, including a CHR shorter than
	 * 8 bytes, becomes a CardException.
	 */
	static protected IFD loadIfd() throws CardException {
		ICryptdec cryptdec = CryptoEnvironment.get().lookupCryptdec("v2");
		if (cryptdec == null) {
			throw new CardException("no cryptdec available to load IFD");
		}
		try {
			IFD ifd = new IFD();
			ifd.publicKey = (RSAPublicKey) RsaTools.loadPublicKey(new ClassResourceLocator(
					Tcos3SecureMessaging.class, "ifd.public"));
			ifd.privateKey = (RSAPrivateKey) RsaTools.loadPrivateKey(new ClassResourceLocator(
					Tcos3SecureMessaging.class, "ifd.private"), cryptdec);
			ifd.cvc = LocatorTools.getBytes(new ClassResourceLocator(
					Tcos3SecureMessaging.class, "ifd.cvc"));
			ifd.chr = HexTools.hexStringToBytes(LocatorTools.getString(new ClassResourceLocator(
					Tcos3SecureMessaging.class, "ifd.chr")));
			// The IFD id is the last 8 bytes of the CHR; for a 16-byte CHR these are bytes 8 to
			// 15.
			ifd.id = new byte[8];
			System.arraycopy(ifd.chr, ifd.chr.length - 8, ifd.id, 0, 8);
			ifd.caCvc = LocatorTools.getBytes(new ClassResourceLocator(
					Tcos3SecureMessaging.class, "ca.cvc"));
			ifd.caChr = HexTools.hexStringToBytes(LocatorTools.getString(new ClassResourceLocator(
					Tcos3SecureMessaging.class, "ca.chr")));
			return ifd;
		} catch (Exception e) {
			throw new CardException("loading static IFD data failed ("
					+ e.getMessage() + ")", e);
		}
	}

	/**
	 * Only instances constructed afterwards see the new value, because the constructor copies the
	 * reference.
	 */
	static public void setDefaultIfd(IFD ifd) {
		DEFAULT_IFD = ifd;
	}

	private static final Logger Log = PACKAGE.Log;

	/**
	 * Connection attribute set to "VC" or "SPK" once IFD installation succeeds. Later instances on
	 * the same connection skip installation, and internalAuthenticate reads it to choose key
	 * selection.
	 */
	private static final Attribute ATTR_INSTALLED_IFD = new Attribute(
			"installedIfd");

	/**
	 * Copied from the default at construction and used for every authentication step of this
	 * instance.
	 */
	private final IFD ifd;

	/**
	 * The ICC identifier
	 */
	private byte[] iccId;

	private RSAPublicKey iccPublicKey;

	/**
	 * Chip key half, recovered from the internal authentication response; XORed with kIfd in
	 * createSecretKeys.
	 */
	private final byte[] kIcc = new byte[32];

	/**
	 * 8-byte card challenge, fetched between internal and external authentication. It is hashed
	 * into the external authentication and supplies the first half of the MAC counter.
	 */
	private byte[] iccRnd;

	/**
	 * The authentication key for the IFD (IFD-&gt;ICC)
	 */
	private final byte[] kIfd = new byte[32];

	/**
	 * 8 random bytes from initialize. They are sent in the internal authentication command and
	 * supply the second half of the MAC counter.
	 */
	private final byte[] ifdRnd = new byte[8];

	/**
	 * The transient encryption key
	 */
	private final byte[] kEnc = new byte[16];

	/**
	 * Stays all zero in this class, so every message is CBC-processed from a zero IV.
	 */
	private final byte[] ivEnc = new byte[8];

	/**
	 * The MAC initialization vector, incremented for each MAC
	 */
	private BigInteger ivMac;

	/**
	 * Second 16-byte key from createSecretKeys, used only for MACs.
	 */
	private final byte[] kMac = new byte[16];

	private Random random;

	/**
	 * Raw RSA without padding from the Bouncy Castle provider. It is re-initialised for each
	 * encrypt or decrypt because it serves both directions and several keys.
	 */
	private Cipher cipherRsa;

	/**
	 * One SHA-1 digester shared by authentication and key derivation; each sequence of update
	 * calls ends with digest().
	 */
	private IDigester sha1;

	private final ICardConnection cardConnection;

	/**
	 * <code>true</code> if SM traffic is currently active.
	 */
	private boolean active = false;

	private final ICardProduct cardProduct;

	/**
	 * When true, authenticateGlobalPin never asks the terminal for its PIN entry application.
	 */
	private boolean disableSPE = false;

	/**
	 * initialize needs ifd and the card product, so it runs last.
	 */
	protected Tcos3SecureMessaging(ICardConnection cardConnection)
			throws CardException, CardApplicationException {
		super(cardConnection);
		this.cardConnection = cardConnection;
		this.cardProduct = CardProductTools.getCardProduct(cardConnection);
		this.ifd = getDefaultIfd();
		initialize();
	}

	/**
	 * Do the secure messaging authentication steps.
	 * 
	 * when this method returns, the secure messaging session is set up and the
	 * {@link #authenticated} flag is set accordingly.
	 * 
	 * @throws CardApplicationException
	 */
	protected void authenticate() throws CardApplicationException {
		// Idempotent: after one success every later call returns at once. The order matters:
		// internal authentication needs ifdRnd and yields kIcc, external authentication needs
		// iccRnd, and key derivation needs both randoms and both key halves.
		if (authenticated) {
			return;
		}
		try {
			IDeviceAuthenticationApplication application = getCardProduct()
					.createCardApplication(getCardConnection(),
							IDeviceAuthenticationApplication.class);

			// Must come before the challenge, because the card issues its challenge for the
			// following external authentication.
			internalAuthenticate(application);
			iccRnd = application.getChallenge(8);
			externalAuthenticate(application);
			createSecretKeys();
			// now need cipher for all following messages
			cipherEnc = new CBCBlockCipher(new DESedeEngine());
			cipherMac = new ISO9797Alg3Mac(new DESEngine());
			authenticated = true;
		} catch (Exception e) /* Exception is OK here */{
			// Every failure, including card and crypto errors, is reported with this one fixed
			// message.
			throw new CardApplicationException("Sichere Verbindung zur Karte kann nicht hergestellt werden");
		}
	}

	/**
	 * Verifies the global cardholder PIN without secure messaging, because installation runs
	 * before authentication. The prompt text depends on whether the terminal can verify this PIN
	 * codec itself.
	 */
	protected void authenticateGlobalPin() throws CardApplicationException {
		IPinInfo pinInfo = getCardProduct().lookupPinInfo("PIN.CH.Global1");
		String terminalDesc = getCardConnection().getCardTerminal().getName();
		String prompt;
		// A null pinEntry, from disableSPE or from a terminal without the application, selects the
		// plain prompt.
		IPinEntryApplication pinEntry = isDisableSPE() ? null
				: getPinEntryApplication();
		if (pinEntry != null
				&& pinEntry.supportsPinVerify(pinInfo.getPinCodec())) {
			prompt = Msg.getString("Tcos3SecureMessagingCodec.verifyGlobalSPE",
					terminalDesc);
		} else {
			prompt = Msg.getString("Tcos3SecureMessagingCodec.verifyGlobal",
					terminalDesc);
		}
		ICardHolderAuthenticationApplication authApp = getCardProduct()
				.createCardApplication(getCardConnection(),
						ICardHolderAuthenticationApplication.class);
		authApp.setPinInfo(pinInfo);
		authApp.setAuthenticationPrompt(prompt);
		authApp.authenticate();
	}

	/**
	 * Create the transient secret keys from {@link #kIfd} and {@link #kIcc}
	 */
	protected void createSecretKeys() {
		// Derives the session keys. k = kIfd XOR kIcc (32 bytes); kEnc is the first 16 bytes of
		// SHA-1(k || 00 00 00 01) and kMac the first 16 bytes of SHA-1(k || 00 00 00 02).
		byte[] k = new byte[kIcc.length];
		for (int i = 0; i < k.length; i++) {
			k[i] = (byte) (kIfd[i] ^ kIcc[i]);
		}
		sha1.update(k, 0, k.length);
		sha1.update(new byte[] { 0, 0, 0, 1 }, 0, 4);
		System.arraycopy(sha1.digest().getBytes(), 0, kEnc, 0, 16);
		sha1.update(k, 0, k.length);
		sha1.update(new byte[] { 0, 0, 0, 2 }, 0, 4);
		System.arraycopy(sha1.digest().getBytes(), 0, kMac, 0, 16);
		// MAC counter = last 4 bytes of iccRnd followed by last 4 bytes of ifdRnd. For example
		// ..A1 A2 A3 A4 and ..B1 B2 B3 B4 give A1A2A3A4B1B2B3B4, read unsigned. The first MAC uses
		// this value plus one, because initMacCipher increments before use.
		byte[] iv = new byte[8];
		System.arraycopy(iccRnd, 4, iv, 0, 4);
		System.arraycopy(ifdRnd, 4, iv, 4, 4);
		ivMac = new BigInteger(1, iv);
	}

	@Override
	protected ResponseAPDU decodeResponse(ResponseAPDU responseAPDU)
			throws CardException {
		// Without active SM, or without response data (status words only), the response is passed
		// on untouched and the MAC counter does not advance.
		if (!active) {
			return responseAPDU;
		}
		if (!responseAPDU.hasData()) {
			return responseAPDU;
		}
		Iso7816BerInputStream content = new Iso7816BerInputStream(
				responseAPDU.getInputStream());
		TlvTemplate template = new TlvTemplate(content);
		SecureMessageResponse response = new SecureMessageResponse(template);
		// get data to verify mac
		int macLen = 0;
		// Feeds the incremented counter as the first MAC block; this advances the counter shared
		// with requests.
		initMacCipher();
		// mac ist ueber alle DOs bis einschliesslich 0x97 zu bilden
		// (ausser 0x8E) (padding)
		Iterator iterator = response.getTemplate().iterator();
		while (iterator.hasNext()) {
			TlvElement element = (TlvElement) iterator.next();
			if (element.getIdentifier() == 0x8e) {
				continue;
			}
			// Each odd-tagged object's full encoding is MACed, and a run of such objects is padded
			// when an even tag ends it. For 13 bytes of odd objects, f = 3, so 0x80 and two zero
			// bytes make 16.
			if (element.getIdentifier() % 2 == 1) {
				// all odd number identified tags are included in the
				// mac calculation
				byte[] encoded = element.getEncoded();
				cipherMac.update(encoded, 0, encoded.length);
				macLen = macLen + encoded.length;
			} else {
				// the first even number identified tag ends the
				// aggregation...
				if (macLen % 8 != 0) {
					int f = 8 - (macLen % 8);
					cipherMac.update((byte) ISO_PADDING_STARTBYTE);
					cipherMac.update(new byte[f - 1], 0, f - 1);
				}
				macLen = 0;
			}
		}
		// Final padding is always added; if macLen is already a multiple of 8, including 0, f is 8
		// and a whole block 0x80 00..00 is appended.
		int f = 8 - (macLen % 8);
		cipherMac.update((byte) ISO_PADDING_STARTBYTE);
		cipherMac.update(new byte[f - 1], 0, f - 1);
		byte[] calcMac = new byte[8];
		cipherMac.doFinal(calcMac, 0);
		TlvElement macDo = response.getMacDO();
		if (macDo == null) {
			throw new CardException(
					"secure message doesn't contain a MAC object");
		}
		byte[] recMac = macDo.getContent();
		// Data is decrypted only after the MAC matches; a mismatch falls through to the exception
		// below.
		if (Arrays.equals(calcMac, recMac)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			TlvElement encDo = response.getEncDataDO();
			if (encDo != null) {
				byte[] decValue = encDo.getContent();
				initDecTDesCipher();
				int offsetTag = 0;
				// its possible that the Tcos3 OS inserts a byte at the
				// beginning of the first data response
				// a byte is inserted when decValue[0] != 0x0
				if (decValue[0] != 0x0) {
					offsetTag++;
				}
				// In-place CBC decryption from offsetTag, one 8-byte block at a time; the content
				// after the indicator byte must be a multiple of 8.
				for (int block = offsetTag; block < decValue.length; block = block + 8) {
					cipherEnc.processBlock(decValue, block, decValue, block);
				}
				// knock out padding according to ISO9797
				int noPad = decValue.length - offsetTag;
				if (offsetTag != 0) {
					for (int i = 0, pos = decValue.length - 1; i < 8; i++, pos--) {
						noPad--;
						if ((decValue[pos] & 0xff) == ISO_PADDING_STARTBYTE) {
							break;
						}
					}
				}
				out.write(decValue, offsetTag, noPad);
			}
			// add SW1 and SW2
			out.write(responseAPDU.getSw1());
			out.write(responseAPDU.getSw2());
			return new ResponseAPDU(out.toByteArray());
		}
		throw new CardException(
				"secure message's MAC doesn't match the message data");
	}

	@Override
	protected RequestAPDU encodeRequest(RequestAPDU requestAPDU)
			throws CardException {
		// Inactive SM sends commands unchanged and does not touch the MAC counter.
		if (!active) {
			return requestAPDU;
		}
		ByteArrayOutputStream requestData = new ByteArrayOutputStream();
		if (requestAPDU.getData() != null) {
			if (encryptMessageData) {
				encodeRequestEncryptMessageData(requestAPDU, requestData);
			} else {
				encodeRequestPlainMessageData(requestAPDU, requestData);
			}
		}
		// Order inside the command data: data object first, then the 0x97 Le object; the MAC
		// covers both.
		encodeRequestLE(requestAPDU, requestData);
		byte[] requestBytes = requestData.toByteArray();
		byte[] mac = encodeRequestComputeMAC(requestAPDU, requestBytes);
		return encodeRequestCreateSecureRequest(requestAPDU, requestBytes, mac);
	}

	/**
	 * The MAC covers the counter block (from initMacCipher), the padded header block, and then the
	 * padded data objects. Padding always adds 1 to 8 bytes: 11 bytes become 16 (0x80 + 4 zeros)
	 * and 16 bytes become 24.
	 */
	protected byte[] encodeRequestComputeMAC(RequestAPDU requestAPDU,
			byte[] requestBytes) {
		byte[] mac = new byte[8];
		byte[] paddedHeader = getPaddedApduHeader(requestAPDU);
		int macPaddingByte = 8 - (requestBytes.length % 8);
		byte[] paddedDataFields = new byte[requestBytes.length + macPaddingByte];
		System.arraycopy(requestBytes, 0, paddedDataFields, 0, requestBytes.length);
		paddedDataFields[requestBytes.length] = (byte) ISO_PADDING_STARTBYTE;
		initMacCipher(); // now with mac key
		// ISO9797algo3
		cipherMac.update(paddedHeader, 0, paddedHeader.length);
		cipherMac.update(paddedDataFields, 0, paddedDataFields.length);
		cipherMac.doFinal(mac, 0);
		return mac;
	}

	/**
	 * Appends the MAC object 8E 08 <mac>. The CLA is ORed with 0x0C exactly as in
	 * getPaddedApduHeader, so the card MACs the same header. Le is set to 0 on the wrapped command
	 * and extended format is used when the original Le exceeds 255.
	 */
	protected RequestAPDU encodeRequestCreateSecureRequest(
			RequestAPDU requestAPDU, byte[] requestBytes, byte[] mac)
			throws CardException {
		try {
			// create final SO APDU
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			data.write(requestBytes);
			data.write(0x8e);
			data.write(8);
			data.write(mac);
			byte[] secure = data.toByteArray();
			byte cla = (byte) (requestAPDU.getCla() | 0xc);
			RequestAPDU secureAPDU = new RequestAPDU(cla, requestAPDU.getIns(),
					requestAPDU.getP1(), requestAPDU.getP2(), secure, 0);
			if (requestAPDU.getLe() > 255) {
				secureAPDU.setExtendedApdu(true);
			}
			return secureAPDU;
		} catch (Exception e) {
			throw new CardException(e.getMessage(), e);
		}
	}

	/**
	 * Padding always adds 1 to 8 bytes: 5 data bytes get 0x80 00 00, and 8 data bytes get a full
	 * block. The block is then encrypted in place with CBC. Example: 8 data bytes give 16
	 * ciphertext bytes, written as 87 11 01 followed by the ciphertext.
	 */
	protected void encodeRequestEncryptMessageData(RequestAPDU requestAPDU,
			ByteArrayOutputStream requestData) throws CardException {
		try {
			int rest = requestAPDU.getData().length % 8;
			ByteArrayOutputStream paddedDataFields = new ByteArrayOutputStream();
			paddedDataFields.write(requestAPDU.getData());
			byte[] padding = new byte[8 - rest];
			padding[0] = (byte) ISO_PADDING_STARTBYTE;
			paddedDataFields.write(padding);
			byte[] paddedData = paddedDataFields.toByteArray();
			initEncTDesCipher();
			for (int pos = 0; pos < paddedData.length; pos = pos + 8) {
				cipherEnc.processBlock(paddedData, pos, paddedData, pos);
			}
			requestData.write(TCOS_TAG_ENCRYPTEDDATA);
			encodeRequestWriteTagLength(1 /*
										 * offset for padding indicator byte is
										 * obligatory for tcos3
										 */
					+ paddedData.length, requestData);
			requestData.write(TCOS_TAG_ENCRYPTEDDATA_PADDING_INDICATOR);
			requestData.write(paddedData);
		} catch (Exception e) {
			throw new CardException(e.getMessage(), e);
		}
	}

	/**
	 * An Le of -1 means no Le, so no 0x97 object is written. Le up to 255 is one byte (0 gives 97
	 * 01 00); larger values use two bytes, so 256 gives 97 02 01 00.
	 */
	protected void encodeRequestLE(RequestAPDU requestAPDU,
			ByteArrayOutputStream requestData) throws CardException {
		try {
			byte[] value = null;
			if (requestAPDU.getLe() != -1) {
				if (requestAPDU.getLe() > 0xff) {
					value = new byte[4];
					value[0] = (byte) 0x97;
					value[1] = 0x02;
					value[2] = (byte) ((requestAPDU.getLe() >> 8) & 0xff);
					value[3] = (byte) (requestAPDU.getLe() & 0xff);
				} else {
					value = new byte[3];
					value[0] = (byte) 0x97;
					value[1] = 0x01;
					value[2] = (byte) (requestAPDU.getLe() & 0xff);
				}
			}
			if (value != null) {
				requestData.write(value);
			}
		} catch (Exception e) {
			throw new CardException(e.getMessage(), e);
		}
	}

	protected void encodeRequestPlainMessageData(RequestAPDU requestAPDU,
			ByteArrayOutputStream requestData) throws CardException {
		try {
			requestData.write(TCOS_TAG_PLAINDATA);
			encodeRequestWriteTagLength(requestAPDU.getData().length,
					requestData);
			requestData.write(requestAPDU.getData());
		} catch (Exception e) {
			throw new CardException(e.getMessage(), e);
		}
	}

	/**
	 * BER length encoding: under 128 is one byte; 128 to 255 becomes 81 xx (200 gives 81 C8);
	 * above 255 becomes 82 hi lo (300 gives 82 01 2C).
	 */
	protected void encodeRequestWriteTagLength(int length,
			ByteArrayOutputStream requestData) {
		if (length < 128) {
			requestData.write(length);
		} else if (length > 255) {
			requestData.write(0x82);
			requestData.write((length >> 8) & 0xff);
			requestData.write(length & 0xff);
		} else {
			requestData.write(0x81);
			requestData.write(length & 0xff);
		}
	}

	protected void externalAuthenticate(
			IDeviceAuthenticationApplication application) throws CardException {
		// ksize is the modulus size in whole bytes. For a 1024-bit key, ksize is 128 and r is 106
		// bytes: 74 random bytes, then kIfd in the last 32.
		int ksize = ifd.publicKey.getModulus().bitLength() / 8;
		byte[] r = new byte[ksize - 22];
		random.nextBytes(r);
		System.arraycopy(kIfd, 0, r, r.length - kIfd.length, kIfd.length);
		// The hash binds r to the card's challenge and the chip identifier: SHA-1(r || iccRnd ||
		// iccId).
		sha1.update(r, 0, r.length);
		sha1.update(iccRnd, 0, iccRnd.length);
		sha1.update(iccId, 0, iccId.length);
		IDigest idigest = sha1.digest();
		ISO9796p2s1Encoding message = new ISO9796p2s1Encoding();
		message.setIntendedLengthBytes(ksize);
		message.setRecoverableMessage(r);
		byte[] eIfd;
		try {
			eIfd = message.encode(idigest.getBytes());
		} catch (IOException e) {
			throw new CardException(e.getMessage(), e);
		}
		// Raw RSA with the IFD private key signs the 9796-2 block. min() keeps the signature below
		// half the modulus, and the result is encrypted to the chip's public key before it is
		// sent.
		byte[] digIfd = rsaDecrypt(ifd.privateKey, eIfd);
		byte[] tIfd = rsaApplyMin(ifd.privateKey, digIfd);
		byte[] eTIfd = rsaEncrypt(iccPublicKey, tIfd);
		try {
			application.externalAuthenticate(eTIfd);
		} catch (CardApplicationException e) {
			throw new CardException(e.getMessage(), e);
		}
	}

	public ICardConnection getCardConnection() {
		return cardConnection;
	}

	public ICardProduct getCardProduct() {
		return cardProduct;
	}

	/**
	 * The ICC id we use to authenticate this chip
	 * 
	 * @return The 8 byte ICC identifier
	 * @throws CardException
	 */
	protected byte[] getIccId() throws CardException {
		// The read is cached by the file system application, so repeated construction on one
		// connection need not re-read the file.
		try {
			IFileSystemApplication application = getCardProduct()
					.createCardApplication(getCardConnection(),
							IFileSystemApplication.class);
			byte[] data = application.readBinaryCached(EF_GDO);
			if (data.length < 8) {
				throw new CardException("EF_GDO contains less than 8 bytes");
			}
			byte[] id = new byte[8];
			System.arraycopy(data, data.length - 8, id, 0, id.length);
			return id;
		} catch (CardApplicationException e) {
			throw new CardException(e.getMessage(), e);
		}
	}

	/**
	 * Integer division truncates, so a modulus whose bit length is not a multiple of 8 yields the
	 * lower byte count.
	 */
	protected int getIccKeySize() {
		return iccPublicKey.getModulus().bitLength() / 8;
	}

	/**
	 * Both records are read as unsigned big-endian integers, so a leading 0x00 or a high bit in
	 * the data does not change the sign.
	 */
	protected RSAPublicKey getIccPublicKey() throws CardException {
		try {
			IFileSystemApplication application = getCardProduct()
					.createCardApplication(cardConnection,
							IFileSystemApplication.class);
			byte[] data = application.readRecordCached(EF_PK_AUT_ICC, 1);
			byte[] data2 = application.readRecordCached(EF_PK_AUT_ICC, 2);
			BigInteger modulus = new BigInteger(1, data);
			BigInteger exponent = new BigInteger(1, data2);
			return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(
					new RSAPublicKeySpec(modulus, exponent));
		} catch (NoSuchAlgorithmException e) {
			throw new CardException(e.getMessage(), e);
		} catch (InvalidKeySpecException e) {
			throw new CardException(e.getMessage(), e);
		} catch (CardApplicationException e) {
			throw new CardException(e.getMessage(), e);
		}
	}

	/**
	 * Header block for the MAC: starts zeroed, receives insertHeader's bytes, gets the secure CLA
	 * in byte 0 and the padding start 0x80 in byte 4.
	 */
	protected byte[] getPaddedApduHeader(RequestAPDU requestAPDU) {
		byte[] headerBytes = new byte[8];
		requestAPDU.insertHeader(headerBytes, 0);
		headerBytes[0] = (byte) (requestAPDU.getCla() | 0xc);
		headerBytes[4] = (byte) ISO_PADDING_STARTBYTE;
		return headerBytes;
	}

	/**
	 * Returns null when the terminal offers no PIN entry application; the exception is
	 * deliberately not passed on.
	 */
	protected IPinEntryApplication getPinEntryApplication() {
		ICardTerminalProduct cardTerminalProduct = CardTerminalTools
				.getCardTerminalProduct(getCardConnection());
		try {
			return cardTerminalProduct.createCardTerminalApplication(
					getCardConnection(), IPinEntryApplication.class);
		} catch (CardApplicationException e) {
			// swallow exception
		}
		return null;
	}

	/**
	 * Decryption and encryption share key and IV, so each call restarts CBC from the zero IV.
	 */
	protected void initDecTDesCipher() {
		cipherEnc.init(false, new ParametersWithIV(new KeyParameter(kEnc),
				ivEnc));
	}

	protected void initEncTDesCipher() {
		cipherEnc.init(true, new ParametersWithIV(new KeyParameter(kEnc), ivEnc));
	}

	/**
	 * Runs at construction: sets up randomness and the digest and cipher, draws ifdRnd and kIfd,
	 * reads the chip id and key, and finally installs the IFD key. All of these are needed before
	 * authenticate.
	 */
	protected void initialize() throws CardException {
		random = new SecureRandom();
		try {
			sha1 = DigestEnvironment.get().createDigester("SHA1");
			cipherRsa = Cipher.getInstance("RSA/NONE/NoPadding", "BC");
		} catch (Exception e) {
			throw new CardException(e.getMessage(), e);
		}
		random.nextBytes(ifdRnd);
		random.nextBytes(kIfd);
		iccId = getIccId();
		iccPublicKey = getIccPublicKey();
		installIfd();
	}

	/**
	 * Re-keys the MAC, advances the shared counter, and feeds it as the first block. Example:
	 * counter 1 gives the block 00 00 00 00 00 00 00 01; a counter of 2^63 or more has a 9-byte
	 * toByteArray whose leading zero is dropped.
	 */
	protected void initMacCipher() {
		cipherMac.init(new KeyParameter(kMac));
		ivMac = ivMac.add(BigInteger.ONE);
		if (ivMac.compareTo(MAX_MAC_IV) > 0) {
			ivMac = BigInteger.ZERO;
		}
		// right-align the counter in 8 bytes, dropping a leading sign byte
		byte[] bytes = ivMac.toByteArray();
		byte[] iv = new byte[8];
		int length = Math.min(bytes.length, 8);
		System.arraycopy(bytes, bytes.length - length, iv, 8 - length, length);
		cipherMac.update(iv, 0, 8);
	}

	protected void installIfd() throws CardException {
		// Installation runs at most once per connection; the attribute records which path worked.
		if (getCardConnection().getAttribute(ATTR_INSTALLED_IFD) != null) {
			return;
		}
		// The certificate path is tried first; any failure is logged and the stored-key path is
		// used instead. If that also throws, no attribute is set.
		try {
			installIfdVc();
			getCardConnection().setAttribute(ATTR_INSTALLED_IFD, "VC");
			return;
		} catch (Exception e) {
			Log.log(Level.WARNING, e.getMessage());
		}
		installIfdSpk();
		getCardConnection().setAttribute(ATTR_INSTALLED_IFD, "SPK");
	}

	/**
	 * Stores the IFD public key only if records 5 and 6 differ from it; this costs a global PIN
	 * verification. The reads are uncached so that a key stored earlier is seen.
	 */
	protected void installIfdSpk() throws CardException {
		try {
			boolean equal = true;

			IFileSystemApplication application = getCardProduct()
					.createCardApplication(getCardConnection(),
							IFileSystemApplication.class);
			byte[] data = application.readRecord(EF_PK_AUT_EXT, 5);
			equal &= ifd.publicKey.getModulus().equals(new BigInteger(1, data));
			data = application.readRecord(EF_PK_AUT_EXT, 6);
			equal &= ifd.publicKey.getPublicExponent().equals(
					new BigInteger(1, data));
			if (!equal) {
				// IFD_SPK not installed
				Log.log(Level.FINE, "PK.AUT.IFD_SPK not installed");
				// first we have to authenticate with global PIN to get the
				// right
				// permissions. This is done without SM (only here).
				authenticateGlobalPin();
				Log.log(Level.FINE, "Global PIN verified");
				// toByteArray may start with a zero sign byte; mseSetAuthenticationKeyAndStore
				// strips it.
				byte[] modulus = ifd.publicKey.getModulus().toByteArray();
				byte[] exponent = ifd.publicKey.getPublicExponent()
						.toByteArray();
				mseSetAuthenticationKeyAndStore(0x81, new byte[] { (byte) PK_IFD_SPK_REF },
						modulus, exponent);
				Log.log(Level.FINE, "PK.AUT.IFD_SPK installed");
			}
		} catch (CardApplicationException e) {
			throw new CardException(e.getMessage(), e);
		}
	}

	/**
	 * Requires both the IFD certificate and CHR. If the card accepts the CHR as authentication
	 * key, nothing more is sent. Otherwise the CA certificate is verified under reference 0x71,
	 * then the IFD certificate under the CA's CHR. Each step is checked for an OK status and fails
	 * with a CardException, which installIfd catches.
	 */
	protected void installIfdVc() throws CardException {
		if (ifd.cvc == null || ifd.chr == null) {
			throw new CardException("untrusted IFD");
		}
		try {
			mseSetAuthenticationKey(0x41, ifd.chr);
			Log.log(Level.FINE, "PK.AUT.IFD_VC selected");
		} catch (Exception e) {
			// IFD_VC not known
			mseSetSignatureKey(0x81, new byte[] { (byte) 0x71 });
			Log.log(Level.FINE, "PK.RCA.IFD selected");
			byte[] cvc = ifd.caCvc;
			RequestAPDU request = new RequestAPDU((byte) 0x0, (byte) 0x2a, 0x0,
					0xae, cvc);
			ResponseAPDU response = getCardConnection().transmit(request);
			if (!response.isOk()) {
				throw new CardException("IFD authentication failed, "
						+ "CA CVC not verified ("
						+ response.getSwString() + ")");
			}
			Log.log(Level.FINE, "C.CV.AUT.CA verified");
			mseSetSignatureKey(0x81, ifd.caChr);
			Log.log(Level.FINE, "PK.CA.IFD selected");
			cvc = ifd.cvc;
			request = new RequestAPDU((byte) 0x0, (byte) 0x2a, 0x0,
					0xae, cvc);
			response = getCardConnection().transmit(request);
			if (!response.isOk()) {
				throw new CardException("IFD authentication failed, "
						+ "IFD CVC not verified ("
						+ response.getSwString() + ")");
			}
			Log.log(Level.FINE, "C.CVC.AUT.IFD installed");
		}
	}

	protected void internalAuthenticate(
			IDeviceAuthenticationApplication application) throws CardException {
		// Command data = ifdRnd || ifd.id, 16 bytes.
		byte[] command = new byte[16];
		System.arraycopy(ifdRnd, 0, command, 0, 8);
		System.arraycopy(ifd.id, 0, command, 8, 8);
		Object installedIfd = getCardConnection()
				.getAttribute(ATTR_INSTALLED_IFD);
		if (installedIfd == null) {
			throw new CardException("IFD not authenticated");
		}
		// On the certificate path the IFD CHR is selected again under both key ids before each
		// internal authentication.
		if ("VC".equals(installedIfd)) {
			mseSetAuthenticationKey(0x81, ifd.chr);
			mseSetAuthenticationKey(0x41, ifd.chr);
		}
		byte[] eIcc = null;
		try {
			eIcc = application.internalAuthenticate(command, getIccKeySize());
		} catch (CardApplicationException e) {
			throw new CardException(e.getMessage(), e);
		}
		// Decrypting with the IFD private key and then encrypting with the chip public key
		// recovers the chip's signature block; rsaRemoveMin undoes the min() step before 9796-2
		// decoding.
		byte[] tIcc = rsaDecrypt(ifd.privateKey, eIcc);
		byte[] dIcc = rsaEncrypt(iccPublicKey, tIcc);
		byte[] digIcc = rsaRemoveMin(iccPublicKey, dIcc);
		try {
			ISO9796p2s1Encoding eIccDecoder = new ISO9796p2s1Encoding();
			// SHA-1
			eIccDecoder.setDigestAlgorithmOid("1.3.14.3.2.26");
			IDigest H = DigestEnvironment.get().createDigest("SHA1",
					eIccDecoder.decode(digIcc));
			byte[] r = eIccDecoder.getRecoverableMessage();
			// The recovered message must be at least 106 bytes. The first 74 (random padding) are
			// skipped and the next 32 are kIcc, which matches a 128-byte layout.
			byte[] prnd2 = new byte[74];
			System.arraycopy(r, 0, prnd2, 0, prnd2.length);
			// copy kIcc from decoder
			System.arraycopy(r, prnd2.length, kIcc, 0, kIcc.length);
			// verify hash
			sha1.update(r, 0, r.length);
			sha1.update(ifdRnd, 0, ifdRnd.length);
			sha1.update(ifd.id, 0, ifd.id.length);
			// The recovered digest must equal SHA-1(r || ifdRnd || ifd.id), which ties the
			// response to this call's random and IFD id.
			if (!H.equals(sha1.digest())) {
				throw new CardException(
						"internal authentication failed: digest mismatch");
			}
		} catch (IOException e) {
			throw new CardException(e.getMessage(), e);
		}
	}

	public boolean isDisableSPE() {
		return disableSPE;
	}

	/**
	 * This is for setting the authentication key.
	 * 
	 * @param keyId
	 *            The key id to be used
	 * @param chr
	 *            The CHR to identify the key
	 * 
	 * @throws CardException
	 */
	protected void mseSetAuthenticationKey(int keyId, byte[] chr)
			throws CardException {
		// Data is 83 <len> <chr>, so an 8-byte CHR gives 10 bytes. keyId goes into P1 and 0xA4
		// into P2.
		byte[] value = new byte[chr.length + 2];
		value[0] = (byte) 0x83;
		value[1] = (byte) chr.length;
		System.arraycopy(chr, 0, value, 2, chr.length);
		RequestAPDU request = new RequestAPDU((byte) 0x0, (byte) 0x22, keyId,
				0xa4, value);
		ResponseAPDU response = getCardConnection().transmit(request);
		if (!response.isOk()) {
			throw new CardException(
					"IFD authentication failed, can't set authentication key "
							+ HexTools.bytesToHexString(chr) + " ("
							+ response.getSwString() + ")");
		}
	}

	/**
	 * This is for setting and storing the authentication key.
	 * 
	 * @param keyId
	 *            The key id to be used
	 * @param keyRef
	 *            The key ref to identify the key
	 * 
	 * @throws CardException
	 */
	protected void mseSetAuthenticationKeyAndStore(int keyId,
			byte[] keyRef, byte[] modulus, byte[] exponent)
			throws CardException {
		// strip a leading zero byte
		if (modulus[0] == 0) {
			byte[] mod = new byte[modulus.length - 1];
			System.arraycopy(modulus, 1, mod, 0, mod.length);
			modulus = mod;
		}
		if (exponent[0] == 0) {
			byte[] mod = new byte[exponent.length - 1];
			System.arraycopy(exponent, 1, mod, 0, mod.length);
			exponent = mod;
		}
		// Data is the key reference object followed by a 7F49 template holding 81 <modulus> and 82
		// <exponent>.
		TlvElement idTlv = CrdoTools.createKeyRefPublic(keyRef);
		Iso7816BerElement modulusTlv = new Iso7816BerElement(0x81, modulus);
		Iso7816BerElement exponentTlv = new Iso7816BerElement(0x82, exponent);
		Iso7816BerElement componentTlv = new Iso7816BerElement(0x7f49,
				ByteArrayTools.concat(modulusTlv.getEncoded(),
						exponentTlv.getEncoded()));
		RequestAPDU request = new RequestAPDU((byte) 0x0, (byte) 0x22, keyId,
				0xa4, ByteArrayTools.concat(idTlv.getEncoded(),
						componentTlv.getEncoded()));
		ResponseAPDU response = getCardConnection().transmit(request);
		if (!response.isOk()) {
			throw new CardException(
					"IFD authentication failed, can't set and store authentication key "
							+ HexTools.bytesToHexString(keyRef) + " ("
							+ response.getSwString() + ")");
		}
	}

	/**
	 * This is for setting the signature key.
	 * 
	 * @param keyId
	 *            The key id to be used
	 * @param chr
	 *            The CHR to identify the key
	 * 
	 * @throws CardException
	 */
	protected void mseSetSignatureKey(int keyId, byte[] chr)
			throws CardException {
		byte[] value = new byte[chr.length + 2];
		value[0] = (byte) 0x83;
		value[1] = (byte) chr.length;
		System.arraycopy(chr, 0, value, 2, chr.length);
		RequestAPDU request = new RequestAPDU((byte) 0x0, (byte) 0x22, keyId,
				0xb6, value);
		ResponseAPDU response = getCardConnection().transmit(request);
		if (!response.isOk()) {
			throw new CardException(
					"IFD authentication failed, can't set signature key "
							+ HexTools.bytesToHexString(chr) + " ("
							+ response.getSwString() + ")");
		}
	}

	/**
	 * apply min()
	 * 
	 * @param data
	 * @return the min() of data d, i.e. if d < m/2 return d else return (m-d)
	 *         &nbsp;(mod m)
	 */
	protected byte[] rsaApplyMin(RSAKey key, byte[] data) {
		// limit = floor(m/2). Example: m = 11, limit = 5; d = 8 becomes 3 and d = 5 stays 5.
		// toByteArray may add a leading zero byte.
		BigInteger m = key.getModulus();
		BigInteger limit = m.divide(BigInteger.valueOf(2));
		BigInteger d = new BigInteger(1, data);
		if (d.compareTo(limit) > 0) {
			// substract m-d (mod m)
			d = m.subtract(d);
		}
		return d.toByteArray();
	}

	/**
	 * Raw RSA (no padding) with the given private key; the decrypt mode acts as the private-key
	 * operation.
	 */
	protected byte[] rsaDecrypt(RSAPrivateKey key, byte[] eHint) throws CardException {
		try {
			cipherRsa.init(Cipher.DECRYPT_MODE, key);
			return cipherRsa.doFinal(eHint);
		} catch (Exception e) {
			throw new CardException(e.getMessage(), e);
		}
	}

	/**
	 * Raw RSA (no padding) with the given public key; it also serves to verify signature blocks.
	 */
	protected byte[] rsaEncrypt(RSAPublicKey key, byte[] hint) throws CardException {
		try {
			cipherRsa.init(Cipher.ENCRYPT_MODE, key);
			return cipherRsa.doFinal(hint);
		} catch (Exception e) {
			throw new CardException(e.getMessage(), e);
		}
	}

	/**
	 * remove min()
	 * 
	 * @param data
	 * @return a revers min() (remove min())
	 */
	protected byte[] rsaRemoveMin(RSAKey key, byte[] data) {
		// Data whose last byte has low nibble 12 (for example 0xBC) is returned unchanged;
		// otherwise m - data is computed.
		if ((data[data.length - 1] & 0xf) == 12) {
			return data;
		}
		byte[] temp = key.getModulus().subtract(new BigInteger(1, data))
				.toByteArray();
		if ((temp[temp.length - 1] & 0xf) == 12) {
			return temp;
		}
		return temp;
	}

	/**
	 * Set <code>true</code> to disable the SPE (secure pin entry) of the card
	 * terminal.
	 * 
	 * @param disableSPE
	 */
	public void setDisableSPE(boolean disableSPE) {
		this.disableSPE = disableSPE;
	}

	/**
	 * Affects only commands encoded after the call; responses are decrypted whenever they carry an
	 * 0x87 object.
	 */
	public void setEncryptMessageData(boolean encryptMessageData) {
		this.encryptMessageData = encryptMessageData;
	}

	/**
	 * Start secure messaging communications
	 * 
	 * @throws CardApplicationException
	 */
	public void startSecureMessaging() throws CardApplicationException {
		// active is set only after authenticate returns, so a failed authentication leaves SM off.
		authenticate();
		active = true;
	}

	/**
	 * Stop secure messaging communications.
	 * 
	 * @throws CardApplicationException
	 */
	public void stopSecureMessaging() throws CardApplicationException {
		// Keys, ciphers and the MAC counter are kept, so a later startSecureMessaging resumes the
		// same session without re-authenticating.
		active = false;
	}


	/**
	 * Terminal-side key material. id is used in internal authentication; cvc, chr, caCvc and caChr
	 * are used on the certificate path, and a null cvc or chr makes that path fail.
	 */
	static public class IFD {

		/**
		 * The IFD private key we use to authenticate this reader
		 */
		public RSAPrivateKey privateKey;

		/**
		 * The IFD public key we use to authenticate this reader
		 */
		public RSAPublicKey publicKey;

		/**
		 * The IFD id we use for internal authentication
		 */
		public byte[] id;

		/**
		 * The IFD card verifiable certificate for external authentication
		 */
		public byte[] cvc;

		/**
		 * The IFD chr for external authentication
		 */
		public byte[] chr;

		/**
		 * A CA CVC imported by our MSE command (if applicable)
		 */
		public byte[] caCvc;

		/**
		 * A CA CHR imported by our MSE command (if applicable)
		 */
		public byte[] caChr;
	}
}
