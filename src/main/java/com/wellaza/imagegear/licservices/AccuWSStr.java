package com.wellaza.imagegear.licservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Pairs a status block with one string value. Both element names are capitalised explicitly, and
 * propOrder keeps Result ahead of Value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AccuWSStr", propOrder = {
    "result",
    "value"
})
public class AccuWSStr {

    @XmlElement(name = "Result")
    protected AccuWSResult result;
    // May be null when absent. Callers should consult result before relying on it.
    @XmlElement(name = "Value")
    protected String value;

    /**
     * Gets the value of the result property.
     * 
     * @return
     *     possible object is
     *     {@link AccuWSResult }
     *     
     */
    public AccuWSResult getResult() {
        return result;
    }

    /**
     * Sets the value of the result property.
     * 
     * @param value
     *     allowed object is
     *     {@link AccuWSResult }
     *     
     */
    public void setResult(AccuWSResult value) {
        this.result = value;
    }

    /**
     * Gets the value of the value property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValue(String value) {
        this.value = value;
    }

}
