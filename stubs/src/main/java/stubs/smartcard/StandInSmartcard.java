package stubs.smartcard;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Stand-in for a RenveTro g2 signature card (a TCOS smart card with a signature application):
 * the card's side of ISO/IEC 7816-4. It holds a file system (MF, EF.GDO, the directories NKS and
 * SigG with certificate files and EF_KEYD), PINs with retry counters and reset codes, and RSA
 * keys of its own with self-issued certificates, and answers command APDUs: SELECT, READ BINARY,
 * READ RECORD, VERIFY, CHANGE REFERENCE DATA, RESET RETRY COUNTER, MANAGE SECURITY ENVIRONMENT,
 * PERFORM SECURITY OPERATION (compute digital signature, decipher), INTERNAL AUTHENTICATE and
 * GET CHALLENGE. Secure messaging (CLA 0C) is not spoken (6882). The layout matches
 * <code>de/obvara/security/smartcard/product/renvetro/card.xml</code>; ids and values the code
 * does not give (file ids of NKS/SigG, key and PIN references, PIN values) are placeholders.
 */
public class StandInSmartcard {

	/** ATR: TS 3B, T0 0A (no interface bytes, 10 historical bytes "STANDIN-G2"). */
	static public final byte[] ATR = new byte[] { 0x3B, 0x0A, 'S', 'T', 'A', 'N', 'D', 'I', 'N',
			'-', 'G', '2' };

	static public final String PIN_GLOBAL = "123456";
	static public final String PUK_GLOBAL = "87654321";
	static public final String PIN_QES = "654321";
	static public final String PUK_QES = "12345678";

	static public final int SW_OK = 0x9000;

	/** A file of the card: a DF (children) or an EF (transparent content or records). */
	static public class CardFile {

		final int fid;
		final byte[] aid;
		final CardFile parent;
		final Map<Integer, CardFile> children = new LinkedHashMap<Integer, CardFile>();
		byte[] content;
		List<byte[]> records;

		CardFile(CardFile parent, int fid, byte[] aid) {
			this.parent = parent;
			this.fid = fid;
			this.aid = aid;
			if (parent != null) {
				parent.children.put(fid, this);
			}
		}

		boolean isDf() {
			return content == null && records == null;
		}

	}

	/** A PIN (or reset code) with its retry counter. */
	static public class Pin {

		final int reference;
		final CardFile df;
		final int maxRetries;
		byte[] value;
		int retries;
		Pin resetBy;
		boolean transport;

		Pin(int reference, CardFile df, String value, int maxRetries) {
			this.reference = reference;
			this.df = df;
			this.value = value.getBytes();
			this.maxRetries = maxRetries;
			this.retries = maxRetries;
		}

	}

	/** A private key and the PIN guarding it. */
	static public class Key {

		final int reference;
		final KeyPair keyPair;
		final Pin pin;
		final X509Certificate certificate;

		Key(int reference, KeyPair keyPair, Pin pin, X509Certificate certificate) {
			this.reference = reference;
			this.keyPair = keyPair;
			this.pin = pin;
			this.certificate = certificate;
		}

	}

	private final CardFile mf = new CardFile(null, 0x3F00, null);
	private final Map<Integer, Pin> pins = new HashMap<Integer, Pin>();
	private final Map<Integer, Key> keys = new HashMap<Integer, Key>();
	private final Set<Pin> verified = new HashSet<Pin>();
	private final SecureRandom random = new SecureRandom();
	private CardFile currentDf = mf;
	private CardFile currentEf;
	private Key currentKey;
	private final List<String> log = new ArrayList<String>();

	/** The data of the chained commands so far (command chaining, CLA bit 10). */
	private final java.io.ByteArrayOutputStream chained = new java.io.ByteArrayOutputStream();

	public StandInSmartcard() {
		super();
		try {
			build();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("can't create the card's keys", e);
		}
	}

	private void build() throws GeneralSecurityException {
		// EF.GDO (3F00/2F02, as CardStateApp reads it): tag 5A with the card serial number
		CardFile gdo = new CardFile(mf, 0x2F02, null);
		gdo.content = new byte[] { 0x5A, 0x0A, 0x72, 0x76, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x12, 0x34 };
		// DF.NKS (placeholder FID 4E4B and AID) and DF.SigG (placeholder FID 5349 would clash with
		// EF_KEYD, so 1FFF, and a placeholder AID)
		CardFile nks = new CardFile(mf, 0x4E4B, hex("D27600000000000000004E4B53"));
		CardFile sigg = new CardFile(mf, 0x1FFF, hex("D2760000000000000000536967"));
		// EF_KEYD (5349 in the key's DF; CommonAppFactory reads record 1 of SigG): one record
		// per key with its reference (84) and the templates it may be used in (B6 signature,
		// B8 decipher, A4 authentication); no restricted key pattern
		CardFile keydSigg = new CardFile(sigg, 0x5349, null);
		keydSigg.records = new ArrayList<byte[]>();
		keydSigg.records.add(hex("7B08840184B603800102"));
		CardFile keydNks = new CardFile(nks, 0x5349, null);
		keydNks.records = new ArrayList<byte[]>();
		keydNks.records.add(hex("7B1284010" + "2B603800102B80380010AA403800102"));

		Pin pinGlobal = new Pin(0x00, mf, PIN_GLOBAL, 3);
		Pin pukGlobal = new Pin(0x01, mf, PUK_GLOBAL, 10);
		pinGlobal.resetBy = pukGlobal;
		Pin pinQes = new Pin(0x81, sigg, PIN_QES, 3);
		Pin pukQes = new Pin(0x82, sigg, PUK_QES, 10);
		pinQes.resetBy = pukQes;
		for (Pin pin : new Pin[] { pinGlobal, pukGlobal, pinQes, pukQes }) {
			pins.put(pin.reference, pin);
		}

		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048, random);
		KeyPair aut = generator.generateKeyPair();
		KeyPair qes = generator.generateKeyPair();
		Key autKey = new Key(0x02, aut, pinGlobal,
				certificate(aut, "CN=Stand-in Card Holder,OU=Authentication,O=Stand-in", 1));
		Key qesKey = new Key(0x84, qes, pinQes,
				certificate(qes, "CN=Stand-in Card Holder,OU=Signature,O=Stand-in", 2));
		keys.put(autKey.reference, autKey);
		keys.put(qesKey.reference, qesKey);
		// C.CH.AUT (NKS/C500) and C.CH.QES (SigG/C000), placeholder FIDs
		new CardFile(nks, 0xC500, null).content = autKey.certificate.getEncoded();
		new CardFile(sigg, 0xC000, null).content = qesKey.certificate.getEncoded();
	}

	private X509Certificate certificate(KeyPair keyPair, String dn, int serial)
			throws GeneralSecurityException {
		try {
			X500Principal subject = new X500Principal(dn);
			X500Principal issuer = new X500Principal("CN=Stand-in Card Issuer,O=Stand-in");
			Date from = new Date(System.currentTimeMillis() - 86400000L);
			Date to = new Date(System.currentTimeMillis() + 365L * 86400000L);
			JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer,
					BigInteger.valueOf(serial), from, to, subject, keyPair.getPublic());
			return new JcaX509CertificateConverter().getCertificate(builder.build(
					new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
		} catch (Exception e) {
			throw new GeneralSecurityException(e);
		}
	}

	/**
	 * The certificate belonging to the key with <code>reference</code>.
	 */
	public X509Certificate getCertificate(int keyReference) {
		Key key = keys.get(keyReference);
		return key == null ? null : key.certificate;
	}

	/**
	 * The commands received so far (hex, PIN data hidden).
	 */
	public synchronized List<String> getLog() {
		return new ArrayList<String>(log);
	}

	/**
	 * The retry counter of the PIN with <code>reference</code>.
	 */
	public synchronized int getRetries(int reference) {
		return pins.get(reference).retries;
	}

	/**
	 * Puts the PIN with <code>reference</code> into its transport state (as issued): VERIFY
	 * answers 6985 until CHANGE REFERENCE DATA replaces the transport PIN with a PIN of the holder.
	 */
	public synchronized void setTransportPin(int reference, String transportPin) {
		Pin pin = pins.get(reference);
		pin.value = transportPin.getBytes();
		pin.transport = true;
	}

	/**
	 * A reset: the security state is cleared, the MF selected.
	 */
	public synchronized void reset() {
		verified.clear();
		currentDf = mf;
		currentEf = null;
		currentKey = null;
	}

	/**
	 * Process one command APDU and return the response APDU (data + SW1 SW2).
	 */
	public synchronized byte[] process(byte[] apdu) {
		if (apdu.length < 4) {
			return sw(0x6700);
		}
		int cla = apdu[0] & 0xFF;
		int ins = apdu[1] & 0xFF;
		int p1 = apdu[2] & 0xFF;
		int p2 = apdu[3] & 0xFF;
		byte[] data;
		int le;
		try {
			javax.smartcardio.CommandAPDU command = new javax.smartcardio.CommandAPDU(apdu);
			data = command.getData();
			le = command.getNe();
		} catch (IllegalArgumentException e) {
			return sw(0x6700);
		}
		log.add(String.format("%02X %02X %02X %02X", cla, ins, p1, p2)
				+ (ins == 0x20 || ins == 0x24 || ins == 0x2C ? " <hidden>" : " " + toHex(data)));
		if ((cla & 0x0C) != 0) {
			return sw(0x6882);
		}
		if ((cla & 0x10) != 0) {
			// a part of a chain: kept until the last command of the chain, which is processed
			// with the data of all parts
			chained.write(data, 0, data.length);
			return sw(SW_OK);
		}
		if (chained.size() > 0) {
			chained.write(data, 0, data.length);
			data = chained.toByteArray();
			chained.reset();
		}
		switch (ins) {
		case 0xA4:
			return select(p1, p2, data);
		case 0xB0:
			return readBinary(p1, p2, le);
		case 0xB2:
			return readRecord(p1, p2);
		case 0x20:
			return verify(p2, data);
		case 0x24:
			return changeReferenceData(p1, p2, data);
		case 0x2C:
			return resetRetryCounter(p1, p2, data);
		case 0x22:
			return manageSecurityEnvironment(p1, p2, data);
		case 0x2A:
			return performSecurityOperation(p1, p2, data);
		case 0x88:
			return internalAuthenticate(data);
		case 0x84:
			byte[] challenge = new byte[le == 0 ? 8 : Math.min(le, 256)];
			random.nextBytes(challenge);
			return response(challenge, SW_OK);
		default:
			return sw(0x6D00);
		}
	}

	private byte[] select(int p1, int p2, byte[] data) {
		CardFile file = null;
		switch (p1) {
		case 0x00:
			if (data.length == 0 || (data.length == 2 && fid(data, 0) == 0x3F00)) {
				file = mf;
			} else if (data.length == 2) {
				file = child(currentDf, fid(data, 0));
				if (file == null && currentDf.parent != null) {
					file = child(currentDf.parent, fid(data, 0));
				}
			}
			break;
		case 0x01:
		case 0x02:
			file = data.length == 2 ? child(currentDf, fid(data, 0)) : null;
			if (file != null && file.isDf() != (p1 == 0x01)) {
				file = null;
			}
			break;
		case 0x03:
			file = currentDf.parent == null ? mf : currentDf.parent;
			break;
		case 0x04:
			file = findByName(mf, data);
			break;
		case 0x08:
		case 0x09:
			if (data.length == 0 || data.length % 2 != 0) {
				return sw(0x6A87);
			}
			file = p1 == 0x08 ? mf : currentDf;
			for (int i = 0; i < data.length && file != null; i += 2) {
				int fid = fid(data, i);
				file = (i == 0 && fid == 0x3F00 && p1 == 0x08) ? mf : child(file, fid);
			}
			break;
		default:
			return sw(0x6A86);
		}
		if (file == null) {
			return sw(0x6A82);
		}
		if (file.isDf()) {
			currentDf = file;
			currentEf = null;
		} else {
			currentDf = file.parent;
			currentEf = file;
		}
		if ((p2 & 0x0C) == 0x0C) {
			return sw(SW_OK);
		}
		return response(fcp(file), SW_OK);
	}

	private byte[] fcp(CardFile file) {
		ByteArrayOutputStream inner = new ByteArrayOutputStream();
		tlv(inner, 0x82, new byte[] { (byte) (file.isDf() ? 0x38 : (file.records != null ? 0x02 : 0x01)) });
		tlv(inner, 0x83, new byte[] { (byte) (file.fid >> 8), (byte) file.fid });
		if (file.aid != null) {
			tlv(inner, 0x84, file.aid);
		}
		if (file.content != null) {
			tlv(inner, 0x80, new byte[] { (byte) (file.content.length >> 8), (byte) file.content.length });
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		tlv(out, 0x62, inner.toByteArray());
		return out.toByteArray();
	}

	private byte[] readBinary(int p1, int p2, int le) {
		CardFile file = currentEf;
		int offset;
		if ((p1 & 0x80) != 0) {
			file = findBySfi(p1 & 0x1F);
			offset = p2;
		} else {
			offset = (p1 << 8) | p2;
		}
		if (file == null) {
			return sw(0x6986);
		}
		if (file.content == null) {
			return sw(0x6981);
		}
		currentEf = file;
		if (offset > file.content.length) {
			return sw(0x6B00);
		}
		int wanted = le == 0 ? 256 : le;
		int n = Math.min(wanted, file.content.length - offset);
		byte[] result = Arrays.copyOfRange(file.content, offset, offset + n);
		return response(result, n < wanted ? 0x6282 : SW_OK);
	}

	private byte[] readRecord(int p1, int p2) {
		CardFile file = currentEf;
		if ((p2 >> 3) != 0) {
			file = findBySfi(p2 >> 3);
		}
		if (file == null) {
			return sw(0x6986);
		}
		if (file.records == null) {
			return sw(0x6981);
		}
		if (p1 < 1 || p1 > file.records.size()) {
			return sw(0x6A83);
		}
		return response(file.records.get(p1 - 1).clone(), SW_OK);
	}

	/**
	 * The PIN with reference <code>p2</code>; a DF-specific PIN (bit 8 set) is found only in its
	 * DF and below.
	 */
	private Pin pin(int p2) {
		Pin pin = pins.get(p2);
		if (pin != null && (p2 & 0x80) != 0) {
			for (CardFile df = currentDf; df != null; df = df.parent) {
				if (df == pin.df) {
					return pin;
				}
			}
			return null;
		}
		return pin;
	}

	private byte[] verify(int p2, byte[] data) {
		Pin pin = pin(p2);
		if (pin == null) {
			return sw(0x6A88);
		}
		if (pin.transport) {
			return sw(0x6985);
		}
		if (data.length == 0) {
			if (pin.retries == 0) {
				return sw(0x6983);
			}
			return verified.contains(pin) ? sw(SW_OK) : sw(0x63C0 | pin.retries);
		}
		return check(pin, data);
	}

	/**
	 * Compare <code>data</code> with the PIN value (the PIN block with the padding bytes FF
	 * removed), count down on failure.
	 */
	private byte[] check(Pin pin, byte[] data) {
		if (pin.retries == 0) {
			return sw(0x6983);
		}
		if (Arrays.equals(strip(data), pin.value)) {
			pin.retries = pin.maxRetries;
			verified.add(pin);
			return sw(SW_OK);
		}
		pin.retries--;
		verified.remove(pin);
		return sw(pin.retries == 0 ? 0x6983 : 0x63C0 | pin.retries);
	}

	private byte[] changeReferenceData(int p1, int p2, byte[] data) {
		Pin pin = pin(p2);
		if (pin == null) {
			return sw(0x6A88);
		}
		if (p1 == 0x01) {
			if (!verified.contains(pin)) {
				return sw(0x6982);
			}
			pin.value = strip(data);
			return sw(SW_OK);
		}
		int split = splitOffset(data, pin.value.length);
		byte[] result = check(pin, Arrays.copyOfRange(data, 0, split));
		if (!Arrays.equals(result, sw(SW_OK))) {
			return result;
		}
		pin.value = strip(Arrays.copyOfRange(data, split, data.length));
		pin.transport = false;
		return sw(SW_OK);
	}

	private byte[] resetRetryCounter(int p1, int p2, byte[] data) {
		Pin pin = pin(p2);
		if (pin == null || pin.resetBy == null) {
			return sw(0x6A88);
		}
		if (p1 == 0x00 || p1 == 0x01) {
			int split = p1 == 0x01 ? data.length : splitOffset(data, pin.resetBy.value.length);
			byte[] result = check(pin.resetBy, Arrays.copyOfRange(data, 0, split));
			if (!Arrays.equals(result, sw(SW_OK))) {
				return result;
			}
			if (p1 == 0x00) {
				pin.value = strip(Arrays.copyOfRange(data, split, data.length));
			}
		} else if (p1 == 0x03) {
			if (!verified.contains(pin.resetBy)) {
				return sw(0x6982);
			}
		} else {
			return sw(0x6A86);
		}
		pin.retries = pin.maxRetries;
		return sw(SW_OK);
	}

	private byte[] manageSecurityEnvironment(int p1, int p2, byte[] data) {
		if ((p1 & 0x01) == 0 && p1 != 0xF3) {
			return sw(0x6A86);
		}
		if (p1 == 0xF3) {
			currentKey = null;
			return sw(SW_OK);
		}
		for (int i = 0; i + 1 < data.length;) {
			int tag = data[i] & 0xFF;
			int len = data[i + 1] & 0xFF;
			if (tag == 0x84 || tag == 0x83) {
				int ref = len > 0 ? data[i + 2 + len - 1] & 0xFF : -1;
				currentKey = keys.get(ref);
				if (currentKey == null) {
					return sw(0x6A88);
				}
			}
			i += 2 + len;
		}
		return sw(SW_OK);
	}

	private byte[] performSecurityOperation(int p1, int p2, byte[] data) {
		if (p1 == 0x9E && p2 == 0x9A) {
			Key key = usableKey();
			if (key == null) {
				return sw(currentKey == null ? 0x6985 : 0x6982);
			}
			return rsa(key, pad1(data, key), SW_OK);
		}
		if (p1 == 0x80 && p2 == 0x86) {
			Key key = usableKey();
			if (key == null) {
				return sw(currentKey == null ? 0x6985 : 0x6982);
			}
			if (data.length < 1) {
				return sw(0x6700);
			}
			return rsa(key, Arrays.copyOfRange(data, 1, data.length), SW_OK);
		}
		return sw(0x6A86);
	}

	private byte[] internalAuthenticate(byte[] data) {
		Key key = usableKey();
		if (key == null) {
			return sw(currentKey == null ? 0x6985 : 0x6982);
		}
		return rsa(key, pad1(data, key), SW_OK);
	}

	private Key usableKey() {
		if (currentKey == null || !verified.contains(currentKey.pin)) {
			return null;
		}
		return currentKey;
	}

	/**
	 * PKCS #1 v1.5 block type 1: 00 01 FF .. FF 00 data.
	 */
	private byte[] pad1(byte[] data, Key key) {
		int k = (((RSAPrivateCrtKey) key.keyPair.getPrivate()).getModulus().bitLength() + 7) / 8;
		if (data.length > k - 11) {
			return null;
		}
		byte[] block = new byte[k];
		Arrays.fill(block, (byte) 0xFF);
		block[0] = 0;
		block[1] = 1;
		block[k - data.length - 1] = 0;
		System.arraycopy(data, 0, block, k - data.length, data.length);
		return block;
	}

	/**
	 * The raw RSA private key operation on a block as long as the modulus.
	 */
	private byte[] rsa(Key key, byte[] block, int sw) {
		if (block == null) {
			return sw(0x6A80);
		}
		RSAPrivateCrtKey privateKey = (RSAPrivateCrtKey) key.keyPair.getPrivate();
		BigInteger n = privateKey.getModulus();
		int k = (n.bitLength() + 7) / 8;
		BigInteger m = new BigInteger(1, block);
		if (block.length != k || m.compareTo(n) >= 0) {
			return sw(0x6A80);
		}
		byte[] raw = m.modPow(privateKey.getPrivateExponent(), n).toByteArray();
		byte[] result = new byte[k];
		int copy = Math.min(raw.length, k);
		System.arraycopy(raw, raw.length - copy, result, k - copy, copy);
		return response(result, sw);
	}

	private CardFile child(CardFile df, int fid) {
		return df == null ? null : df.children.get(fid);
	}

	private CardFile findByName(CardFile df, byte[] name) {
		if (df.aid != null && Arrays.equals(df.aid, name)) {
			return df;
		}
		for (CardFile child : df.children.values()) {
			CardFile found = findByName(child, name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private CardFile findBySfi(int sfi) {
		for (CardFile child : currentDf.children.values()) {
			if ((child.fid & 0x1F) == sfi && !child.isDf()) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Where the first PIN block of CHANGE REFERENCE DATA / RESET RETRY COUNTER ends: after
	 * <code>length</code> bytes plus its padding bytes FF.
	 */
	private int splitOffset(byte[] data, int length) {
		int i = Math.min(length, data.length);
		while (i < data.length && data[i] == (byte) 0xFF) {
			i++;
		}
		return i;
	}

	static private byte[] strip(byte[] data) {
		int end = data.length;
		while (end > 0 && data[end - 1] == (byte) 0xFF) {
			end--;
		}
		return Arrays.copyOf(data, end);
	}

	static private int fid(byte[] data, int offset) {
		return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
	}

	static private void tlv(ByteArrayOutputStream out, int tag, byte[] value) {
		out.write(tag);
		out.write(value.length);
		out.writeBytes(value);
	}

	static private byte[] response(byte[] data, int sw) {
		byte[] result = Arrays.copyOf(data, data.length + 2);
		result[data.length] = (byte) (sw >> 8);
		result[data.length + 1] = (byte) sw;
		return result;
	}

	static private byte[] sw(int sw) {
		return new byte[] { (byte) (sw >> 8), (byte) sw };
	}

	static private byte[] hex(String hex) {
		return java.util.HexFormat.of().parseHex(hex);
	}

	static private String toHex(byte[] data) {
		return java.util.HexFormat.of().withUpperCase().formatHex(data);
	}

}
