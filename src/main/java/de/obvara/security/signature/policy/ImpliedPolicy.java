package de.obvara.security.signature.policy;

/**
 * The {@link IImpliedPolicy}. It carries no OID and no digest.
 */
public class ImpliedPolicy implements IImpliedPolicy {

	public static final ImpliedPolicy INSTANCE = new ImpliedPolicy();

	protected ImpliedPolicy() {
		super();
	}

	@Override
	public String toString() {
		return "implied policy";
	}
}
