package com.wellaza.imagegear.licservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request root element carrying a single string parameter. A null value omits the element from the
 * output.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "licParams"
})
@XmlRootElement(name = "GenerateLicKey")
public class GenerateLicKey {

    // This string is passed through unparsed; no format is checked here.
    protected String licParams;

    /**
     * Gets the value of the licParams property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLicParams() {
        return licParams;
    }

    /**
     * Sets the value of the licParams property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLicParams(String value) {
        this.licParams = value;
    }

}
