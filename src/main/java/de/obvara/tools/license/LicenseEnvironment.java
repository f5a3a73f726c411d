package de.obvara.tools.license;

import java.time.Clock;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * The licence state of the application: the declared products, the licence loaders and the
 * licences they read, and the licence accounts. Licences are read when first asked for; a licence
 * whose signature does not verify is logged and dropped. {@link #get()} is the environment the
 * application uses.
 */
public class LicenseEnvironment {

	static public final String LICPROP_EDITION = "edition";

	static public final String LICPROPVAL_BASIC = "basic";

	static public final String LICPROPVAL_PROFESSIONAL = "professional";

	static private final LicenseEnvironment DEFAULT = new LicenseEnvironment();

	static public LicenseEnvironment get() {
		return DEFAULT;
	}

	/**
	 * The properties <code>name</code> of all valid licences.
	 */
	static public LicenseProperty[] getLicenseProperties(String name) {
		LicenseEnvironment environment = get();
		Instant now = environment.now();
		List<LicenseProperty> result = new ArrayList<>();
		for (License license : environment.getLicenses()) {
			if (LicenseTools.evaluate(license, null, null, name, null, now).isValid()) {
				result.add(license.getProperty(name));
			}
		}
		return result.toArray(new LicenseProperty[result.size()]);
	}

	/**
	 * The property <code>name</code> with the largest int value of all valid licences, or null.
	 */
	static public LicenseProperty getLicensePropertyMax(String name) {
		return get().getLicensePropertyMaxGlobal(name);
	}

	/**
	 * True when a valid licence grants the basic or the professional edition.
	 */
	static public boolean isAuthorizedBasic() {
		return get().getLicensePropertyWithValueStateGlobal(LICPROP_EDITION, LICPROPVAL_BASIC).isAuthorized()
				|| get().isAuthorizedProfessional();
	}

	/**
	 * Declares <code>product</code> and makes it the main product.
	 */
	static public void setProduct(LicenseProduct product) {
		get().setMainProduct(product);
	}

	private final Map<String, LicenseProperty> accountDefaults = new HashMap<>();

	private final Map<String, LicenseAccount> accountsGlobal = new HashMap<>();

	private Clock clock = Clock.systemUTC();

	private final Set<LicenseLoader> loaded = new LinkedHashSet<>();

	private final List<LicenseLoader> loaders = new ArrayList<>();

	private final List<License> licenses = new ArrayList<>();

	private LicenseProduct mainProduct;

	private final List<LicenseProduct> products = new ArrayList<>();

	public LicenseEnvironment() {
	}

	synchronized void addLoader(LicenseLoader loader) {
		if (!loaders.contains(loader)) {
			loaders.add(loader);
		}
	}

	/**
	 * Declares <code>product</code>; it replaces a product declared before under the same id.
	 */
	synchronized void addProduct(LicenseProduct product) {
		products.removeIf(other -> other != product && other.getId() != null
				&& other.getId().equals(product.getId()));
		if (!products.contains(product)) {
			products.add(product);
		}
		product.setEnvironment(this);
	}

	/**
	 * The licence property that rules the account <code>name</code> of <code>product</code>
	 * ({@link LicenseProduct#NA} for a global account): the largest one a valid licence grants,
	 * else the account default, else a property without value, which grants nothing.
	 */
	LicenseProperty getAccountProperty(LicenseProduct product, String name) {
		String productId = product == LicenseProduct.NA ? null : product.getId();
		String version = product == LicenseProduct.NA ? null : product.getVersion();
		Instant now = now();
		LicenseProperty result = null;
		for (License license : getLicenses()) {
			if (LicenseTools.evaluate(license, productId, version, name, null, now).isValid()) {
				LicenseProperty property = license.getProperty(name);
				if (property.isGreaterThan(result)) {
					result = property;
				}
			}
		}
		if (result == null) {
			synchronized (this) {
				result = accountDefaults.get(defaultKey(productId, name));
			}
		}
		return result == null ? new LicenseProperty(name) : result;
	}

	protected String defaultKey(String productId, String name) {
		return (productId == null ? "" : productId) + "#" + name;
	}

	/**
	 * The account <code>name</code> of no product, created on first use.
	 */
	public synchronized ILicenseAccount getLicenseAccountGlobal(String name) {
		return accountsGlobal.computeIfAbsent(name, key -> new LicenseAccount(this, LicenseProduct.NA, key));
	}

	/**
	 * The default of the global account <code>name</code>; set its value and unit.
	 */
	public LicenseProperty getLicenseAccountGlobalDefault(String name) {
		return getLicenseAccountDefault(null, name);
	}

	/**
	 * The default of the account <code>name</code> of the product <code>productId</code> (null for
	 * a global account); set its value and unit. The product need not be declared yet.
	 */
	public synchronized LicenseProperty getLicenseAccountDefault(String productId, String name) {
		return accountDefaults.computeIfAbsent(defaultKey(productId, name), key -> new LicenseProperty(name));
	}

	/**
	 * The main product: the one set by {@link #setProduct(LicenseProduct)}, else the first declared
	 * product marked main, else {@link LicenseProduct#NA}.
	 */
	public synchronized LicenseProduct getLicenseProduct() {
		if (mainProduct != null) {
			return mainProduct;
		}
		for (LicenseProduct product : products) {
			if (product.isMain()) {
				return product;
			}
		}
		return LicenseProduct.NA;
	}

	public synchronized List<LicenseProduct> getLicenseProducts() {
		return new ArrayList<>(products);
	}

	/**
	 * The state of <code>product</code>: the best state of its licences, MISSING without any.
	 */
	public EnumLicenseState getLicenseProductState(LicenseProduct product) {
		if (product == null || product == LicenseProduct.NA) {
			return EnumLicenseState.MISSING;
		}
		Instant now = now();
		EnumLicenseState result = EnumLicenseState.MISSING;
		for (License license : getLicenses(product)) {
			result = result.best(LicenseTools.evaluate(license, product.getId(), product.getVersion(), now));
		}
		return result;
	}

	/**
	 * The property <code>name</code> with the largest int value (-1, unlimited, being the largest)
	 * of all valid licences, or null.
	 */
	public LicenseProperty getLicensePropertyMaxGlobal(String name) {
		LicenseProperty result = null;
		for (LicenseProperty property : getLicensePropertiesOf(name)) {
			if (property.isGreaterThan(result)) {
				result = property;
			}
		}
		return result;
	}

	protected List<LicenseProperty> getLicensePropertiesOf(String name) {
		Instant now = now();
		List<LicenseProperty> result = new ArrayList<>();
		for (License license : getLicenses()) {
			if (LicenseTools.evaluate(license, null, null, name, null, now).isValid()) {
				result.add(license.getProperty(name));
			}
		}
		return result;
	}

	/**
	 * The best state of the property <code>name=value</code> over all licences.
	 */
	public EnumLicenseState getLicensePropertyWithValueStateGlobal(String name, String value) {
		return getPropertyState(LicenseProduct.NA, name, value);
	}

	/**
	 * The licences read, each with a verified signature.
	 */
	public synchronized List<License> getLicenses() {
		for (LicenseLoader loader : new ArrayList<>(loaders)) {
			if (loaded.add(loader)) {
				for (License license : loader.load()) {
					if (license.isSignatureValid()) {
						licenses.add(license);
					} else {
						PACKAGE.Log.log(Level.WARNING, license + " from " + loader
								+ " refused: its signature does not verify");
					}
				}
			}
		}
		return Collections.unmodifiableList(new ArrayList<>(licenses));
	}

	/**
	 * The licences read that name <code>product</code>.
	 */
	public List<License> getLicenses(LicenseProduct product) {
		List<License> result = new ArrayList<>();
		for (License license : getLicenses()) {
			if (product.getId() != null && product.getId().equals(license.getProductId())) {
				result.add(license);
			}
		}
		return result;
	}

	/**
	 * The best state of the property <code>name</code> (with <code>value</code> unless null) over
	 * the licences of <code>product</code> ({@link LicenseProduct#NA} for all licences).
	 */
	EnumLicenseState getPropertyState(LicenseProduct product, String name, String value) {
		String productId = product == LicenseProduct.NA ? null : product.getId();
		String version = product == LicenseProduct.NA ? null : product.getVersion();
		Instant now = now();
		EnumLicenseState result = EnumLicenseState.MISSING;
		for (License license : getLicenses()) {
			result = result.best(LicenseTools.evaluate(license, productId, version, name, value, now));
		}
		return result;
	}

	/**
	 * True when a valid licence grants the professional edition.
	 */
	public boolean isAuthorizedProfessional() {
		return getLicensePropertyWithValueStateGlobal(LICPROP_EDITION, LICPROPVAL_PROFESSIONAL).isAuthorized();
	}

	/**
	 * The declared product <code>id</code>, or {@link LicenseProduct#NA}.
	 */
	public synchronized LicenseProduct lookupProduct(String id) {
		for (LicenseProduct product : products) {
			if (product.getId() != null && product.getId().equals(id)) {
				return product;
			}
		}
		return LicenseProduct.NA;
	}

	synchronized Instant now() {
		return clock.instant();
	}

	/**
	 * Forgets the products, loaders, licences and global account counts, so a new application
	 * context declares and reads them again. Account defaults stay, they are declared by code.
	 */
	public synchronized void reset() {
		products.clear();
		mainProduct = null;
		loaders.clear();
		loaded.clear();
		licenses.clear();
		accountsGlobal.clear();
	}

	synchronized void setClock(Clock clock) {
		this.clock = clock;
	}

	synchronized void setMainProduct(LicenseProduct product) {
		addProduct(product);
		mainProduct = product;
	}

	@Override
	public String toString() {
		return "licence environment " + products;
	}
}
