/*
 * JAXB binding that adds a WhichDocument attribute to the content inherited from
 * SignatureObjectType. Because the attribute is an XML ID, its value names this element for
 * references elsewhere in the same document.
 */
package ch.dorvovex.ais._1_0.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlID;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExtendedSignatureObjectType")
public class ExtendedSignatureObjectType extends SignatureObjectType {

    /**
     * On unmarshal the adapter trims the value and collapses runs of whitespace. As an ID, the
     * value must be an XML name that is unique within the document.
     */
    @XmlAttribute(name = "WhichDocument")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String whichDocument;

    public String getWhichDocument() {
        return this.whichDocument;
    }

    public void setWhichDocument(String value) {
        this.whichDocument = value;
    }
}
