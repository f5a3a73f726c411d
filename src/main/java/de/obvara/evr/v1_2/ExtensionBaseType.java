package de.obvara.evr.v1_2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * evr:ExtensionBaseType: the base of the certificate extension elements (no member of its own is used).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExtensionBaseType")
@XmlSeeAlso({ ExtExtendedKeyUsageType.class })
public class ExtensionBaseType {
}
