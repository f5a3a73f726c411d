package de.obvara.tools.functor.common;

import de.obvara.tools.functor.ArgumentDeclaration;
import de.obvara.tools.functor.ConstantFunctor;
import de.obvara.tools.functor.IDeclarationBlock;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorFactory;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Iterator;

/**
 * Reads argument declarations from an {@link IElement}.
 * <p>
 * Each child element <code>argument</code> declares one argument with the attributes
 * <code>name</code>, <code>type</code> (a class name, default {@link Object}), <code>default</code>
 * (the default value) and <code>language</code> (how the default is to be read, default
 * "String"). Nested <code>argument</code> elements declare nested arguments.
 */
public class DeclarationIO {

	public static final String ATTR_DEFAULT = "default"; //$NON-NLS-1$

	public static final String ATTR_LANGUAGE = "language"; //$NON-NLS-1$

	public static final String ATTR_NAME = "name"; //$NON-NLS-1$

	public static final String ATTR_TYPE = "type"; //$NON-NLS-1$

	public static final String ELEMENT_ARGUMENT = "argument"; //$NON-NLS-1$

	public static final String LANGUAGE_STRING = "String"; //$NON-NLS-1$

	/**
	 * The factory of default functors for <code>language</code>, or null if the language is not
	 * supported. "String" gives constants.
	 */
	static public IFunctorFactory lookupFunctorFactory(String language) {
		if (language == null || LANGUAGE_STRING.equalsIgnoreCase(language)) {
			return new IFunctorFactory() {
				@Override
				public IFunctor createFunctor(Object... args) throws ObjectCreationException {
					if (args == null || args.length != 1) {
						throw new ObjectCreationException("a constant needs exactly one value"); //$NON-NLS-1$
					}
					return new ConstantFunctor(args[0]);
				}
			};
		}
		return null;
	}

	public DeclarationIO() {
		super();
	}

	/**
	 * Adds the declarations found in <code>element</code> to <code>block</code>.
	 */
	public void deserializeDeclarationBlock(IDeclarationBlock block, IElement element)
			throws ObjectCreationException {
		if (element == null) {
			return;
		}
		for (Iterator<IElement> it = element.elementIterator(ELEMENT_ARGUMENT); it.hasNext();) {
			block.addDeclarationElement(deserializeArgumentDeclaration(block.getDeclarationContext(), it.next()));
		}
	}

	protected ArgumentDeclaration deserializeArgumentDeclaration(Object context, IElement element)
			throws ObjectCreationException {
		String name = element.attributeValue(ATTR_NAME, null);
		if (name == null || name.length() == 0) {
			throw new ObjectCreationException("argument declaration without name"); //$NON-NLS-1$
		}
		String typeName = element.attributeValue(ATTR_TYPE, null);
		Class<?> type = Object.class;
		if (typeName != null && typeName.length() > 0) {
			try {
				type = Class.forName(typeName, true, Thread.currentThread().getContextClassLoader());
			} catch (ClassNotFoundException | LinkageError e) {
				throw new ObjectCreationException("argument '" + name + "': unknown type " + typeName, e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		ArgumentDeclaration declaration = new ArgumentDeclaration(context, name, type);
		String defaultValue = element.attributeValue(ATTR_DEFAULT, null);
		if (defaultValue != null) {
			String language = element.attributeValue(ATTR_LANGUAGE, LANGUAGE_STRING);
			IFunctorFactory factory = lookupFunctorFactory(language);
			if (factory == null) {
				throw new ObjectCreationException("argument '" + name + "': unknown language " + language); //$NON-NLS-1$ //$NON-NLS-2$
			}
			declaration.setDefaultFunctor(factory.createFunctor(new Object[] { defaultValue }));
		}
		deserializeDeclarationBlock(declaration.getDeclarationBlock(), element);
		return declaration;
	}
}
