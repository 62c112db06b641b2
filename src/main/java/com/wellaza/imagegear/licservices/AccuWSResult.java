package com.wellaza.imagegear.licservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Status block shared by the other result types. JAXB reads and writes the fields directly, and
 * element names are given explicitly because they differ in case from the field names.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AccuWSResult", propOrder = {
    "resultCode",
    "resultExtraCode",
    "resultClassName"
})
public class AccuWSResult {

    // Both codes are primitive ints, so an absent element reads back as zero.
    @XmlElement(name = "ResultCode")
    protected int resultCode;
    @XmlElement(name = "ResultExtraCode")
    protected int resultExtraCode;
    // Unlike the codes, this may be null when the element is absent.
    @XmlElement(name = "ResultClassName")
    protected String resultClassName;

    /**
     * Gets the value of the resultCode property.
     * 
     */
    public int getResultCode() {
        return resultCode;
    }

    /**
     * Sets the value of the resultCode property.
     * 
     */
    public void setResultCode(int value) {
        this.resultCode = value;
    }

    /**
     * Gets the value of the resultExtraCode property.
     * 
     */
    public int getResultExtraCode() {
        return resultExtraCode;
    }

    /**
     * Sets the value of the resultExtraCode property.
     * 
     */
    public void setResultExtraCode(int value) {
        this.resultExtraCode = value;
    }

    /**
     * Gets the value of the resultClassName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getResultClassName() {
        return resultClassName;
    }

    /**
     * Sets the value of the resultClassName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setResultClassName(String value) {
        this.resultClassName = value;
    }

}
