/*
 * JAXB binding for a mobile ID fault: a required Subcode and Reason, then an optional Detail,
 * written in that order.
 */
package ch.dorvovex.ais._1_0.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import javax.xml.namespace.QName;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MobileIDFaultType", propOrder = { "subcode", "reason", "detail" })
public class MobileIDFaultType {

    // This is bound as a QName. When read, the text is a prefixed name resolved against the
    // namespaces in scope. When written, the marshaller declares a prefix for its namespace.
    @XmlElement(name = "Subcode", required = true)
    protected QName subcode;
    @XmlElement(name = "Reason", required = true)
    protected String reason;
    @XmlElement(name = "Detail")
    protected Detail detail;

    public QName getSubcode() {
        return this.subcode;
    }

    public void setSubcode(QName value) {
        this.subcode = value;
    }

    public String getReason() {
        return this.reason;
    }

    public void setReason(String value) {
        this.reason = value;
    }

    public Detail getDetail() {
        return this.detail;
    }

    public void setDetail(Detail value) {
        this.detail = value;
    }
}
