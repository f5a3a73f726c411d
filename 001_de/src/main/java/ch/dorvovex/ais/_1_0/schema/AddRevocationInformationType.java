/*
 * JAXB binding for an element with no content but an optional Type attribute. Fields are bound
 * directly, so the accessors serve only Java callers.
 */
package ch.dorvovex.ais._1_0.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AddRevocationInformationType")
public class AddRevocationInformationType {

    @XmlAttribute(name = "Type")
    protected String type;

    public String getType() {
        return this.type;
    }

    public void setType(String value) {
        this.type = value;
    }
}
