package de.obvara.tools.serialize.xml;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.serialize.SerializationContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;

/**
 * Runs {@link XMLSerializer}s to produce XML documents.
 */
public class XMLSerializationTools {

	/** Argument for the serializer factory: the {@link SerializationContext}. */
	static public final String ARG_CONTEXT = "context"; //$NON-NLS-1$

	/** Argument for the serializer factory: Boolean "store schema location". */
	static public final String ARG_STORE_SCHEMA_LOCATION = "storeSchemaLocation"; //$NON-NLS-1$

	/**
	 * Serialize <code>object</code> to an UTF-8 XML document with the {@link XMLSerializer} that
	 * <code>factory</code> creates from the arguments {@link #ARG_CONTEXT} and
	 * {@link #ARG_STORE_SCHEMA_LOCATION}.
	 */
	static public byte[] serialize(IFactory<?> factory, Object object, boolean storeSchemaLocation)
			throws IOException {
		IArgs args = Args.create();
		args.put(ARG_CONTEXT, new SerializationContext());
		args.put(ARG_STORE_SCHEMA_LOCATION, storeSchemaLocation);
		Object serializer;
		try {
			serializer = factory.createInstance(args);
		} catch (ObjectCreationException e) {
			throw new IOException("can't create serializer (" + e.getMessage() + ")", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (!(serializer instanceof XMLSerializer)) {
			throw new IOException("not an XMLSerializer: " + serializer); //$NON-NLS-1$
		}
		return serialize((XMLSerializer) serializer, object);
	}

	/**
	 * Serialize <code>object</code> to an UTF-8 XML document with <code>serializer</code>.
	 */
	static protected byte[] serialize(XMLSerializer serializer, Object object) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			SAXTransformerFactory factory = (SAXTransformerFactory) TransformerFactory.newDefaultInstance();
			TransformerHandler handler = factory.newTransformerHandler();
			Transformer transformer = handler.getTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			handler.setResult(new StreamResult(out));
			handler.startDocument();
			serializer.serialize(object, handler);
			handler.endDocument();
		} catch (TransformerConfigurationException | SAXException e) {
			throw new IOException("can't serialize (" + e.getMessage() + ")", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return out.toByteArray();
	}

	private XMLSerializationTools() {
		super();
	}
}
