/*
 * Presents a LicenseProduct with its accounts, licenses and state for JSON output. The state is
 * looked up once, in the constructor, from the global LicenseEnvironment. Accounts and licenses
 * are fetched fresh on each getter call.
 */
package de.obvara.license.manage;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.obvara.tools.license.EnumLicenseState;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseProduct;

import java.util.List;

public class DtoLicenseProduct {

	private final LicenseProduct product;

	private final EnumLicenseState state;

	public DtoLicenseProduct(LicenseProduct product) {
		this.product = product;
		// Capturing the state here keeps getState and getStatusCode consistent with each other for
		// the life of this object, even if the environment changes later.
		this.state = LicenseEnvironment.get().getLicenseProductState(product);
	}

	public List<DtoLicenseAccount> getAccounts() {
		return product.getAccounts().stream().map(
				account -> new DtoLicenseAccount(account)).toList();
	}

	public String getId() {
		return product.getId();
	}

	public String getLabel() {
		return product.getLabel();
	}

	public List<DtoLicense> getLicenses() {
		// Stream.toList returns an unmodifiable list, so callers cannot add to or remove from it.
		return LicenseEnvironment.get().getLicenses(product).stream()
				.map(license -> new DtoLicense(license)).toList();
	}

	public String getState() {
		return state.getId();
	}

	/**
	 * This is hidden from JSON and is used by the health indicators to set their status. It gives
	 * UP only when the captured state is valid.
	 */
	@JsonIgnore
	public String getStatusCode() {
		return state.isValid() ? "UP" : "DOWN";
	}

	public String getVersion() {
		return product.getVersion();
	}

	public boolean isMain() {
		return product.isMain();
	}

}
