package com.wellaza.imagegear.licservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Pairs a status block with a list of strings. It uses the same Result and Value element names as
 * the single-string form, so the two differ only in the type of value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AccuWSStrArr", propOrder = {
    "result",
    "value"
})
public class AccuWSStrArr {

    @XmlElement(name = "Result")
    protected AccuWSResult result;
    // May be null when the Value element is absent, even though ArrayOfString itself never returns
    // a null list.
    @XmlElement(name = "Value")
    protected ArrayOfString value;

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
     *     {@link ArrayOfString }
     *     
     */
    public ArrayOfString getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     * @param value
     *     allowed object is
     *     {@link ArrayOfString }
     *     
     */
    public void setValue(ArrayOfString value) {
        this.value = value;
    }

}
