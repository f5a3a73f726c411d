package de.obvara.tools.license;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A product that needs a licence: licences name it by id and may restrict its version. A product
 * is declared in {@link LicenseEnvironment#get()} when it is given the context that declares it
 * ({@link #setContext(Object)}, or {@link LicenseTools#createProduct}). The main product is the
 * one the application as a whole needs a licence for.
 */
public class LicenseProduct {

	/** Stands for "no product"; never declared, never licensed. */
	public static final LicenseProduct NA = new LicenseProduct("n/a");

	private final Map<String, LicenseAccount> accounts = new LinkedHashMap<>();

	private Object context;

	private LicenseEnvironment environment;

	private String id;

	private String label;

	private boolean main;

	private String version;

	public LicenseProduct() {
	}

	private LicenseProduct(String id) {
		this.id = id;
	}

	/**
	 * The product of an instrument installed in the claptz host: its id and version, declared with
	 * the instrument as context.
	 */
	public LicenseProduct(com.rentatix.claptz.stage.instrument.IInstrument instrument) {
		this(instrument.getId());
		this.version = instrument.getVersion();
		setContext(instrument);
	}

	/**
	 * The account <code>name</code> of this product, created on first use.
	 */
	public synchronized ILicenseAccount getAccount(String name) {
		return accounts.computeIfAbsent(name, key -> new LicenseAccount(getEnvironment(), this, key));
	}

	public synchronized List<ILicenseAccount> getAccounts() {
		return new ArrayList<>(accounts.values());
	}

	public Object getContext() {
		return context;
	}

	LicenseEnvironment getEnvironment() {
		return environment == null ? LicenseEnvironment.get() : environment;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label == null ? id : label;
	}

	public String getVersion() {
		return version;
	}

	public boolean isMain() {
		return main;
	}

	/**
	 * Sets the object that declares this product and declares the product in
	 * {@link LicenseEnvironment#get()}.
	 */
	public void setContext(Object context) {
		this.context = context;
		if (this != NA) {
			LicenseEnvironment.get().addProduct(this);
		}
	}

	synchronized void setEnvironment(LicenseEnvironment environment) {
		if (this.environment != environment) {
			this.environment = environment;
			accounts.clear();
		}
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setMain(boolean main) {
		this.main = main;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String toString() {
		return "licence product " + id + (version == null ? "" : " " + version);
	}
}
