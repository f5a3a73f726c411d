/*
 * JAXB binding for step-up authorisation, with an optional MobileID element followed by an
 * optional Phone element. Nothing here forces exactly one of them, so both, either or neither can
 * be set.
 */
package ch.dorvovex.ais._1_0.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StepUpAuthorisationType", propOrder = { "mobileID", "phone" })
public class StepUpAuthorisationType {

    // Unlike PhoneType, the MobileID content also carries a required Type attribute.
    @XmlElement(name = "MobileID")
    protected MobileIDType mobileID;
    @XmlElement(name = "Phone")
    protected PhoneType phone;

    public MobileIDType getMobileID() {
        return this.mobileID;
    }

    public void setMobileID(MobileIDType value) {
        this.mobileID = value;
    }

    public PhoneType getPhone() {
        return this.phone;
    }

    public void setPhone(PhoneType value) {
        this.phone = value;
    }
}
