/*
 * JAXB binding that holds revocation data as two optional lists, CRLs then OCSPs, each bound to
 * its own list class. Either list or both may be null.
 */
package ch.dorvovex.ais._1_0.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RevocationInformationType", propOrder = { "crLs", "ocsPs" })
public class RevocationInformationType {

    // The field name crLs only has to match propOrder. The XML element name comes from the
    // annotation.
    @XmlElement(name = "CRLs")
    protected CRLList crLs;
    @XmlElement(name = "OCSPs")
    protected OCSPList ocsPs;

    public CRLList getCRLs() {
        return this.crLs;
    }

    public void setCRLs(CRLList value) {
        this.crLs = value;
    }

    public OCSPList getOCSPs() {
        return this.ocsPs;
    }

    public void setOCSPs(OCSPList value) {
        this.ocsPs = value;
    }
}
