package de.obvara.asn1.model;

import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * Base of the typed ASN.1 objects. An instance is a typed view on an {@link ASN1ValueHolder}; two
 * views on the same holder see each other's changes. Instances are made by a {@link Factory}.
 */
public class ASN1Based implements ASN1Encodable {

	/**
	 * Creates the typed views of one ASN.1 type. The type is taken from the factory's type
	 * argument, so a subclass names its type as in {@code class Factory extends ASN1Based.Factory<Name>}.
	 */
	abstract public static class Factory<T extends ASN1Based> {

		private Class<T> instanceClass;

		/**
		 * A view on encodable (shared, not copied). A null argument gives null.
		 */
		public T create(ASN1Encodable encodable) {
			if (encodable == null) {
				return null;
			}
			try {
				return basicCreate(encodable);
			} catch (ObjectCreationException e) {
				throw new IllegalArgumentException(e.getMessage(), e);
			}
		}

		/**
		 * A new, empty instance with the holder of {@link #basicCreateValueHolder()}.
		 */
		public T createNew() {
			T result = basicInstantiate();
			result.setValueHolder(basicCreateValueHolder());
			result.initializeAfterCreateNew();
			return result;
		}

		protected T basicCreate(ASN1Encodable object) throws ObjectCreationException {
			T result = basicInstantiate();
			result.setValueHolder(ASN1ValueHolder.create(object));
			result.initializeAfterCreate();
			return result;
		}

		/**
		 * The holder of a new instance; a sequence unless the type says otherwise.
		 */
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1SequenceHolder();
		}

		protected T basicInstantiate() {
			try {
				return getInstanceClass().getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("cannot create " + getInstanceClass().getName(), e);
			}
		}

		@SuppressWarnings("unchecked")
		public Class<T> getInstanceClass() {
			if (instanceClass == null) {
				instanceClass = (Class<T>) findTypeArgument(getClass());
			}
			return instanceClass;
		}

		/**
		 * True if this type is tagged explicitly where a tag applies.
		 */
		public boolean isExplicit() {
			return true;
		}

		/**
		 * True if this factory creates the type registered under the identifier (content type,
		 * info OID, ...).
		 */
		public boolean isFactoryFor(String oid) {
			return false;
		}

		static private Class<?> findTypeArgument(Class<?> clazz) {
			// walk up to Factory<T> and resolve T against the concrete subclass
			java.util.Map<TypeVariable<?>, Type> bindings = new java.util.HashMap<>();
			Class<?> current = clazz;
			while (current != null && current != Factory.class) {
				Type superType = current.getGenericSuperclass();
				if (superType instanceof ParameterizedType) {
					ParameterizedType pt = (ParameterizedType) superType;
					Class<?> raw = (Class<?>) pt.getRawType();
					TypeVariable<?>[] vars = raw.getTypeParameters();
					Type[] args = pt.getActualTypeArguments();
					for (int i = 0; i < vars.length; i++) {
						Type arg = args[i];
						while (arg instanceof TypeVariable && bindings.containsKey(arg)) {
							arg = bindings.get(arg);
						}
						bindings.put(vars[i], arg);
					}
					current = raw;
				} else {
					current = (Class<?>) superType;
				}
			}
			Type result = bindings.get(Factory.class.getTypeParameters()[0]);
			// a factory created with a type argument (new Factory<CMS>()) keeps its variable: use
			// its bound
			while (result instanceof TypeVariable) {
				result = ((TypeVariable<?>) result).getBounds()[0];
			}
			if (result instanceof Class) {
				return (Class<?>) result;
			}
			if (result instanceof ParameterizedType) {
				return (Class<?>) ((ParameterizedType) result).getRawType();
			}
			throw new IllegalStateException("type argument of " + clazz.getName() + " unknown");
		}

		/**
		 * A view on the value of an old (asn1.basic) wrapped object; null gives null.
		 */
		public T createTyped(de.obvara.asn1.basic.WrappedASN1Object wrapped) {
			return wrapped == null ? null : create(wrapped.derEncodeObject());
		}
	}

	private ASN1ValueHolder valueHolder;

	public ASN1Based() {
		super();
	}

	/**
	 * A deep copy of this object's encoding, for {@code FACTORY.create(basicCopy())}.
	 */
	protected ASN1Primitive basicCopy() throws IOException {
		return ASN1Tools.copy(toASN1Primitive());
	}

	public byte[] getDEREncoded() throws IOException {
		return toASN1Primitive().getEncoded(ASN1Encoding.DER);
	}

	public byte[] getEncoded() throws IOException {
		return toASN1Primitive().getEncoded();
	}

	public ASN1ValueHolder getValueHolder() {
		return valueHolder;
	}

	/**
	 * Hook after a view on existing data was created.
	 */
	protected void initializeAfterCreate() {
		//
	}

	/**
	 * Hook after a new, empty instance was created.
	 */
	protected void initializeAfterCreateNew() {
		//
	}

	protected void setValueHolder(ASN1ValueHolder valueHolder) {
		this.valueHolder = valueHolder;
	}

	/**
	 * The number of children of the holder.
	 */
	public int size() {
		return getValueHolder().size();
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		return getValueHolder().toASN1Primitive();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		toString(sb, 0);
		return sb.toString();
	}

	public void toString(StringBuilder sb, int indent) {
		toStringContent(sb, indent);
	}

	/**
	 * Scalars are written by {@link #toStringPrimitive}, all others as a block of
	 * {@link #toStringMembers}.
	 */
	protected void toStringContent(StringBuilder sb, int indent) {
		ASN1ValueHolder holder = getValueHolder();
		if (holder == null || holder.isScalar()) {
			toStringPrimitive(sb, indent);
			return;
		}
		int length = sb.length();
		ASN1Tools.toStringOpen(sb, indent);
		int members = sb.length();
		toStringMembers(sb, indent + 1);
		if (sb.length() == members) {
			// no members described: show the structure instead
			sb.setLength(length);
			toStringPrimitive(sb, indent);
			return;
		}
		ASN1Tools.toStringClose(sb, indent);
	}

	/**
	 * Writes one line per member; by default none.
	 */
	protected void toStringMembers(StringBuilder sb, int indent) {
		//
	}

	protected void toStringPrimitive(StringBuilder sb, int indent) {
		ASN1Primitive primitive = toASN1Primitive();
		if (primitive == null) {
			sb.append("<empty>");
		} else {
			ASN1Tools.toString(sb, indent, primitive);
		}
	}
}
