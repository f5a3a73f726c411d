/*
 * Abstract base for filters that combine two operand filters; subclasses decide in accept how the
 * operands combine. Operands come from the constructor, the setters or configure. configure builds
 * them from the first two "filter" child elements, in order. serialize writes the factory id or
 * the class name, then one "filter" child for each non-null operand. This keeps the order that
 * configure reads back by position. Non-repudiation is reported when either present operand
 * reports it.
 */
package de.obvara.security.certificate.filter.standard;

import de.obvara.security.certificate.filter.CommonX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.IFactorySupport;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.infoset.IElementSerializationHandler;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Iterator;

/**
 * Composite abstract filter supporting the combination of two filters.
 * 
 */
public abstract class X509CertificateFilterPredicate extends
		CommonX509CertificateFilter implements IElementSerializable,
		IElementConfigurable {

	private IX509CertificateFilter op1;

	private IX509CertificateFilter op2;

	protected X509CertificateFilterPredicate(IFactory factory) {
		super(factory);
	}

	protected X509CertificateFilterPredicate(IX509CertificateFilter op1,
			IX509CertificateFilter op2) {
		// A null factory makes serialize write a "class" attribute rather than a "factory" id.
		this(null);
		this.op1 = op1;
		this.op2 = op2;
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		try {
			Iterator iterator = element.elementIterator("filter");
			if (iterator.hasNext()) {
				// Example: with three "filter" children, the first becomes op1, the second op2,
				// and the third is ignored. With one child, op2 keeps its earlier value, and with
				// none, both stay as they were.
				setOp1((IX509CertificateFilter) ElementTools.createObject(
						(IElement) iterator.next(),
						IX509CertificateFilter.class, null));
				if (iterator.hasNext()) {
					setOp2((IX509CertificateFilter) ElementTools.createObject(
							(IElement) iterator.next(),
							IX509CertificateFilter.class, null));
				}
			}
		} catch (ObjectCreationException e) {
			// Failures while building an operand are rethrown as ConfigurationException, so
			// callers see one exception type.
			throw new ConfigurationException(e);
		}
	}

	public IX509CertificateFilter getOp1() {
		return op1;
	}

	public IX509CertificateFilter getOp2() {
		return op2;
	}

	public boolean isX509NonRepudiation() {
		// Null operands are skipped, so a predicate with no operands reports false.
		return (getOp1() != null && getOp1().isX509NonRepudiation())
				|| (getOp2() != null && getOp2().isX509NonRepudiation());
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		if (getFactory() != null) {
			element.setAttributeValue("factory", getFactory().getId());
		} else {
			element.setAttributeValue("class", getClass().getName());
		}
		IX509CertificateFilter f;
		f = getOp1();
		if (f != null) {
			// The child element is created before the operand's serialization support is checked.
			// An operand that neither serializes itself nor has a handler factory therefore leaves
			// an empty "filter" element.
			IElement child = element.newElement("filter");
			// Self-serialization takes precedence; the factory's handler is used only for operands
			// that cannot serialize themselves.
			if (f instanceof IElementSerializable) {
				((IElementSerializable) f).serialize(child);
			} else if (f instanceof IFactorySupport) {
				IFactory factory = ((IFactorySupport) f).getFactory();
				if (factory instanceof IElementSerializationHandler) {
					((IElementSerializationHandler) factory).serialize(f,
							child);
				}
			}
		}
		// op2 is always written after op1, so on reading back, the second "filter" child maps to
		// op2 when op1 was present.
		f = getOp2();
		if (f != null) {
			IElement child = element.newElement("filter");
			if (f instanceof IElementSerializable) {
				((IElementSerializable) f).serialize(child);
			} else if (f instanceof IFactorySupport) {
				IFactory factory = ((IFactorySupport) f).getFactory();
				if (factory instanceof IElementSerializationHandler) {
					((IElementSerializationHandler) factory).serialize(f,
							child);
				}
			}
		}
	}

	public void setOp1(IX509CertificateFilter op1) {
		this.op1 = op1;
	}

	public void setOp2(IX509CertificateFilter op2) {
		this.op2 = op2;
	}
}
