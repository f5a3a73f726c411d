/*
 * JAXB bean that can also be marshalled by itself as the root element DocumentInfo in the package
 * namespace, with Name written before Size.
 */
package de.obvara.evr.v1_2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;

/**
 * evr:DocumentInfo: name and size of the validated document.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DocumentInfoType", propOrder = { "name", "size" })
@XmlRootElement(name = "DocumentInfo")
public class DocumentInfoType {

	@XmlElement(name = "Name")
	protected String name;

	// BigInteger binds to an unbounded XML integer, so a size beyond the long range still fits;
	// null leaves out the Size element.
	@XmlElement(name = "Size")
	protected BigInteger size;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public BigInteger getSize() {
		return size;
	}

	public void setSize(BigInteger value) {
		this.size = value;
	}
}
