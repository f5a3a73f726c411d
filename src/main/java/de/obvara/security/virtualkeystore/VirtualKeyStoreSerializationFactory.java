/*
 * Builds a VirtualKeyStoreSerializer from the serialization arguments: the context and the flag
 * whether the schema location is stored.
 */
package de.obvara.security.virtualkeystore;

import de.obvara.tools.factory.CommonFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.serialize.SerializationContext;
import de.obvara.tools.serialize.xml.XMLSerializationTools;

/**
 * Creates the {@link VirtualKeyStoreSerializer}.
 */
public class VirtualKeyStoreSerializationFactory extends CommonFactory<VirtualKeyStoreSerializer> {

	@Override
	public VirtualKeyStoreSerializer createInstance(IArgs args) throws ObjectCreationException {
		// A context argument of another type fails here with ClassCastException.
		SerializationContext context = (SerializationContext) args.get(XMLSerializationTools.ARG_CONTEXT);
		Object storeSchemaLocation = args.get(XMLSerializationTools.ARG_STORE_SCHEMA_LOCATION);
		// Only Boolean.TRUE turns the schema location on; a missing argument or the string "true"
		// leaves it off.
		return new VirtualKeyStoreSerializer(context, Boolean.TRUE.equals(storeSchemaLocation));
	}

	@Override
	public Class<?> getResultType() {
		return VirtualKeyStoreSerializer.class;
	}

}
