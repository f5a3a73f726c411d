/*
 * Writes a private key with its certificate chain into a key store and can record the passwords in
 * a text file beside it. Setting a certificate derives the chain. A run then optionally replaces
 * both passwords with one random value, loads or creates the store through a facade chosen for the
 * target locator, adds the chain and the key entry, saves the store and writes the password file
 * if enabled. The same password fields feed generation, store writing and the password file.
 */
package de.obvara.security.certificate.export.key;

import de.obvara.security.app.validation.ValidationTools;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.export.common.IKeyExporter;
import de.obvara.security.certificate.export.common.StreamCertificateExporter;
import de.obvara.security.certificate.provider.keystore.KeyStoreFacade;
import de.obvara.security.certificate.provider.keystore.KeyStoreFactory;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class KeyExporter extends StreamCertificateExporter implements
		IKeyExporter {
	public static final String ARG_ALIAS = "alias"; //$NON-NLS-1$

	public static final String ARG_GENERATEPASSWORD = "generatePassword"; //$NON-NLS-1$

	public static final String ARG_STOREPASSWORD = "storePassword"; //$NON-NLS-1$

	public static final String ARG_IDPASSWORD = "idPassword"; //$NON-NLS-1$

	public static final String ARG_WRITEPASSWORDFILE = "writePasswordFile"; //$NON-NLS-1$

	public static final String ARG_PASSWORDFILELOCATOR = "passwordFileLocator"; //$NON-NLS-1$

	private static final int PASSWORD_LENGTH = 10;

	/**
	 * Filled by the static block with the 62 characters 0-9, A-Z and a-z, in that order; each
	 * generated character is an index drawn uniformly from 0 to 61 by the shared SecureRandom.
	 */
	private static final Character PASSWORD_CHARACTERS[];

	private static final SecureRandom RANDOM = new SecureRandom();

	static {
		List<Character> characters = new ArrayList<Character>();
		for (int i = '0'; i <= '9'; i++) {
			characters.add(Character.valueOf((char) i));
		}
		for (int i = 'A'; i <= 'Z'; i++) {
			characters.add(Character.valueOf((char) i));
		}
		for (int i = 'a'; i <= 'z'; i++) {
			characters.add(Character.valueOf((char) i));
		}
		PASSWORD_CHARACTERS = characters.toArray(new Character[0]);
	}

	private boolean generatePassword;

	private boolean writePasswordFile;

	private ILocator passwordFileLocator;

	private String storePassword;

	private String keyPassword;

	private String alias;

	private IX509PublicKeyCertificate[] certificateChain;

	public KeyExporter(IFactory factory) {
		super(factory);
	}

	/**
	 * Password generation has to run before writeKeyStore, since the store, the key entry and the
	 * password file all read the password fields.
	 */
	@Override
	protected void basicRun() throws Exception {
		if (isGeneratePassword()) {
			generatePassword();
		}
		writeKeyStore();
		ok();
	}

	/**
	 * Asks ValidationTools for the certificate's path and copies it into a public-key array; a
	 * null or empty path yields a one-element chain holding just the certificate.
	 */
	protected IX509PublicKeyCertificate[] buildCertificateChain(
			IX509Certificate certificate) throws IOException {
		IX509Certificate chain[] = ValidationTools
				.getCertificatePath(certificate);
		if (chain == null || chain.length == 0) {
			return new IX509PublicKeyCertificate[] { (IX509PublicKeyCertificate) certificate };
		}
		IX509PublicKeyCertificate result[] = new IX509PublicKeyCertificate[chain.length];
		// System.arraycopy checks each element against the target type and throws
		// ArrayStoreException if a path entry is not an IX509PublicKeyCertificate.
		System.arraycopy(chain, 0, result, 0, chain.length);
		return result;
	}

	protected char generateCharacter() {
		int rnd = RANDOM.nextInt(PASSWORD_CHARACTERS.length);
		return PASSWORD_CHARACTERS[rnd].charValue();
	}

	/**
	 * Draws 10 characters, so there are 62^10, about 8.4 × 10^17, possible passwords, and assigns
	 * the same string to key and store, replacing any passwords set before.
	 */
	protected void generatePassword() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < PASSWORD_LENGTH; i++) {
			char ch = generateCharacter();
			sb.append(ch);
		}
		setKeyPassword(sb.toString());
		setStorePassword(sb.toString());
	}

	/**
	 * The alias in the keystore.
	 * 
	 * @return The alias in the keystore.
	 * 
	 * @see de.obvara.security.certificate.export.common.IKeyExporter#getAlias()
	 */
	@Override
	public String getAlias() {
		return alias;
	}

	public IX509PublicKeyCertificate[] getCertificateChain() throws IOException {
		return certificateChain;
	}

	/**
	 * The password to protect the key.
	 * 
	 * @return The password to protect the key.
	 * 
	 * @see de.obvara.security.certificate.export.common.IKeyExporter#getKeyPassword()
	 */
	@Override
	public String getKeyPassword() {
		return keyPassword;
	}

	public ILocator getPasswordFileLocator() {
		return passwordFileLocator;
	}

	/**
	 * The password to protect the keystore.
	 * 
	 * @return The password to protect the keystore.
	 * 
	 * @see de.obvara.security.certificate.export.common.IKeyExporter#getStorePassword()
	 */
	@Override
	public String getStorePassword() {
		return storePassword;
	}

	public boolean isGeneratePassword() {
		return generatePassword;
	}

	public boolean isWritePasswordFile() {
		return writePasswordFile;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * The chain is derived when the certificate is set, so a later setCertificateChain overrides
	 * it; if the path lookup throws IOException the chain is the certificate alone.
	 */
	@Override
	public void setCertificate(IX509Certificate certificate) {
		super.setCertificate(certificate);
		try {
			setCertificateChain(buildCertificateChain(certificate));
		} catch (IOException e) {
			setCertificateChain(new IX509PublicKeyCertificate[] { (IX509PublicKeyCertificate) certificate });
		}
	}

	public void setCertificateChain(IX509PublicKeyCertificate[] certificateChain) {
		this.certificateChain = certificateChain;
	}

	public void setGeneratePassword(boolean generatePassword) {
		this.generatePassword = generatePassword;
	}

	public void setKeyPassword(String keyPassword) {
		this.keyPassword = keyPassword;
	}

	public void setPasswordFileLocator(ILocator passwordFileLocator) {
		this.passwordFileLocator = passwordFileLocator;
	}

	public void setStorePassword(String storePassword) {
		this.storePassword = storePassword;
	}

	public void setWritePasswordFile(boolean writePasswordFile) {
		this.writePasswordFile = writePasswordFile;
	}

	protected void writeKeyStore() throws GeneralSecurityException, IOException {
		ILocator locator = getLocator();
		boolean append = false;
		if (KeyStoreFacade.isJKS(getLocator())) {
			// jks allows append, others not
			append = isAppend();
		}
		// Without append and without overwrite the output goes to the locator from makeUnique, and
		// the password file is named after that locator, not the configured one.
		if (!append && !isOverwrite()) {
			locator = makeUnique(locator);
		}
		KeyStoreFacade facade = (KeyStoreFacade) KeyStoreFactory.get().create(
				locator);
		// The key password stands in only when the facade asks for a store password and none is
		// set, so store and password file then share it.
		if (facade.needsKeyStorePassword()
				&& StringTools.isEmpty(getStorePassword())) {
			setStorePassword(getKeyPassword());
		}
		// An existing store is loaded only when appending to a JKS target that exists; every other
		// case starts from an empty store.
		if (append && locator.exists()) {
			facade.load();
		} else {
			facade.create();
		}
		KeyStore keyStore = facade.getKeyStore();
		X509Certificate[] certificates = CertificateTools
				.toJavaCerts(getCertificateChain());
		// Trusted entries get aliases "1", "2" and so on by chain position; in a loaded store,
		// setCertificateEntry replaces trusted certificates already under those aliases.
		int index = 1;
		for (X509Certificate certificate : certificates) {
			keyStore.setCertificateEntry(String.valueOf(index++), certificate);
		}
		// A key password is passed only when the facade needs one; otherwise the key entry is set
		// with a null password.
		if (facade.needsKeyPassword()) {
			keyStore.setKeyEntry(getAlias(), getPrivateKey(),
					getKeyPassword().toCharArray(), certificates);

		} else {
			keyStore.setKeyEntry(getAlias(), getPrivateKey(), null, certificates);
		}
		writeKeyStore(keyStore, locator);
		if (isWritePasswordFile()) {
			writePasswordFile(locator);
		}
	}

	/**
	 * A null store password is stored as an empty char array; the stream is closed in finally even
	 * when store throws.
	 */
	protected void writeKeyStore(KeyStore keyStore, ILocator locator)
			throws GeneralSecurityException, IOException {
		OutputStream os = null;
		try {
			os = locator.getOutputStream();
			keyStore.store(
					os,
					(getStorePassword() == null) ? new char[0]
							: getStorePassword().toCharArray());
		} finally {
			StreamTools.close(os);
		}
	}

	/**
	 * Without a configured locator the file goes beside the key store with .txt appended to its
	 * full name, e.g. keys.p12 becomes keys.p12.txt; it lists the alias and each non-null password
	 * on its own line.
	 */
	protected void writePasswordFile(ILocator keyLocator) throws IOException {
		ILocator targetLocator = getPasswordFileLocator();
		if (targetLocator == null) {
			targetLocator = keyLocator.getParent().getChild(
					keyLocator.getName() + ".txt");
		}
		Writer w = targetLocator.getWriter();
		try {
			w.write("Alias: " + getAlias() + StringTools.LS);
			if (getKeyPassword() != null) {
				w.write("Key password: " + getKeyPassword() + StringTools.LS);
			}
			if (getStorePassword() != null) {
				w.write("Store password: " + getStorePassword() + StringTools.LS);
			}
		} finally {
			StreamTools.close(w);
		}
	}
}
