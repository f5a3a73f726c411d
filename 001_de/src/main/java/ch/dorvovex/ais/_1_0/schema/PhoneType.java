/*
 * JAXB binding for phone-based step-up. Phone number, message and language are required elements
 * and the serial number is optional, written in that order. It has the same elements as
 * MobileIDType but no Type attribute.
 */
package ch.dorvovex.ais._1_0.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PhoneType", propOrder = { "msisdn", "message", "language", "serialNumber" })
public class PhoneType {

    // The accessors use upper-case MSISDN while the field is lower-case. With field access, JAXB
    // ignores the accessor names, so the field name is what must match propOrder.
    @XmlElement(name = "MSISDN", required = true)
    protected String msisdn;
    @XmlElement(name = "Message", required = true)
    protected String message;
    @XmlElement(name = "Language", required = true)
    protected String language;
    // This is optional, so it stays null when a read document has no SerialNumber element.
    @XmlElement(name = "SerialNumber")
    protected String serialNumber;

    public String getMSISDN() {
        return this.msisdn;
    }

    public void setMSISDN(String value) {
        this.msisdn = value;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String value) {
        this.message = value;
    }

    public String getLanguage() {
        return this.language;
    }

    public void setLanguage(String value) {
        this.language = value;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public void setSerialNumber(String value) {
        this.serialNumber = value;
    }
}
