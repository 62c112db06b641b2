package com.wellaza.imagegear.licservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="licParams" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "licParams"
})
@XmlRootElement(name = "UnlockEnvExchTimeout")
public class UnlockEnvExchTimeout {

    // Null when the element is absent, since the schema gives minOccurs 0. A null value is left
    // out when marshalled rather than sent as an empty string.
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
        // Stores the reference as given, with no copy or validation. Setting null removes the
        // element from the request.
        this.licParams = value;
    }

}
