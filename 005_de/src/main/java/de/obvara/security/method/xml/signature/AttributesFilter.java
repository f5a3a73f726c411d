package de.obvara.security.method.xml.signature;

import de.obvara.security.signature.attribute.IAttribute;
import de.obvara.security.signature.attribute.IAttributeMap;

import java.io.IOException;
import java.util.Set;

/**
 * Filter the access to an attribute map by applying a type predicate.
 * <p>
 * Allows to expose only SignedProperties and UnsignedProperties to the signing
 * frontend.
 * 
 */
public abstract class AttributesFilter implements IAttributeMap {

	/**
	 * Expose the SignedProperties the {@link QualifyingProperties}.
	 */
	public static class SignedProperties extends AttributesFilter {

		public SignedProperties(QualifyingProperties qp) {
			super(qp, "SignedProperties");
		}

		/**
		 * Lists only the signed types, although contains consults the whole property set.
		 */
		public Set<String> getOIDs() {
			return getQualifyingProperties().getSignedTypes();
		}
	}

	/**
	 * Expose the UnsignedProperties the {@link QualifyingProperties}.
	 */
	public static class UnsignedProperties extends AttributesFilter {

		public UnsignedProperties(QualifyingProperties qp) {
			super(qp, "UnsignedProperties");
		}

		public Set<String> getOIDs() {
			return getQualifyingProperties().getUnsignedTypes();
		}

	}

	private final QualifyingProperties qualifyingProperties;

	private final String acceptedNode;

	/**
	 * Create a new AttributeFilter wrapped around this QualifyingProperties.<br>
	 * <p>
	 * 
	 * @param qualifyingProperties
	 */
	protected AttributesFilter(QualifyingProperties qualifyingProperties, String acceptedNode) {
		super();
		this.qualifyingProperties = qualifyingProperties;
		this.acceptedNode = acceptedNode;
	}

	/**
	 * Checks all qualifying properties, not just the accepted node. This can return true for an
	 * oid whose get returns null.
	 */
	public boolean contains(String oid) {
		return qualifyingProperties.contains(oid);
	}

	@Override
	public IAttribute get(String oid) throws IOException {
		// Returns an attribute only if its node path starts with the accepted node name. Unmapped
		// types (null path) give null. Since "UnsignedProperties" does not start with
		// "SignedProperties", the two filters never overlap.
		String path = qualifyingProperties.mapTypeToNodePath(oid);
		if (path != null) {
			if (path.startsWith(acceptedNode)) {
				return qualifyingProperties.get(oid);
			}
		}
		return null;
	}

	protected QualifyingProperties getQualifyingProperties() {
		return qualifyingProperties;
	}

}
