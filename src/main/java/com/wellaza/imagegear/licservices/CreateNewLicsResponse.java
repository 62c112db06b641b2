package com.wellaza.imagegear.licservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element for the reply to CreateNewLics. It wraps a status block with a list of strings
 * under CreateNewLicsResult.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "createNewLicsResult"
})
@XmlRootElement(name = "CreateNewLicsResponse")
public class CreateNewLicsResponse {

    // May be null if the reply lacks this element, so check it before reading the result or the
    // value.
    @XmlElement(name = "CreateNewLicsResult")
    protected AccuWSStrArr createNewLicsResult;

    /**
     * Gets the value of the createNewLicsResult property.
     * 
     * @return
     *     possible object is
     *     {@link AccuWSStrArr }
     *     
     */
    public AccuWSStrArr getCreateNewLicsResult() {
        return createNewLicsResult;
    }

    /**
     * Sets the value of the createNewLicsResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link AccuWSStrArr }
     *     
     */
    public void setCreateNewLicsResult(AccuWSStrArr value) {
        this.createNewLicsResult = value;
    }

}
