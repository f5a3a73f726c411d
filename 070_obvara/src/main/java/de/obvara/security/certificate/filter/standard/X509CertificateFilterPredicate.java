/*
 * Abstract base for binary filter combinators that hold two operand filters, op1 and op2, which
 * subclasses combine in accept. configure fills the operands from nested filter elements, and
 * serialize writes them back as nested filter elements in the same op1, op2 order.
 * isX509NonRepudiation ORs the operands' requirements. Operands may be null, and every method here
 * handles that case.
 */
package de.obvara.security.certificate.filter.standard;

import de.obvara.security.certificate.filter.CommonX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.tools.dom4j.ElementConfigurationException;
import de.obvara.tools.dom4j.ElementSerializationException;
import de.obvara.tools.dom4j.ElementTools;
import de.obvara.tools.dom4j.IElementConfigurable;
import de.obvara.tools.dom4j.IElementSerializable;
import de.obvara.tools.dom4j.IElementSerializationHandler;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.IFactorySupport;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Iterator;

import org.dom4j.Element;

public abstract class X509CertificateFilterPredicate extends
		CommonX509CertificateFilter implements IElementSerializable,
		IElementConfigurable {

	private IX509CertificateFilter op1;

	private IX509CertificateFilter op2;

	protected X509CertificateFilterPredicate(IFactory factory) {
		super(factory);
	}

	/**
	 * Programmatic construction with no factory, so serialize writes a class attribute rather than
	 * a factory id.
	 */
	protected X509CertificateFilterPredicate(IX509CertificateFilter op1,
			IX509CertificateFilter op2) {
		this(null);
		this.op1 = op1;
		this.op2 = op2;
	}

	public void configure(Element element) throws ElementConfigurationException {
		try {
			// The first filter child becomes op1 and the second becomes op2. Further children are
			// ignored, and a missing child leaves that operand as it was rather than clearing it.
			// ElementTools builds each child with this class's loader.
			Iterator it = element.elementIterator("filter");
			if (it.hasNext()) {
				setOp1((IX509CertificateFilter) ElementTools.createObject(
						(Element) it.next(), IX509CertificateFilter.class,
						getClass().getClassLoader()));
			}
			if (it.hasNext()) {
				setOp2((IX509CertificateFilter) ElementTools.createObject(
						(Element) it.next(), IX509CertificateFilter.class,
						getClass().getClassLoader()));
			}
		} catch (ObjectCreationException e) {
			throw new ElementConfigurationException(e);
		}
	}

	public IX509CertificateFilter getOp1() {
		return op1;
	}

	public IX509CertificateFilter getOp2() {
		return op2;
	}

	@Override
	public boolean isX509NonRepudiation() {
		// Null operands count as not requiring non-repudiation, so a predicate with no operands
		// returns false.
		return (getOp1() != null && getOp1().isX509NonRepudiation())
				|| (getOp2() != null && getOp2().isX509NonRepudiation());
	}

	public void serialize(Element element) throws ElementSerializationException {
		if (getFactory() != null) {
			element.addAttribute("factory", getFactory().getId());
		} else {
			element.addAttribute("class", getClass().getName());
		}
		{
			IX509CertificateFilter filter = getOp1();
			if (filter != null) {
				Element filterElement = element.addElement("filter");
				// The operand's own serialization is preferred; otherwise the work is delegated to
				// its factory if that factory can serialize it. If neither applies, an empty
				// filter element is still added.
				if (filter instanceof IElementSerializable) {
					((IElementSerializable) filter)
							.serialize(filterElement);
				} else if (filter instanceof IFactorySupport) {
					IFactory subFactory = ((IFactorySupport) filter)
							.getFactory();
					if (subFactory instanceof IElementSerializationHandler) {
						((IElementSerializationHandler) subFactory)
								.serialize(filter, filterElement);
					}
				}
			}
		}
		{
			IX509CertificateFilter filter = getOp2();
			if (filter != null) {
				Element filterElement = element.addElement("filter");
				if (filter instanceof IElementSerializable) {
					((IElementSerializable) filter)
							.serialize(filterElement);
				} else if (filter instanceof IFactorySupport) {
					IFactory subFactory = ((IFactorySupport) filter)
							.getFactory();
					if (subFactory instanceof IElementSerializationHandler) {
						((IElementSerializationHandler) subFactory)
								.serialize(filter, filterElement);
					}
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
