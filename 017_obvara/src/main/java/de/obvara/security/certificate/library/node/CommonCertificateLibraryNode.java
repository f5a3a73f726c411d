package de.obvara.security.certificate.library.node;

/**
 * An {@link ICertificateLibraryNode} implementation with some general behaviour.
 * 
 */
public abstract class CommonCertificateLibraryNode implements ICertificateLibraryNode {

	private ICertificateLibraryContainerNode parent;

	private final ICertificateLibraryNodeProvider nodeProvider;

	private boolean immutable = false;

	private String name;

	/**
	 * Create a node in the context of a {@link ICertificateLibraryNodeProvider}.
	 * 
	 * @param factory
	 */
	protected CommonCertificateLibraryNode(ICertificateLibraryNodeProvider factory) {
		this.nodeProvider = factory;
		// This constructor calls an overridable method, so an isImmutableDefault override must not
		// rely on fields of the subclass.
		setImmutable(isImmutableDefault());
	}

	@Override
	public void dispose() {
		// Detaches only from a mutable parent. Under an immutable parent the node stays listed.
		if (getParent() != null && !getParent().isImmutable()) {
			getParent().removeChild(this);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CommonCertificateLibraryNode)) {
			return false;
		}
		CommonCertificateLibraryNode other = (CommonCertificateLibraryNode) obj;
		if (!safeEquals(getName(), other.getName())) {
			return false;
		}
		if (isImmutable() != other.isImmutable()) {
			return false;
		}
		// Parent comparison uses the parent's equals, which repeats the comparison up to the root.
		if (!safeEquals(getParent(), other.getParent())) {
			return false;
		}
		return true;
	}

	public String getDescription() {
		return getName();
	}

	public String getIconName() {
		return null;
	}

	@Override
	public String getId() {
		// The id is the class name plus the name. Two nodes of the same class with the same name
		// therefore share an id.
		return getClass().getName() + " [" + getName() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String getLabel() {
		return getName();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public ICertificateLibraryNodeProvider getNodeProvider() {
		return nodeProvider;
	}

	@Override
	public ICertificateLibraryContainerNode getParent() {
		return parent;
	}

	public String getTip() {
		return getName();
	}

	@Override
	public boolean isImmutable() {
		// Immutability is inherited: a node is immutable if it or any ancestor is.
		boolean result = immutable;
		if (getParent() != null) {
			result = result || getParent().isImmutable();
		}
		return result;
	}

	/**
	 * The default value for the immutable flag for the nodes of this type.
	 * 
	 * @return The default value for the immutable flag for the nodes of this type.
	 */
	protected boolean isImmutableDefault() {
		return false;
	}

	@Override
	public void refresh() {
		// nothing to do here
	}

	protected boolean safeEquals(Object o1, Object o2) {
		if (o1 == null) {
			return o2 == null;
		}
		return o1.equals(o2);
	}

	public void setImmutable(boolean immutable) {
		this.immutable = immutable;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void setParent(ICertificateLibraryContainerNode node) {
		this.parent = node;
	}

}
