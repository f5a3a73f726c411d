package de.obvara.asn1.model;

import de.obvara.asn1.basic.WrappedASN1AbstractList;
import de.obvara.asn1.basic.WrappedASN1Identifier;
import de.obvara.asn1.basic.WrappedASN1Integer;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1OctetString;
import de.obvara.asn1.basic.WrappedASN1Primitive;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.basic.WrappedASN1Set;
import de.obvara.asn1.basic.WrappedASN1TaggedObject;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * Base of the typed ASN.1 objects. An instance is a typed view on an {@link ASN1ValueHolder}; two
 * views on the same holder see each other's changes. Instances are made by a {@link Factory}.
 * <p>
 * The old-generation API ({@link WrappedASN1Object}, {@code createTyped}, {@code asn1Sequence()})
 * works on the same object: the value is held either as a holder or as a wrapped object. A
 * wrapped value is converted through its encoding into a holder when the holder is asked for, and
 * is held as a holder from then on. A sequence or set holder is seen by the old API as a live view
 * of the holder; other holders as a copy that an object made from it shares again.
 */
public class ASN1Based implements ASN1Encodable {

	/**
	 * Creates the typed views of one ASN.1 type. The type is taken from the factory's type
	 * argument, so a subclass names its type as in {@code class Factory extends ASN1Based.Factory<Name>}.
	 */
	abstract public static class Factory<T extends ASN1Based> {

		private Class<T> instanceClass;

		public Factory() {
			super();
		}

		/**
		 * A factory of the given type (the old-generation form).
		 */
		public Factory(Class<T> instanceClass) {
			super();
			this.instanceClass = instanceClass;
		}

		/**
		 * The object of the first ASN.1 value in data.
		 */
		public T create(byte[] data) throws IOException {
			return create(new ByteArrayInputStream(data));
		}

		/**
		 * The object of the next ASN.1 value read from input; null at the end of the stream.
		 */
		public T create(InputStream input) throws IOException {
			return create((ASN1Encodable) new ASN1InputStream(input).readObject());
		}

		/**
		 * A view on the wrapped object (shared, not copied). A public one-argument constructor
		 * that takes the object is used where the type has one. A null argument gives null.
		 */
		public T create(WrappedASN1Object object) {
			if (object == null) {
				return null;
			}
			if (Modifier.isAbstract(getInstanceClass().getModifiers())) {
				try {
					ASN1Based.Factory<?> factory = selectSubtypeFactory(encodable(object));
					if (factory != null && factory != this) {
						return getInstanceClass().cast(factory.create(object));
					}
				} catch (ObjectCreationException e) {
					throw new IllegalArgumentException(e.getMessage(), e);
				}
			}
			Constructor<?>[] constructors = Modifier.isAbstract(getInstanceClass().getModifiers())
					? new Constructor<?>[0] : getInstanceClass().getConstructors();
			for (Constructor<?> constructor : constructors) {
				Class<?>[] types = constructor.getParameterTypes();
				if (types.length == 1 && types[0].isInstance(object)) {
					try {
						return getInstanceClass().cast(constructor.newInstance(object));
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException("cannot create " + getInstanceClass().getName(), e);
					}
				}
			}
			T result = basicInstantiate();
			result.setWrappedObject(object);
			result.initializeAfterCreate();
			return result;
		}

		public T createTyped(WrappedASN1Object object) {
			return create(object);
		}

		/**
		 * A view on encodable (shared, not copied). A null argument gives null.
		 */
		public T create(ASN1Encodable encodable) {
			if (encodable == null) {
				return null;
			}
			try {
				ASN1Based.Factory<?> factory = selectSubtypeFactory(encodable);
				if (factory != null && factory != this) {
					return getInstanceClass().cast(factory.create(encodable));
				}
				return basicCreate(encodable);
			} catch (ObjectCreationException e) {
				throw new IllegalArgumentException(e.getMessage(), e);
			}
		}

		/**
		 * A new, empty instance with the holder of {@link #basicCreateValueHolder()}, or with the
		 * empty value its constructor sets.
		 */
		public T createNew() {
			T result = basicInstantiate();
			// an old-generation constructor may have set the empty value of its type already
			if (((ASN1Based) result).wrappedObject == null) {
				result.setValueHolder(basicCreateValueHolder());
			}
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

		/**
		 * The factory of the subtype that fits <code>encodable</code>; this factory itself by default.
		 */
		protected ASN1Based.Factory<?> selectSubtypeFactory(ASN1Encodable encodable) throws ObjectCreationException {
			return this;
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
	}

	private ASN1ValueHolder valueHolder;

	/**
	 * The value in the old-generation form; while set, it is the value and valueHolder is null.
	 */
	private WrappedASN1Object wrappedObject;

	public ASN1Based() {
		super();
	}

	public ASN1Based(WrappedASN1Object value) {
		super();
		setWrappedObject(value);
	}

	protected WrappedASN1Identifier asn1Identifier() {
		return (WrappedASN1Identifier) getWrappedObject();
	}

	protected WrappedASN1Integer asn1Integer() {
		return (WrappedASN1Integer) getWrappedObject();
	}

	protected WrappedASN1OctetString asn1OctetString() {
		return (WrappedASN1OctetString) getWrappedObject();
	}

	protected WrappedASN1Primitive asn1Primitive() {
		return (WrappedASN1Primitive) getWrappedObject();
	}

	protected WrappedASN1Sequence asn1Sequence() {
		return (WrappedASN1Sequence) getWrappedObject();
	}

	protected WrappedASN1Set asn1Set() {
		return (WrappedASN1Set) getWrappedObject();
	}

	protected WrappedASN1TaggedObject asn1TaggedObject() {
		return (WrappedASN1TaggedObject) getWrappedObject();
	}

	/**
	 * A deep copy of this object's encoding, for {@code FACTORY.create(basicCopy())}.
	 */
	protected ASN1Primitive basicCopy() throws IOException {
		return ASN1Tools.copy(toASN1Primitive());
	}

	/**
	 * A deep copy of this object, of the same class.
	 */
	public ASN1Based copy() throws IOException {
		ASN1Based result;
		try {
			result = getClass().getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IOException("cannot copy " + getClass().getName(), e);
		}
		result.setValueHolder(ASN1ValueHolder.create(basicCopy()));
		return result;
	}

	public byte[] derEncoded() throws IOException {
		return getDEREncoded();
	}

	/**
	 * Equal when the DER encodings are equal; an encoding failure counts as unequal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (super.equals(obj)) {
			return true;
		}
		if (obj instanceof ASN1Based) {
			try {
				return Arrays.equals(derEncoded(), ((ASN1Based) obj).derEncoded());
			} catch (IOException | RuntimeException e) {
				// fall through
			}
		}
		return false;
	}

	public byte[] getDEREncoded() throws IOException {
		return toASN1Primitive().getEncoded(ASN1Encoding.DER);
	}

	public byte[] getEncoded() throws IOException {
		return toASN1Primitive().getEncoded();
	}

	public ASN1ValueHolder getValueHolder() {
		if (wrappedObject != null) {
			valueHolder = ASN1ValueHolder.create(encodable(wrappedObject));
			wrappedObject = null;
		}
		return valueHolder;
	}

	/**
	 * The value in the old-generation form. A sequence or set holder is handed out as a live view
	 * whose changes go to the holder; another holder is converted through its encoding, and while
	 * it is part of no container the wrapped object becomes the value.
	 */
	public WrappedASN1Object getWrappedObject() {
		if (wrappedObject != null || valueHolder == null) {
			return wrappedObject;
		}
		if (valueHolder instanceof ASN1SequenceHolder || valueHolder instanceof ASN1SetHolder) {
			return wrap(valueHolder);
		}
		WrappedASN1Object result = WrappedASN1Object.create(valueHolder.toASN1Primitive());
		if (valueHolder.getContainer() == null) {
			setWrappedObject(result);
		}
		return result;
	}

	@Override
	public int hashCode() {
		try {
			return Arrays.hashCode(derEncoded());
		} catch (IOException | RuntimeException e) {
			return 0;
		}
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
		this.wrappedObject = null;
	}

	/**
	 * True while the value is held in the old-generation form.
	 */
	protected boolean isWrapped() {
		return wrappedObject != null;
	}

	/**
	 * Replaces the value with the wrapped object (shared, not copied). A holder that is part of a
	 * container takes the new value instead, so the container sees it.
	 */
	protected void setWrappedObject(WrappedASN1Object wrappedObject) {
		if (wrappedObject instanceof SequenceView || wrappedObject instanceof SetView
				|| (wrappedObject != null && wrappedObject.getAttribute(ASN1ValueHolder.class) != null)) {
			// a view (or a copy of a holder's value) shares its holder
			setValueHolder((ASN1ValueHolder) encodable(wrappedObject));
			return;
		}
		if (valueHolder != null && valueHolder.getContainer() != null && wrappedObject != null
				&& !valueHolder.isTagged()) {
			valueHolder.setValue(wrappedObject.derEncodeObject().toASN1Primitive());
			return;
		}
		this.wrappedObject = wrappedObject;
		this.valueHolder = null;
	}

	/**
	 * The number of children of the holder.
	 */
	public int size() {
		if (wrappedObject instanceof WrappedASN1AbstractList) {
			return ((WrappedASN1AbstractList) wrappedObject).size();
		}
		return getValueHolder().size();
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		if (wrappedObject != null) {
			return wrappedObject.derEncodeObject().toASN1Primitive();
		}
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
		ASN1ValueHolder holder = wrappedObject == null ? valueHolder : ASN1ValueHolder.create(toASN1Primitive());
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

	public void writeOn(OutputStream output) throws IOException {
		output.write(derEncoded());
	}

	/**
	 * The holder of a view, else the encoding of the wrapped object.
	 */
	static ASN1Encodable encodable(WrappedASN1Object object) {
		if (object != null && object.getAttribute(ASN1ValueHolder.class) != null) {
			return (ASN1ValueHolder) object.getAttribute(ASN1ValueHolder.class);
		}
		if (object instanceof SequenceView) {
			return ((SequenceView) object).holder;
		}
		if (object instanceof SetView) {
			return ((SetView) object).holder;
		}
		return object == null ? null : object.derEncodeObject();
	}

	/**
	 * The old-generation form of a holder: a live view of a sequence or set, else a copy that
	 * names its holder, so an object made from the copy shares the holder.
	 */
	static WrappedASN1Object wrap(ASN1ValueHolder holder) {
		if (holder instanceof ASN1SequenceHolder) {
			return new SequenceView(holder);
		}
		if (holder instanceof ASN1SetHolder) {
			return new SetView(holder);
		}
		WrappedASN1Object result = WrappedASN1Object.create(holder.toASN1Primitive());
		result.setAttribute(ASN1ValueHolder.class, holder);
		return result;
	}

	/**
	 * Reads and writes the elements of a sequence holder.
	 */
	static class SequenceView extends WrappedASN1Sequence {

		private final ASN1ValueHolder holder;

		SequenceView(ASN1ValueHolder holder) {
			super();
			this.holder = holder;
		}

		@Override
		public ASN1Encodable derEncodeObject() {
			return holder.toASN1Primitive();
		}

		@Override
		public WrappedASN1Object get(int index) {
			ASN1ValueHolder child = holder.getChild(index);
			return child == null ? null : wrap(child);
		}

		@Override
		public void insert(int index, WrappedASN1Object derObject) {
			if (index >= size()) {
				set(size(), derObject);
			} else {
				holder.insertChild(index, encodable(derObject));
			}
		}

		@Override
		public void set(int index, WrappedASN1Object derObject) {
			holder.setChild(index, encodable(derObject));
		}

		@Override
		public int size() {
			return holder.size();
		}
	}

	/**
	 * Reads and writes the elements of a set holder.
	 */
	static class SetView extends WrappedASN1Set {

		private final ASN1ValueHolder holder;

		SetView(ASN1ValueHolder holder) {
			super();
			this.holder = holder;
		}

		@Override
		public ASN1Encodable derEncodeObject() {
			return holder.toASN1Primitive();
		}

		@Override
		public WrappedASN1Object get(int index) {
			ASN1ValueHolder child = holder.getChild(index);
			return child == null ? null : wrap(child);
		}

		@Override
		public void insert(int index, WrappedASN1Object derObject) {
			if (index >= size()) {
				set(size(), derObject);
			} else {
				holder.insertChild(index, encodable(derObject));
			}
		}

		@Override
		public void set(int index, WrappedASN1Object derObject) {
			holder.setChild(index, encodable(derObject));
		}

		@Override
		public int size() {
			return holder.size();
		}
	}
}
