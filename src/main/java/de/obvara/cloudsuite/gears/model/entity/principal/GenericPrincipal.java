/*
 * Keeps a principal in memory: a name, an optional id and claims keyed by claim name in insertion
 * order; setClaim adds, replaces or removes claims, and getClaims returns a new list of them.
 */
package de.obvara.cloudsuite.gears.model.entity.principal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A principal held in memory: a name (also its id unless one is set) and claims.
 */
public class GenericPrincipal implements IPrincipal {

	/**
	 * A claim held in memory.
	 */
	public static class Claim implements IClaim {

		private final String name;

		private final Object value;

		public Claim(String name, Object value) {
			this.name = name;
			this.value = value;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public Object getValue() {
			return value;
		}

		@Override
		public String toString() {
			return name + "=" + value;
		}
	}

	private String id;

	private String name;

	private final Map<String, IClaim> claims = new LinkedHashMap<>();

	@Override
	public IClaim getClaim(String claimName) {
		return claims.get(claimName);
	}

	@Override
	public List<IClaim> getClaims() {
		return new ArrayList<>(claims.values());
	}

	@Override
	public String getId() {
		// Falls back to the name while no id is set, so setId(null) makes the name the id again.
		return id == null ? name : id;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Sets (or with null removes) a claim.
	 */
	public void setClaim(String claimName, Object value) {
		// A null value removes the claim, so no stored claim holds null.
		if (value == null) {
			claims.remove(claimName);
		} else {
			// Setting an existing claim name replaces its value but keeps its original position in
			// getClaims.
			claims.put(claimName, new Claim(claimName, value));
		}
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "principal " + name;
	}

}
