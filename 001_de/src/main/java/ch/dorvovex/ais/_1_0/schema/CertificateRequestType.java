/*
 * JAXB binding for a certificate request: a required DistinguishedName element followed by an
 * optional StepUpAuthorisation element, written in that order as propOrder fixes.
 */
package ch.dorvovex.ais._1_0.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CertificateRequestType", propOrder = { "distinguishedName", "stepUpAuthorisation" })
public class CertificateRequestType {

    // The name is carried as plain text, and this class does no format check on it.
    @XmlElement(name = "DistinguishedName", required = true)
    protected String distinguishedName;
    // This stays null when the element is absent from a document that is read.
    @XmlElement(name = "StepUpAuthorisation")
    protected StepUpAuthorisationType stepUpAuthorisation;

    public String getDistinguishedName() {
        return this.distinguishedName;
    }

    public void setDistinguishedName(String value) {
        this.distinguishedName = value;
    }

    public StepUpAuthorisationType getStepUpAuthorisation() {
        return this.stepUpAuthorisation;
    }

    public void setStepUpAuthorisation(StepUpAuthorisationType value) {
        this.stepUpAuthorisation = value;
    }
}
