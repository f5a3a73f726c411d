/*
 * Builds a named identity made of an RSA key pair with an X.509 certificate, a random secret, a
 * random UUID id and a JKS key store holding the key entry. create sets the name, then the args
 * (which choose the locator factory and the persistent flag), then calls init. init opens a
 * locator named after the identity. A persistent identity tries to load its JSON record from that
 * locator and rebuild the key/certificate pair; any failure, or a transient identity, goes to
 * renew. renew regenerates every value and, when persistent, writes the record back through store.
 */
package de.obvara.security.identity;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.creation.RSAKeyPairFactory;
import de.obvara.security.certificate.creation.X509PublicKeyCertificateCreator;
import de.obvara.security.certificate.creation.X509PublicKeyCertificateCreatorFactory;
import de.obvara.security.privatekey.KeyCertificatePair;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocatorFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Identity {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * The call order matters: init reads the name for the locator and key alias, and setArgs sets
	 * the persistent flag that init checks.
	 */
	public static Identity create(String name, IArgs args)
			throws ObjectCreationException {
		Identity identity = new Identity();
		identity.setName(name);
		identity.setArgs(args);
		identity.init();
		return identity;
	}

	/**
	 * One shared Jackson mapper that reads and writes the flat JSON record used by load and store.
	 */
	private static ObjectMapper mapper = new ObjectMapper();

	private KeyStore keyStore;
	private ILocator locator;
	private String name;
	private Secret secret;
	private String id;
	private KeyCertificatePair entity;
	private IArgs args;
	/**
	 * The identity stays transient unless the args set "persistent".
	 */
	private boolean persistent = false;
	/**
	 * The args key "locatorFactory" replaces this default.
	 */
	private ILocatorFactory locatorFactory = FileLocatorFactory.DATADIR;

	protected Identity() {
		super();
	}

	/**
	 * Certificate settings come from the "certificate" sub-args and key settings from the "key"
	 * sub-args; the generated key pair is handed to the creator, which returns the private key
	 * with its certificate chain.
	 */
	protected KeyCertificatePair createEntity() throws Exception {
		// The copy keeps the default validTo added below out of the caller's args.
		IArgs args = ArgTools.getArgs(getArgs(), "certificate", Args.create())
				.copy();
		if (!args.isDefined("validTo")) {
			Calendar calValidTo = new GregorianCalendar();
			// With no validTo given, the certificate is valid until five years from the moment of
			// creation.
			calValidTo.add(Calendar.YEAR, 5);
			args.put("validTo", calValidTo.getTime());
		}

		X509PublicKeyCertificateCreator creator = (X509PublicKeyCertificateCreator) FactoryTools
				.createInstance(X509PublicKeyCertificateCreatorFactory.class,
						args);

		args = ArgTools.getArgs(getArgs(), "key", Args.create());
		KeyPair keyPair = (KeyPair) FactoryTools.createInstance(
				RSAKeyPairFactory.ID, args);

		creator.setKeyPair(keyPair);

		return creator.createEntity();
	}

	protected String createId() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Needs the entity and the secret to be set already, which is why renew builds them first.
	 */
	protected KeyStore createKeyStore() throws Exception {
		KeyStore keystore = KeyStore.getInstance("JKS");
		// Loading with null initializes an empty key store; setKeyEntry throws KeyStoreException
		// on an uninitialized store.
		keystore.load(null, null);
		X509Certificate[] certs = CertificateTools.toJavaCerts(getEntity()
				.getCertificateChain());
		// The alias is the identity name; init later looks up the certificate and key under the
		// same alias.
		keystore.setKeyEntry(getName(), getEntity().getPrivateKey(),
				getSecret().getChars(), certs);

		return keystore;
	}

	protected ILocator createLocator(String locatorName) throws IOException {
		return LocatorTools.createLocator(locatorName, getLocatorFactory(),
				null);
	}

	public IArgs getArgs() {
		// Created lazily, so setArgs(null) still leaves later lookups with an empty argument set.
		if (args == null) {
			args = Args.create();
		}
		return args;
	}

	public KeyCertificatePair getEntity() {
		return entity;
	}

	public String getId() {
		return id;
	}

	public KeyStore getKeyStore() {
		return keyStore;
	}

	public ILocator getLocator() {
		return locator;
	}

	public ILocatorFactory getLocatorFactory() {
		return locatorFactory;
	}

	public String getName() {
		return name;
	}

	public Secret getSecret() {
		return secret;
	}

	protected void init() throws ObjectCreationException {
		// For the name "server" the locator name is ".server.id".
		String locatorName = "." + getName() + ".id";
		try {
			ILocator tempLocator = createLocator(locatorName);
			setLocator(tempLocator);
			if (isPersistent()) {
				try {
					// load sets the secret, id and key store but not the entity, which is rebuilt
					// below from the key store entry.
					load();
					X509Certificate certificateImpl = (X509Certificate) getKeyStore()
							.getCertificate(getName());
					IX509PublicKeyCertificate certificate = CertificateTools
							.wrapJavaCert(certificateImpl);
					PrivateKey key = (PrivateKey) getKeyStore().getKey(
							getName(), getSecret().getChars());
					KeyCertificatePair pair = new KeyCertificatePair(key,
							certificate);
					setEntity(pair);
					Log.info("{} loaded from {}", //$NON-NLS-1$
							this, locator.getPath());
				} catch (Exception e) {
					Log.info("{} load from {} error {}", //$NON-NLS-1$
							this, locator.getPath(), ExceptionTools.getMessage(e));
					renew();
				}
			} else {
				renew();
			}
		} catch (ObjectCreationException e) {
			throw e;
		} catch (Exception e) {
			throw new ObjectCreationException(e);
		}
	}

	public boolean isPersistent() {
		return persistent;
	}

	@SuppressWarnings("unchecked")
	protected void load() throws Exception {
		try (InputStream is = getLocator().getInputStream()) {
			Map<String, Object> data = (Map<String, Object>) mapper.readValue(
					is, Map.class);
			String password = (String) data.get("password");
			// An absent or empty password maps to Secret.EMPTY, matching store, which writes null
			// for an empty secret.
			setSecret(StringTools.isEmpty(password) ? Secret.EMPTY : Secret
					.parse(password));
			setId((String) data.get("id"));
			// If "keystore" is absent, decoding null throws NullPointerException, which init
			// treats as a load failure.
			String encoded = (String) data.get("keystore");
			InputStream kis = new ByteArrayInputStream(Base64.getDecoder()
					.decode(encoded));

			KeyStore keystore = KeyStore.getInstance("JKS");
			keystore.load(kis, getSecret().getChars());

			setKeyStore(keystore);
		}
	}

	/**
	 * The order is required: createKeyStore reads the secret and entity set just before it. On a
	 * persistent identity, each call overwrites the stored record.
	 */
	public void renew() throws Exception {
		setSecret(Secret.create(16));
		setId(createId());
		setEntity(createEntity());
		setKeyStore(createKeyStore());

		if (isPersistent()) {
			store();
			Log.info("{} saved at {}", this, locator.getPath()); //$NON-NLS-1$
		} else {
			Log.info("{} created transient", this); //$NON-NLS-1$
		}
	}

	public void setArgs(IArgs args) {
		this.args = args;
		// When the key is absent, the supplier keeps the current factory, and persistent keeps its
		// current value.
		setLocatorFactory(ArgTools.get(getArgs(),
				"locatorFactory",
				ILocatorFactory.class, () -> getLocatorFactory()));
		setPersistent(ArgTools.getBoolean(getArgs(), "persistent",
				isPersistent()));
	}

	public void setEntity(KeyCertificatePair entity) {
		this.entity = entity;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setKeyStore(KeyStore keyStore) {
		this.keyStore = keyStore;
	}

	public void setLocator(ILocator locator) {
		this.locator = locator;
	}

	public void setLocatorFactory(ILocatorFactory locatorFactory) {
		this.locatorFactory = locatorFactory;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}

	public void setSecret(Secret secret) {
		this.secret = secret;
	}

	protected void store() throws Exception {
		Map<String, Object> data = new HashMap<>();
		// The secret is stored in its encoded form so that load can restore it with Secret.parse.
		data.put("password", CryptoTools.isEmpty(getSecret()) ? null
				: secret.getEncoded()); //$NON-NLS-1$
		data.put("id", getId());

		ByteArrayOutputStream ksStream = new ByteArrayOutputStream();
		KeyStore keystore = getKeyStore();
		// The key store is saved with the same secret that load later uses to open it.
		keystore.store(ksStream, getSecret().getChars());
		ksStream.close();
		String encoded = Base64.getEncoder().encodeToString(
				ksStream.toByteArray());
		data.put("keystore", encoded);

		try (OutputStream os = getLocator().getOutputStream()) {
			mapper.writeValue(os, data);
		}

	}

	@Override
	public String toString() {
		return String.format("identity '%s'", getName()); //$NON-NLS-1$
	}

}
